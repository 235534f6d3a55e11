/*
 * Turns incoming push payloads into queued on-screen notices for the current driver, filtering by
 * type, sender and repeated id. The session state belongs to one driver-and-token pair: appKey,
 * accountId, prefs, and the seen, shown and pending collections. A change of either value clears
 * it through reset and reloads the seen ids from a per-driver preferences file. Accepted messages
 * are appended to pendingNotices and dispatchTask runs at once. isSessionValid lets callers check
 * that the stored pair still matches the live driver id and token.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageNoticeManager {
    public final Context appContext;
    public final Handler mainHandler;
    /**
     * Notices waiting to be shown; handleIncomingMessage caps it at 20 entries.
     */
    public final ArrayDeque pendingNotices;
    /**
     * Ids already recorded as seen, loaded from preferences. Insertion order is kept.
     */
    public final LinkedHashSet seenIds;
    /**
     * Ids accepted in this session, so a repeated push is not queued twice before it is marked
     * seen.
     */
    public final LinkedHashSet shownIds;
    public final TaskRunnable3 dispatchTask;
    public String appKey;
    public String accountId;
    public SharedPreferences prefs;

    public MessageNoticeManager(LocationService service) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingNotices = new ArrayDeque();
        this.seenIds = new LinkedHashSet();
        this.shownIds = new LinkedHashSet();
        this.dispatchTask = new TaskRunnable3(10, this);
        this.appContext = service.getApplicationContext();
    }

    public final boolean isSessionValid() {
        String currentAppKey = appKey;
        if (currentAppKey != null && currentAppKey.equals(ApiSecrets.token)) {
            String currentAccountId = accountId;
            if (currentAccountId != null && !currentAccountId.isEmpty() && accountId.equals(TaxiUtils2.getDriverId(appContext))) {
                return true;
            }
        }
        return false;
    }

    public final void reset() {
        // Drops any delayed dispatch still posted on the handler, so nothing from the old session
        // shows after the reset.
        mainHandler.removeCallbacksAndMessages(null);
        // The overlay is hidden only when it is showing a new message.
        if (MessageSender.overlayView != null && MessageSender.newMessage) {
            MessageSender.hide();
        }
        pendingNotices.clear();
        shownIds.clear();
        seenIds.clear();
        accountId = null;
        appKey = null;
        prefs = null;
    }

    public final void handleIncomingMessage(String payload, String appKey) {
        // Payloads carrying a key other than the current token are ignored.
        if (appKey == null || appKey.isEmpty() || !appKey.equals(ApiSecrets.token)) {
            return;
        }
        String driverId = TaxiUtils2.getDriverId(appContext);
        if (driverId.isEmpty()) {
            return;
        }
        try {
            JSONObject data = new JSONObject(payload);
            if (!"new_message".equals(data.optString("type"))) {
                return;
            }
            JSONObject messageData = data.optJSONObject("message");
            if (messageData == null) {
                return;
            }
            if (!"dabg".equals(messageData.optString("sender_type"))) {
                return;
            }
            String messageId = messageData.optString("id", "").trim();
            // Empty ids and ids longer than 200 characters are rejected.
            if (messageId.isEmpty() || messageId.length() > 200) {
                return;
            }
            // Switching key or driver reloads the persisted list of already seen message ids.
            if (!appKey.equals(this.appKey) || !driverId.equals(this.accountId)) {
                reset();
                this.appKey = appKey;
                this.accountId = driverId;
                prefs = appContext.getSharedPreferences("messages_notice_v2_" + Uri.encode(driverId), 0);
                JSONArray seen = new JSONArray(prefs.getString("seen", "[]"));
                // Only the last 200 stored ids are loaded. For example, with 250 stored, indices
                // 50 to 249 are read.
                for (int i = Math.max(0, seen.length() - 200); i < seen.length(); i++) {
                    seenIds.add(seen.optString(i));
                }
            }
            // A full queue of 20 drops the message without marking it shown, so the same message
            // can be accepted if it comes again after the queue drains.
            if (seenIds.contains(messageId) || shownIds.contains(messageId) || pendingNotices.size() >= 20) {
                return;
            }
            // Control and format characters become spaces before trimming, and the name is then
            // cut to 100 characters.
            String senderName = messageData.optString("sender_name", "").replaceAll("[\\p{Cc}\\p{Cf}]", " ").trim();
            senderName = senderName.substring(0, Math.min(100, senderName.length()));
            if ("user".equals(messageData.optString("audience")) || "dabg".equals(messageData.optString("audience"))) {
                senderName = "\u041b\u0418\u0427\u041d\u041e \u00b7 " + senderName;
            }
            // Each entry is {id, name, value}. The value is one of two fixed ints picked by
            // ApiSecrets.isDabgSender, stored as a decimal string.
            pendingNotices.add(new String[]{messageId, senderName, Integer.toString(ApiSecrets.isDabgSender(messageData) ? -15360 : -13393944)});
            shownIds.add(messageId);
            // Sets an unread flag in a separate per-driver preferences file.
            appContext.getSharedPreferences("messages_broadcast_" + Uri.encode(driverId), 0).edit().putBoolean("unread", true).apply();
            // Any scheduled dispatch is removed and the task runs now, on the caller's thread.
            mainHandler.removeCallbacks(dispatchTask);
            dispatchTask.run();
        } catch (org.json.JSONException ignored) {
        }
    }
}
