package com.example.taxipro;

import android.view.View;

import androidx.activity.result.ActivityResult;

public final class PriceListCallbacks implements J.q_2, d.a_2 {
    public final PriceListActivity activity;

    public PriceListCallbacks(PriceListActivity activity) {

        this.activity = activity;

    }

    @Override
    public void a(Object object) {

        // Clears resultPending first. The activity finishes unless the result is RESULT_OK (-1)
        // and access still holds.
        ActivityResult activityResult = (ActivityResult) object;

        PriceListActivity activity = this.activity;

        activity.resultPending = false;

        if (activityResult.getResultCode() != -1 || !activity.hasAccess()) {

            activity.finish();

            return;
        }

        // Reloads only while the activity is alive and its search field exists, then re-applies
        // the current search text.
        if (!activity.isFinishing() && !activity.isDestroyed() && activity.searchField != null) {

            activity.reloadPrices();

            if (activity.priceList != null) {

                activity.applyFilter(activity.searchField.getText().toString());

            }

        }

    }

    @Override
    public J.x0_2 g(View view, J.x0_2 windowInsets) {
        int LANGUAGE_BG = PriceListActivity.LANGUAGE_BG;
        PriceListActivity activity = this.activity;

        J.v0_2 insets = windowInsets.a;

        // Bottom offset is the keyboard inset beyond the system bars.
        A.d_2 systemBars = insets.f(7);
        int imeBottom = insets.f(8).d;
        ActionBarLayout layout = activity.contentLayout;
        // Keyboard inset minus system bars: 900 and 120 give 780. Hidden keyboard gives 0.
        int offset = Math.max(0, imeBottom - systemBars.d);
        // Relayout only on change, so repeated insets dispatches cost nothing.
        if (layout.bottomOffset != offset) {

            layout.bottomOffset = offset;

            layout.requestLayout();
        }
        // Insets are passed on unchanged.
        return windowInsets;
    }
}
