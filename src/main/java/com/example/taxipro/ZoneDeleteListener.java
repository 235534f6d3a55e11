/*
 * On a long press of a zone list item, asks for confirmation. "Да" hands the item's position to
 * ZoneDeleteClickListener, and "Не" only closes the dialog.
 */
package com.example.taxipro;

import android.view.View;
import android.widget.AdapterView;

public final class ZoneDeleteListener implements AdapterView.OnItemLongClickListener {
    public final ZoneListActivity activity;

    public ZoneDeleteListener(ZoneListActivity zoneListActivity) {
        this.activity = zoneListActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long itemId) {
        int i = ZoneListActivity.DEFAULT_MODE;
        ZoneListActivity activity = this.activity;
        new StyledAlertDialogBuilder(activity).setTitle("Изтриване?").setPositiveButton("Да", new ZoneDeleteClickListener(activity, index)).setNegativeButton("Не", null).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
