/*
 * Routes two callbacks into PriceListActivity. An activity result either finishes the activity or
 * refreshes it and reapplies the search filter. A window-insets listener raises the content
 * layout's bottom offset above the on-screen keyboard.
 */
package com.example.taxipro;

import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PriceListCallbacks implements OnApplyWindowInsetsListener, ActivityResultCallback<ActivityResult> {
    public final PriceListActivity activity;

    public PriceListCallbacks(PriceListActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {


        PriceListActivity activity = this.activity;

        // Cleared first, so no result is marked as outstanding even when the activity then
        // finishes.
        activity.resultPending = false;

        // -1 is RESULT_OK. Any other result code, or a failed access check, closes the activity.
        if (activityResult.getResultCode() != -1 || !activity.hasAccess()) {

            activity.finish();

            return;
        }

        if (!activity.isFinishing() && !activity.isDestroyed() && activity.searchInput != null) {

            activity.refreshUi();

            if (activity.placesData != null) {

                // Re-applies the current search text, but only once places data exists.
                activity.filterPlaces(activity.searchInput.getText().toString());

            }

        }

    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        int LANGUAGE_BG = PriceListActivity.LANGUAGE_BG;
        PriceListActivity activity = this.activity;

        // Bottom offset is the keyboard inset beyond the system bars.
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        int imeBottom = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        ActionBarLayout layout = activity.contentLayout;
        // For example, a keyboard inset of 900 px over a 120 px navigation bar gives 780. With no
        // keyboard, the value is clamped to 0. Layout is requested only when the offset changes.
        int offset = Math.max(0, imeBottom - systemBars.bottom);
        if (layout.bottomOffset != offset) {

            layout.bottomOffset = offset;

            layout.requestLayout();
        }
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }
}
