/*
 * Keeps the plate field's text in the grouped form produced by ReminderManager.formatGroupedCode
 * as the user types. beforeTextChanged records whether a lone whitespace at the caret is being
 * deleted. afterTextChanged rewrites the text and maps the selection through findIndexSkipping
 * using that flag. The suppressed flag stops the watcher from reacting to its own replace call.
 */
package eu.lanlenor.authtest;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.BaseInputConnection;

public final class InputFilterWatcher implements TextWatcher {
    /**
     * suppressed is true only while this watcher replaces the text; wasSpace is set anew for each
     * edit in beforeTextChanged.
     */
    public boolean suppressed, wasSpace;
    public final RegistrationView owner;

    public InputFilterWatcher(RegistrationView owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int pos, int c) {
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int found, int c) {
        if (this.suppressed) {
            return;
        }
        // Remember whether a single whitespace at the cursor is being deleted.
        this.wasSpace = found == 1 && c == 0 && start < sequence.length() && start == this.owner.plateField.getSelectionStart() && start == this.owner.plateField.getSelectionEnd() && (Character.isWhitespace(sequence.charAt(start)) || Character.isSpaceChar(sequence.charAt(start)));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (this.suppressed) {
            return;
        }
        // While the input method is still composing, rewriting would disturb the composing text,
        // so normalizing waits until the composition ends.
        if (BaseInputConnection.getComposingSpanStart(editable) >= 0) {
            this.owner.plateField.requestLayout();
            return;
        }
        String text = editable.toString();
        String normalized = ReminderManager.formatGroupedCode(text);
        if (!text.equals(normalized)) {
            // Both selection ends are mapped from the old text to the normalized one, then clamped
            // to its length below.
            int selectionStart = ReminderManager.findIndexSkipping(this.owner.plateField.getSelectionStart(), text, normalized, this.wasSpace);
            int selectionEnd = ReminderManager.findIndexSkipping(this.owner.plateField.getSelectionEnd(), text, normalized, this.wasSpace);
            this.suppressed = true;
            try {
                editable.replace(0, editable.length(), normalized);
                this.owner.plateField.setSelection(Math.min(selectionStart, normalized.length()), Math.min(selectionEnd, normalized.length()));
            } finally {
                // finally makes sure the watcher reacts again even if replace or setSelection
                // throws.
                this.suppressed = false;
            }
        }
        this.owner.plateField.requestLayout();
    }
}
