/*
 * Applies the outcome of a messaging request to the MessagesActivity that made it. kind 0 handles
 * an inbox load, and any other kind handles sending a drafted message. Every handler first asks
 * isCurrentRequest whether its requestId is still current, so replies to superseded requests are
 * dropped; otherwise it clears the loading flag. onPairResult receives a failure text and code,
 * and onJsonResult receives a parsed reply. Only a confirmed send removes the stored draft keys,
 * shows the inbox and reloads it.
 */
package com.example.taxipro;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageCallback implements ResultListener {
        public final int kind;
        public final MessagesActivity activity;
        public final int requestId;

        public MessageCallback(MessagesActivity activity, int requestId, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.requestId = requestId;
        }

        @Override
        public final void onPairResult(String text, String code)
        {
            switch (kind) {
                case 0 -> {
                    MessagesActivity activity = this.activity;
                    int requestId = this.requestId;

                    // A reply whose requestId is no longer current is ignored entirely, leaving
                    // loading and the views to the newer request.
                    if (!MessagesActivity.isCurrentRequest(activity, requestId))
                    {
                        return;
                    }
                    activity.loading = false;
                    activity.statusText.setText(
                            text +
                            "\nНатиснете тук за нов опит."
                    );
                    // The status line itself becomes the retry control; a successful inbox load
                    // clears this listener again.
                    activity.statusText.setOnClickListener(
                            new ClickAction2(8, this)
                    );
                }
                default -> {
                    MessagesActivity activity = this.activity;
                    int requestId = this.requestId;

                    if (!MessagesActivity.isCurrentRequest(activity, requestId))
                    {
                        return;
                    }
                    activity.loading = false;
                    // Only the forbidden code revokes composing; other codes keep canCompose as it
                    // was, and the button and input are re-enabled from canSend.
                    if ("forbidden".equals(code))
                    {
                        activity.canCompose = false;
                    }
                    activity.screen.actionButton.setEnabled(activity.canSend());
                    activity.draftInput.setEnabled(activity.canSend());
                    activity.statusText.setText(
                            text + "\nЧерновата е запазена.");
                }
            }
        }

        @Override
        public final void onJsonResult(JSONObject json)
        {
            switch (kind) {
                case 0 -> {
                    MessagesActivity activity = this.activity;
                    int requestId = this.requestId;

                    if (!MessagesActivity.isCurrentRequest(activity, requestId))
                    {
                        return;
                    }

                    activity.loading = false;
                    boolean localAdmin = UpdateUtils.isEligible(activity);
                    // Composing needs local eligibility, can_write true and can_broadcast false. A
                    // reply that lacks can_broadcast defaults it to true, so a reply carrying only
                    // can_write true still gives canCompose false.
                    activity.canCompose =
                            localAdmin
                                    && json.optBoolean(
                                    "can_write",
                                    false
                            )
                                    && !json.optBoolean(
                                    "can_broadcast",
                                    true
                            );
                    // Each inbox load resets the recipient to the default audience with no
                    // specific target.
                    activity.audience = "dabg";
                    activity.target = "";
                    activity.targetName = "";
                    // sender_name is stored only when the key is present, so an absent key keeps
                    // the previously saved name.
                    if (json.has("sender_name")) {
                        activity.draftPrefs.prefs.edit().putString(
                                "sender_name",
                                json.optString("sender_name", "")
                        ).apply();
                    }

                    JSONArray messages =
                            json.optJSONArray(
                                    "messages"
                            );

                    // A reply without a messages array stops here with an error text. loading is
                    // already cleared, but inboxItems, the retry listener and the button state
                    // stay as they were.
                    if (messages == null)
                    {
                        activity.statusText.setText(
                                "Невалиден отговор от сървъра. Опитайте отново."
                        );
                        return;
                    }
                    activity.inboxItems = messages;
                    activity.accountPrefs.updateUnreadCount(json);
                    activity.statusText.setOnClickListener(null);
                    activity.screen.actionButton.setEnabled(
                            activity.canSend()
                    );
                    activity.renderInbox();
                    // The empty-inbox text appears only for a zero-length array; otherwise the
                    // status line is cleared.
                    activity.statusText.setText(
                            activity.inboxItems.length() == 0
                                    ? "Няма съобщения."
                                    : ""
                    );
                    // A pending request to open the composer is consumed once. The flag is cleared
                    // before canSend is checked, so when sending is not allowed the request is
                    // dropped rather than kept for a later load.
                    if (activity.openCompose) {
                        activity.openCompose = false;
                        if (activity.canSend() && activity.canSend())
                        {
                            activity.audience = "dabg";
                            activity.target = "";
                            activity.targetName = "";
                            activity.showCompose();
                        }
                    }
                }
                default -> {
                    MessagesActivity activity = this.activity;
                    int requestId = this.requestId;

                    if (!MessagesActivity.isCurrentRequest(activity, requestId))
                    {
                        return;
                    }
                    activity.loading = false;
                    String senderName =
                            json.optString(
                                    "sender_name",
                            ""
                    );
                    String messageId =
                            json.optString(
                                    "message_id",
                                    ""
                            );
                    // A send counts as confirmed only when both sender_name and message_id are
                    // non-empty; otherwise the stored draft is left untouched and the controls are
                    // re-enabled from canSend.
                    if (senderName.isEmpty() || messageId.isEmpty()) {
                        activity.screen.actionButton.setEnabled(activity.canSend());
                        activity.draftInput.setEnabled(activity.canSend());
                        activity.statusText.setText(
                                "Не е получено потвърждение за изпращане. Черновата е запазена.");
                        return;
                    }
                    activity.draftPrefs.prefs.edit()
                            .putString("sender_name", senderName)
                            .apply();
                    // The draft keys and request_id are removed only after confirmation, so a
                    // failed or unconfirmed send leaves the draft stored.
                    activity.draftPrefs.prefs.edit()
                            .remove("draft_name")
                            .remove("draft_text")
                            .remove("request_id")
                            .apply();
                    activity.showInbox();
                    activity.statusText.setText(
                            "Съобщението е изпратено."
                    );
                    // After switching back to the inbox view, the list is requested again so it
                    // reflects the state after sending.
                    activity.loadInbox();
                }
            }
        }
    }
