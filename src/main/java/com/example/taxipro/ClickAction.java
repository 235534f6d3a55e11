/*
 * Handles a click according to `mode`. Modes 0 and 1 act on a dialog button, and every other mode
 * checks a password field and submits it through the activity. The four object fields are untyped
 * slots whose meaning changes with `mode`, so each constructor argument must match the casts in
 * `onClick` for that mode.
 */
package com.example.taxipro;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.lanlenor.authtest.AuthTestActivity;

public final class ClickAction implements View.OnClickListener {

    public final Object target;
    public final KeyEvent.Callback callback;
    public final Object holder;
    public final Object extra;
    public final int mode;

    public ClickAction(KeyEvent.Callback callback, Object target, Object holder, Object extra, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.target = target;
        this.holder = holder;
        this.extra = extra;
    }

    /**
     * Fixes mode 1. `holder` is the dialog, and `callback` is the button whose enabled state gates
     * the action. `target` is the activity that must still be alive, and `extra` is the action to
     * run.
     */
    public ClickAction(AlertDialogView dialog, View btnAktualizirai, Activity activity, Runnable googlePlayy) {
        mode = 1;
        holder = dialog;
        callback = btnAktualizirai;
        target = activity;
        extra = googlePlayy;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // A disabled button leaves the dialog open and nothing runs.
                if (((Button) callback).isEnabled()) {
                    ((ActionRunnable) target).run();
                    ((AlertDialogView) holder).dismiss();
                    final menu zoloto = (menu) extra;
                    final ButtonHoldTutorial succepsino = new ButtonHoldTutorial(zoloto, 1);
                    // The runnable is registered under the menu before it is posted on the menu's
                    // decor view.
                    ButtonHoldTutorial2.pendingRunnables.put(zoloto, succepsino);
                    zoloto.getWindow().getDecorView().post(succepsino);
                }
                break;
            // Reached for every mode other than 0 and 1, even though it is written before case 1.
            default:
                final AuthTestActivity activity = (AuthTestActivity) callback;
                final EditText input = (EditText) target;
                final com.google.android.gms.internal.firebase_auth_api.StoredSession credential =
                        (com.google.android.gms.internal.firebase_auth_api.StoredSession) holder;
                String mAuthenticationValidity = (String) extra;
                String s = input.getText().toString();
                if (s.isEmpty()) {
                    input.setError("Въведи текущата парола.");
                } else {
                    activity.dialog.dismiss();
                    activity.storeAndSubmit(credential, mAuthenticationValidity, "current_password", s);
                }
                break;
            case 1:
                ((AlertDialogView) holder).dismiss();
                if (((View) callback).isEnabled()) {
                    final Activity dokumentt = (Activity) target;
                    if (!dokumentt.isFinishing() && !dokumentt.isDestroyed()) {
                        ((Runnable) extra).run();
                    }
                }
        }
    }
}
