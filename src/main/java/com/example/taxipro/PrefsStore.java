/*
 * Wraps a per-account SharedPreferences file holding a flag for unread messages. The constructor,
 * chosen by the context's class, picks the file-name prefix. The account id is URI-encoded, so
 * characters such as '/' become %XX.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONObject;

public final class PrefsStore {
    public final SharedPreferences prefs;

    public PrefsStore(BaseActivity context, String accountId) {
        this.prefs = context.getSharedPreferences("messages_broadcast_" + Uri.encode(accountId), 0);
    }

    public PrefsStore(MessagesActivity context, String accountId) {
        this.prefs = context.getSharedPreferences("messages_account_" + Uri.encode(accountId), 0);
    }

    public void updateUnreadCount(JSONObject response) {
        // A response without unread_count leaves the flag as it is. A present value of 3 stores
        // true, and 0 or a non-numeric value stores false. apply() writes in the background.
        if (response.has("unread_count")) {
            this.prefs.edit().putBoolean("unread", response.optInt("unread_count", 0) > 0).apply();
        }
    }
}
