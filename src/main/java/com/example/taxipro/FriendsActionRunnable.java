package com.example.taxipro;

import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one FriendsActivity action chosen by kind: 0 refreshes, 1 saves, 2 toggles the online
 * sound, any other value calls loadFriends(false).
 */
public final class FriendsActionRunnable implements Runnable {
    public final int kind;
    public final FriendsActivity provider;

    public FriendsActionRunnable(FriendsActivity friendsActivity, int i) {
        this.kind = i;
        this.provider = friendsActivity;
    }

    @Override
    public final void run() {
        FriendsActivity activity = this.provider;
        switch (this.kind) {
            case 0:
                activity.refreshFriends();
                return;
            case 1:
                // Saving needs loaded data and edit mode, with no save in progress. If nothing
                // changed, the screen just closes.
                if (activity.loaded && !activity.saving && activity.editing) {
                    if (!activity.hasChanges()) {
                        activity.finish();
                    } else {
                        JSONObject body = new JSONObject();
                        JSONArray phones = new JSONArray();
                        for (EditText field : activity.phoneFields) {
                            phones.put(field.getText().toString().trim());
                        }
                        // The phones are sent with the current revision. If building the JSON
                        // fails, nothing is sent and the busy state is left as it was.
                        try {
                            body.put("phones", phones);
                            body.put("revision", activity.revision);
                        } catch (Exception e) {
                            return;
                        }
                        // Each save gets a new id, which is passed to its response listener.
                        int requestId = ++activity.saveRequestId;
                        activity.setBusy(true);
                        activity.statusText.setText("\u0417\u0430\u043f\u0430\u043c\u0435\u0442\u044f\u0432\u0430\u043d\u0435\u2026");
                        JsonApi.post(activity, activity.endpoint, body, new FriendsResponseListener(activity, requestId, 1));
                    }
                }
                return;
            case 2:
                // The sound setting counts as enabled until stored. It is flipped here and written
                // with apply(), which does not block.
                boolean enabled = !activity.getSharedPreferences("friend_online_sound", 0).getBoolean("enabled", true);
                activity.getSharedPreferences("friend_online_sound", 0).edit().putBoolean("enabled", enabled).apply();
                activity.updateSoundToggle();
                return;
            default:
                activity.loadFriends(false);
                return;
        }
    }
}
