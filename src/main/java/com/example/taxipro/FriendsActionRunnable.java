package com.example.taxipro;

import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one FriendsActivity action chosen by kind: 0 goes back, 1 saves, 2 toggles the online
 * sound, any other value reloads the list (the 30 s poll).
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
                activity.exitEditMode();
                return;
            case 1:
                // Saving needs loaded data and settings mode, with no request in progress. If
                // nothing changed, the screen just closes.
                if (activity.editable && !activity.busy && activity.settingsMode) {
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
                        // Each save takes a new request id, so canRefresh accepts only its reply.
                        int requestId = ++activity.requestId;
                        activity.setBusy(true);
                        activity.statusView.setText("\u0417\u0430\u043f\u0430\u043c\u0435\u0442\u044f\u0432\u0430\u043d\u0435\u2026");
                        TaxiUtils2.sendAuthorizedRequest(activity, activity.lock, body, new FriendsResponseHandler(activity, requestId, 1));
                    }
                }
                return;
            case 2:
                // The sound setting counts as enabled until stored. It is flipped here and written
                // with apply(), which does not block.
                boolean enabled = !activity.getSharedPreferences("friend_online_sound", 0).getBoolean("enabled", true);
                activity.getSharedPreferences("friend_online_sound", 0).edit().putBoolean("enabled", enabled).apply();
                activity.updateSoundButton();
                return;
            default:
                activity.refresh(false);
                return;
        }
    }
}
