package com.example.taxipro;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Mode 0 marks a friend row as edited, and `lineCount` holds the row index there. The other mode
 * tracks the line count of a TextInputLayout's field.
 */
public final class EditTextWatcher implements TextWatcher {
    public int lineCount;

    public final KeyEvent.Callback target;

    public final EditText editText;

    public final int mode;

    /** Mode 1: the field's minimum height when the watcher was made. */
    public int originalMinimumHeight;

    public EditTextWatcher(FriendsActivity activity, int rowIndex, EditText phone) {
        mode = 0;
        target = activity;
        lineCount = rowIndex;
        editText = phone;
    }
    @Override public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                FriendsActivity activity = (FriendsActivity) target;
                int rowIndex = lineCount;
                EditText phone = editText;
                // Marks the row edited before restyling its border.
                activity.phoneEdited[rowIndex] = true;
                phone.setBackground(activity.createBorder(-10067872));
                break;
            }
            default: {
                EditText editText = this.editText;

                // The label, counter and placeholder updates of Material's own watcher are private
                // to TextInputLayout, which runs them itself; only the line count is followed here.
                final int l = editText.getLineCount();
                // `lineCount` holds the previous line count. When lines shrink, the minimum height
                // goes back to the original one. For example, 3 lines dropping to 2 resets it,
                // while 2 growing to 3 only updates the count.
                if (l != this.lineCount) {
                    if (l < this.lineCount) {
                        int min = editText.getMinimumHeight();
                        if (min != this.originalMinimumHeight) {
                            editText.setMinimumHeight(this.originalMinimumHeight);
                        }
                    }
                    this.lineCount = l;
                }
                break;
            }
        }
    }

    /**
     * Neither mode reacts before or during a change.
     */
    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {

            case 0: {
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {

            case 0: {
                break;
            }

            default: {
                break;
            }
        }
    }

    public EditTextWatcher(TextInputLayout textInputLayout, EditText editText2) {

        mode = 1;
        target = textInputLayout;
        editText = editText2;
        // Starts from the real line count, so the first edit compares correctly.
        lineCount = editText2.getLineCount();
        originalMinimumHeight = editText2.getMinimumHeight();
    }
}
