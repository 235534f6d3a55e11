package base;

import eu.lanlenor.authtest.MenuAction;
import eu.lanlenor.authtest.OnActionSelectedListener;

/**
 * Menu listener of the account hub's four-slot menu (AuthMenuViews). The hub wires each of those
 * icon buttons to its own AuthTestActionListener, so a selection that still arrives here only
 * records which action it was.
 */
public final class IndexedCallback implements OnActionSelectedListener {
    public final int index;
    public MenuAction lastAction;

    public IndexedCallback(int index) {
        this.index = index;
    }

    @Override
    public void onSelected(MenuAction action) {
        lastAction = action;
    }
}
