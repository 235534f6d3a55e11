/*
 * Starts the target screen from the partner list without finishing the list. With CLEAR_TOP, a
 * target already in the task is brought forward and the activities above it are closed.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

/** Opens the menu (kind 0) or the partner screen from the partner list. */
public final class PartnerNavClickListener implements View.OnClickListener {

    public final int kind;
    public final PartnerList activity;

    public PartnerNavClickListener(PartnerList host, int kind) {
        this.kind = kind;
        activity = host;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0:
            activity.startActivity(new Intent(activity, menu.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            break;
        default:
            // Every kind other than 0, negative ones included, lands here.
            activity.startActivity(new Intent(activity, MyPartner.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            break;
        }
    }
}
