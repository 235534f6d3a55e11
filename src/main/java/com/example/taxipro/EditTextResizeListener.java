/*
 * Resizes a list of EditTexts whenever a watched view's layout changes. Text size follows the
 * overlay's inner size, taken against a fixed design width in portrait or design height in
 * landscape. Each field's height is kept at least as tall as its text needs.
 */
package com.example.taxipro;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;

public final class EditTextResizeListener implements View.OnLayoutChangeListener {
    public final RegistrationRemindersActivity activity;

    public final OverlayPanel overlay;

    /**
     * Raw list; every element must be an EditText, or the cast in onLayoutChange throws
     * ClassCastException.
     */
    public final ArrayList editTexts;

    public EditTextResizeListener(RegistrationRemindersActivity activity, OverlayPanel overlay, ArrayList editTexts) {
        this.activity = activity;
        this.overlay = overlay;
        this.editTexts = editTexts;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Configuration configuration = activity.getResources().getConfiguration();
        // In landscape the overlay's inner height (height minus vertical padding) is used;
        // otherwise its inner width (width minus horizontal padding).
        float available = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? overlay.getHeight() - overlay.getPaddingTop() - overlay.getPaddingBottom()
                : overlay.getWidth() - overlay.getPaddingLeft() - overlay.getPaddingRight();
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Scale relative to the overlay's design size in each orientation.
        float scale = available / (landscape ? 660.0f : 709.0f);
        Iterator iterator = editTexts.iterator();
        while (iterator.hasNext()) {
            EditText editText = (EditText) iterator.next();
            FlightAlerts.setScaledTextSize(editText, scale);
            // Example: if dp(64) returns 168, padding is 20 top and 20 bottom and font spacing is
            // 140.3, then 20 + 141 + 20 = 181, which is larger, so the field becomes 181 px tall.
            int height = activity.dp(64);
            height = Math.max(height, editText.getPaddingTop() + (int) Math.ceil(editText.getPaint().getFontSpacing()) + editText.getPaddingBottom());
            ViewGroup.LayoutParams params = editText.getLayoutParams();
            // setLayoutParams requests a new layout, which fires this listener again. Writing only
            // when the height differs stops that from repeating without end.
            if (params.height != height) {
                params.height = height;
                editText.setLayoutParams(params);
            }
        }
    }
}
