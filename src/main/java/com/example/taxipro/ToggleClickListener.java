/*
 * Click listener that sets an AutostartView's enabled flag and then refreshes it: mode 0 turns it
 * on, any other mode turns it off.
 */
package com.example.taxipro;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final AutostartView owner;
    public final int mode; // 0 = on, anything else = off

    public ToggleClickListener(AutostartView owner, int mode) {
        this.owner = owner;
        this.mode  = mode;
    }

    @Override
    public final void onClick(View v) {
        if (mode == 0) {
            owner.enabled = true;
            owner.refresh();
        } else {
            owner.enabled = false;
            owner.refresh();
        }
    }
}
