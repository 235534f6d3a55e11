/*
 * Routes text changes to one target by mode. Modes 0 to 5 react in onTextChanged by refreshing a
 * list, filtering places, or updating registration and phone form state. Any other mode reacts in
 * afterTextChanged by running a MultiTaskRunnable once the text is four characters long. The
 * target is cast to the type its mode expects, so a mismatch throws ClassCastException on the
 * first edit. beforeTextChanged does nothing in any mode.
 */
package com.example.taxipro;

import android.text.Editable;

/** Text watcher whose reaction is chosen by mode. */
public final class SwitchTextWatcher implements android.text.TextWatcher {

    public final int mode;
    public final Object target;

    public SwitchTextWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    private void ignoreChange1(int a, int b, int c, CharSequence s) {}

    private void ignoreChange2(int a, int b, int c, CharSequence s) {}

    private void ignoreChange3(int a, int b, int c, CharSequence s) {}

    private void ignoreChange4(int a, int b, int c, CharSequence s) {}

    private void ignoreChange5(int a, int b, int c, CharSequence s) {}

    private void ignoreChange6(int a, int b, int c, CharSequence s) {}

    private void ignoreChange7(int a, int b, int c, CharSequence s) {}

    private void ignoreChange8(int a, int b, int c, CharSequence s) {}

    private void ignoreEditable1(Editable s) {}

    private void ignoreEditable2(Editable s) {}

    private void ignoreEditable3(Editable s) {}

    private void ignoreEditable4(Editable s) {}

    private void ignoreEditable5(Editable s) {}

    private void ignoreEditable6(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int a, int b, int c) {
        switch (mode) {
        default:
            break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
        case 0: break;
        case 1: break;
        case 2: break;
        case 3: break;
        case 4: break;
        case 5: break;
        default:
            // Exactly four characters triggers the run, which is the length the access-code job
            // checks.
            if (s.length() == 4) {
                ((MultiTaskRunnable) target).run();
            }
            break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int a, int b, int c) {
        Object t = target;
        switch (mode) {
        case 0:
            FlightListView flightList = (FlightListView) t;
            flightList.refreshList();
            // After refreshing, the list scrolls back to the top so the first matches are visible.
            flightList.listScroll.scrollTo(0, 0);
            break;
        case 1:
            String q = s.toString();
            ((PriceListActivity) t).filterPlaces(q);
            break;
        // The draft is saved before the next-button state is recomputed.
        case 2:
            ((Registration2) t).saveDraft();
            ((Registration2) t).updateNextButton();
            break;
        case 3:
            ((Registration3) t).updateNextButton();
            break;
        case 4:
            ((RegistrationCodeActivity) t).updateContinueState();
            break;
        case 5:
            RegistrationPhoneActivity activity = (RegistrationPhoneActivity) t;
            // The submit state is updated before the preferences are saved.
            activity.updateSubmitState();
            activity.savePreferences();
            break;
        }
    }
}
