/*
 * Editor listener that reacts only to the Done action. It hides the soft keyboard attached to the
 * flight list's search field and reports the event as handled.
 */
package com.example.taxipro;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class DoneActionListener implements TextView.OnEditorActionListener {

    public final FlightListView flightListView;

    public DoneActionListener(FlightListView flightListView) {
        this.flightListView = flightListView;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            // Returning false for every other action leaves those to the default editor handling.
            return false;
        }
        FlightListView flightListView = this.flightListView;
        InputMethodManager inputMethodManager = (InputMethodManager)
                flightListView.getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            // Uses the search field's window token rather than the token of the view that raised
            // the event.
            inputMethodManager.hideSoftInputFromWindow(
                    flightListView.searchField.getWindowToken(), 0);
        }
        // Returning true consumes Done even when no input method manager is available.
        return true;
    }
}
