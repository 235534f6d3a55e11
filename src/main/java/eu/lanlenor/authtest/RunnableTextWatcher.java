/*
 * Adapts a Runnable to TextWatcher, so every text change triggers it once after the edit is
 * applied; the before and during callbacks do nothing.
 */
package eu.lanlenor.authtest;

import android.text.Editable;
import android.text.TextWatcher;

/** Runs an action after every text change. */
public final class RunnableTextWatcher implements TextWatcher {
    public final Runnable action;

    public RunnableTextWatcher(Runnable action) {
        this.action = action;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // The action gets no text; it must read the field itself.
        action.run();
    }
}
