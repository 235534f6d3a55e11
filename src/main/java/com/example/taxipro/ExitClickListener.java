/*
 * Handles clicks from an ExitAccount screen by action id: id 0 logs out through
 * SessionUtils.logout, and any other id just finishes the activity.
 */
package com.example.taxipro;

import android.app.Activity;
import android.view.View;

public final class ExitClickListener implements View.OnClickListener {
    public final int actionId;
    public final ExitAccount owner;

    public ExitClickListener(ExitAccount exitAccount, int actionId) {
        this.actionId = actionId;
        this.owner = exitAccount;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.owner;
        switch (this.actionId) {
            case 0:
                // Throws NullPointerException here if owner is null.
                activity.getClass();
                SessionUtils.logout(activity);
                return;
            default:
                activity.finish();
                return;
        }
    }
}
