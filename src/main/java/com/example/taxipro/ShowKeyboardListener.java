/*
 * When the dialog appears, focuses its text field and forces the soft keyboard to show through the
 * dialog's window.
 */
package com.example.taxipro;

import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class ShowKeyboardListener implements DialogInterface.OnShowListener {
    public final EditText input;
    public final AlertDialog dialog;
    public ShowKeyboardListener(EditText input, AlertDialog dialog) {
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        input.requestFocus();
        // Uses the stored AlertDialog rather than the callback argument. getWindow can return
        // null, and then only the focus request takes effect.
        Window w = this.dialog.getWindow();
        if (w != null) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
