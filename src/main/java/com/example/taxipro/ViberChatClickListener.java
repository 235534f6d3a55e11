/*
 * Handles ViberChat's buttons. Mode 0 opens a Viber business page through an ACTION_VIEW intent,
 * which the system resolves to an app or a browser. Any other mode finishes the activity.
 */
package com.example.taxipro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ViberChatClickListener implements View.OnClickListener {
    public final int mode;
    public final ViberChat chat;

    public ViberChatClickListener(ViberChat viberChat, int mode) {
        this.mode = mode;
        this.chat = viberChat;
    }

    public final void onClick(View view) {
        ViberChat chat = this.chat;
        switch (this.mode) {
            case 0: {
                // Started from an activity context, so the intent needs no new-task flag.
                chat.startActivity(
                        new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://connect.viber.com/business/VIBER_BUSINESS_ID")
                        )
                );
                break;
            }
            default: {
                chat.finish();
                break;
            }
        }

    }
}
