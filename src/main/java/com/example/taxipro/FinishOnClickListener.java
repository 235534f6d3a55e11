/*
 * Dialog button listener that finishes the given activity only when it was built with
 * finishEnabled true. Otherwise the click does nothing beyond the dialog's own dismissal.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final boolean finishEnabled;
    public final Activity activity;

    public FinishOnClickListener(Activity targetActivity, boolean finishEnabled) {
        this.finishEnabled = finishEnabled;
        this.activity = targetActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.finishEnabled) {
            this.activity.finish();
        }
    }
}
