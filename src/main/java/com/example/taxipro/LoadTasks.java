package com.example.taxipro;

import org.json.JSONObject;

/** The list and inbox load callbacks of the screens. */
public abstract class LoadTasks {

    /**
     * The reply of one load, bound to the screen (activity), the request it answers (requestId)
     * and what was asked for (payload). kind picks the screen: 8 is WelcomeActivity's unread
     * summary (payload = the driver id); 7 is MessagesActivity's "read" reply (payload = the message).
     * Kind 0 is FavoriteStandsActivity's stand catalogue
     * (payload = the RequestScope it was asked under); it also hosts that screen's list adapter.
     */
    public static final class LoadTask implements ResultListener, RequestCallback {
        public final Object activity;
        public final int requestId;
        public final Object payload;
        public final int kind;

        public LoadTask(Object activity, int requestId, Object payload, int kind) {
            this.activity = activity;
            this.requestId = requestId;
            this.payload = payload;
            this.kind = kind;
        }

        @Override
        public final void onSuccess(JSONObject serverData) {
            FavoriteStandsActivity act = (FavoriteStandsActivity) activity;
            if (!FavoriteStandsActivity.revalidateIfCurrent(act, requestId)) return;
            try {
                act.showCatalogue(serverData);
            } catch (org.json.JSONException e) {
                act.resetState();
                act.messageView.setText("Няма актуални данни. Опитай отново.");
            }
        }

        @Override
        public final void onError(String message) {
            FavoriteStandsActivity act = (FavoriteStandsActivity) activity;
            if (!FavoriteStandsActivity.revalidateIfCurrent(act, requestId)) return;
            act.resetState();
            act.messageView.setText(message);
        }

        @Override
        public final void onMessage(String message) {
            FavoriteStandsActivity act = (FavoriteStandsActivity) activity;
            if (act.resumed && requestId == act.requestId) {
                act.resetState();
                act.messageView.setText(message);
            }
        }

        @Override
        public final void onPairResult(String key, String value) {
            switch (kind) {
                case 7:
                case 8:
                    // A failed summary leaves the unread flag as it was; a failed "read" leaves
                    // the message unread on the server, so it is offered again on the next load.
                    return;
                default:
                    throw new IllegalStateException("LoadTask kind " + kind);
            }
        }

        @Override
        public final void onJsonResult(JSONObject result) {
            switch (kind) {
                case 7: {
                    // MessagesActivity's "read" reply (payload = the message opened): the row and
                    // the unread flag follow the server once the request is still current.
                    MessagesActivity act = (MessagesActivity) activity;
                    if (!MessagesActivity.isCurrentRequest(act, requestId)) return;
                    try {
                        ((JSONObject) payload).put("read", true);
                    } catch (org.json.JSONException ignored) {
                    }
                    act.accountPrefs.updateUnreadCount(result);
                    return;
                }
                case 8: {
                    WelcomeActivity act = (WelcomeActivity) activity;
                    // Only the reply to the current resume, for the same driver, is stored; the
                    // store's listener then updates the button.
                    if (act.isFinishing() || act.isDestroyed() || act.resumeCount != requestId
                            || !String.valueOf(payload).equals(act.userKey)) {
                        return;
                    }
                    new PrefsStore((BaseActivity) act, (String) payload).updateUnreadCount(result);
                    return;
                }
                default:
                    throw new IllegalStateException("LoadTask kind " + kind);
            }
        }
    }
}
