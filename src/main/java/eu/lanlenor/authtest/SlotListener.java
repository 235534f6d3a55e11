package eu.lanlenor.authtest;

/**
 * Menu listener of MainView: BACK goes up one screen, MORE, SETTINGS and DEVICE open those
 * screens, and every other action opens its own page, which MainView shows as not yet connected
 * to the new server. Nothing happens while the view is busy or not ready.
 */
public final class SlotListener implements OnActionSelectedListener {
    public final MainView view;

    public SlotListener(MainView view) {
        this.view = view;
    }

    @Override
    public void onSelected(MenuAction action) {
        MainView v = view;
        if (v == null || !v.ready || v.busy) {
            return;
        }
        switch (action) {
            case BACK:
                v.screen = "MAIN".equals(v.screen) ? "MAIN" : ("DEVICE".equals(v.screen) ? "SETTINGS" : "MAIN");
                break;
            case MORE:
                v.screen = "SECOND";
                break;
            case SETTINGS:
                v.screen = "SETTINGS";
                break;
            case DEVICE:
                v.screen = "DEVICE";
                break;
            default:
                v.screen = action.name();
                break;
        }
        v.render();
        v.applyBrightness();
    }
}
