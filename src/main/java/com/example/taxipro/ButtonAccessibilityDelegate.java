/*
 * Accessibility delegate that answers click and long-click requests from an assistive service by
 * showing a hint anchored to the holder's hint button on the menu activity, instead of the view's
 * default action.
 */
package com.example.taxipro;

import android.os.Bundle;
import android.view.View;

public final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    public final HoldHintDialog holder;
    public final menu menuItem;

    public ButtonAccessibilityDelegate(HoldHintDialog holder, menu menuActivity) {
        this.holder = holder;
        this.menuItem = menuActivity;
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // Click (16) and long click (32) show the hint instead of the default action
        if (action == 16 || action == 32) {
            ActivityCleanup.showHint(menuItem, this.holder.hintButton, "ПРИЯТЕЛИ");
            // Returning true without calling super marks the action as handled.
            return true;
        }
        return super.performAccessibilityAction(view, action, bundle);
    }
}
