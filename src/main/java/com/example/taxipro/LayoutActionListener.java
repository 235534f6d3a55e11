/*
 * Reacts to each global layout pass of the observed tree. Action 0 re-translates the activity's
 * whole decor view according to whether the activity's locale is English; any other action makes
 * the overlay panel recompute its keyboard offset.
 */
package com.example.taxipro;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;

public final class LayoutActionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int action;
    public final KeyEvent.Callback target;

    public LayoutActionListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (action) {
            case 0:
                Activity activity = (Activity) target;
                LocaleHelper.translateView(activity.getWindow().getDecorView(), LocaleHelper.isEnglish(activity));
                break;
            default:
                ((OverlayPanel) target).updateKeyboardOffset();
                break;
        }
    }
}
