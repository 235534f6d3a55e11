/*
 * One click listener is shared by the support screen's buttons, and action picks the effect: 0
 * closes the screen, 1 opens ViberChat, and any other value opens an invite link restricted to one
 * fixed app package.
 */
package com.example.taxipro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class SupportClickListener implements View.OnClickListener {
    public final SupportActivity activity;
    public final int action;

    public SupportClickListener(SupportActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SupportActivity a = activity;
        switch (action) {
            case 0:
                a.finish();
                return;
            case 1:
                // CLEAR_TOP finishes any activities above an existing ViberChat in the task
                // instead of stacking another copy on top of them.
                a.startActivity(new Intent(a, ViberChat.class).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return;
            default:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://invite.viber.com/?g2=YOUR_INVITE_CODE"));
                    i.setPackage("com.viber.voip");
                    // If no installed app handles the intent, startActivity throws, and the catch
                    // turns the tap into a no-op.
                    a.startActivity(i);
                } catch (Exception ignored) {}
        }
    }
}
