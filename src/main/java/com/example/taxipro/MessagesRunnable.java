/*
 * Runs one of four message-screen actions on a MessagesActivity, chosen by kind: 2 sends the
 * draft, 1 opens a reply, 0 opens compose, and any other value goes back. Kinds 0, 1 and 2 do
 * nothing while a load is running. Kinds 0 and 1 set the audience to dabg and clear the target and
 * target name before switching views.
 */
package com.example.taxipro;

import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONObject;

public final class MessagesRunnable implements Runnable {
    public final int kind;
    public final MessagesActivity activity;

    public MessagesRunnable(MessagesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MessagesActivity messagesActivity = activity;
        switch (kind) {
            case 2: {
                if (!messagesActivity.loading && messagesActivity.canSend() && "dabg".equals(messagesActivity.audience)) {
                    // An empty or whitespace-only draft puts an error on the input and stops
                    // before any state changes.
                    if (messagesActivity.draftInput.getText().toString().trim().isEmpty()) {
                        messagesActivity.draftInput.setError("\u0412\u044a\u0432\u0435\u0434\u0435\u0442\u0435 \u0442\u0435\u043a\u0441\u0442.");
                        messagesActivity.draftInput.requestFocus();
                        break;
                    }
                    messagesActivity.saveDraft();
                    JSONObject payload = new JSONObject();
                    try {
                        payload.put("action", "send").put("text", messagesActivity.draftInput.getText().toString().trim());
                        SharedPreferences prefs = messagesActivity.draftPrefs.prefs;
                        String requestId = prefs.getString("request_id", "");
                        // A request id already stored in the draft prefs is reused; otherwise a
                        // new UUID is stored first, so a repeated send of the same draft carries
                        // the same id while it stays stored.
                        if (requestId.isEmpty()) {
                            requestId = UUID.randomUUID().toString();
                            prefs.edit().putString("request_id", requestId).apply();
                        }
                        payload.put("request_id", requestId);
                        payload.put("audience", messagesActivity.audience);
                        if ("user".equals(messagesActivity.audience)) {
                            payload.put("recipient_id", messagesActivity.target);
                        }
                    } catch (Exception e) {
                        // If building the payload fails, the send is dropped before loading is
                        // set, so the screen stays editable.
                        break;
                    }
                    // Loading is set and the inputs are disabled before the request goes out,
                    // which blocks a second send until loading is cleared.
                    messagesActivity.loading = true;
                    messagesActivity.screen.actionButton.setEnabled(false);
                    messagesActivity.draftInput.setEnabled(false);
                    // The counter is incremented before use, so the new request's id is greater
                    // than every value the counter held before.
                    int requestId = ++messagesActivity.requestCounter;
                    UiHelpers.sendRequest(messagesActivity, messagesActivity.lock, payload, new MessageCallback(messagesActivity, requestId, 1), "");
                }
            }
            break;
            case 1: {
                if (!messagesActivity.loading && messagesActivity.canReply()) {
                    messagesActivity.cancelRequests();
                    messagesActivity.audience = "dabg";
                    messagesActivity.target = "";
                    messagesActivity.targetName = "";
                    if (messagesActivity.canCompose) {
                        messagesActivity.showCompose();
                    } else {
                        messagesActivity.openCompose = true;
                        messagesActivity.showInbox();
                        messagesActivity.loadInbox();
                    }
                }
            }
            break;
            case 0: {
                if (messagesActivity.canSend() && !messagesActivity.loading) {
                    messagesActivity.cancelRequests();
                    // canSend is checked again after cancelRequests, so compose opens only if
                    // sending is still allowed at that point.
                    if (messagesActivity.canSend()) {
                        messagesActivity.audience = "dabg";
                        messagesActivity.target = "";
                        messagesActivity.targetName = "";
                        messagesActivity.showCompose();
                    }
                }
            }
            break;
            default: {
                messagesActivity.goBack();
            }
            break;
        }
    }
}
