/*
 * Handles the server's JSON replies and failures for FriendsActivity, in two modes fixed at
 * construction. Mode 0 either fills five phone fields plus a status line, or renders a friends
 * list. It then always schedules another refresh. Every other mode reads a revision, five phones
 * and a remaining count, clears the busy state and schedules nothing. Both modes ignore a reply
 * unless FriendsActivity.canRefresh accepts this handler's variant.
 */
package com.example.taxipro;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FriendsResponseHandler implements ResponseCallback {
    /**
     * 0 selects the first branch of both callbacks; any other value selects the default branch.
     */
    public final int mode;

    public final FriendsActivity activity;
    /**
     * Passed to FriendsActivity.canRefresh before each reply is handled.
     */
    public final int variant;

    public FriendsResponseHandler(FriendsActivity activity, int variant, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.variant = variant;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (mode) {
            case 0:
                if (FriendsActivity.canRefresh(activity, variant)) {
                    try {
                        // The settingsMode flag read at reply time chooses between the phone-field
                        // layout and the friends list.
                        if (activity.settingsMode) {
                            JSONArray phones = response.getJSONArray("phones");
                            // Exactly five phones are required. Any other count jumps to the
                            // catch, so nothing is filled and busy is not cleared.
                            if (phones.length() != 5) {
                                throw new IllegalArgumentException();
                            }
                            // getInt and getJSONArray throw JSONException when a key is missing or
                            // has the wrong type, which leads to the same error message.
                            activity.revision = response.getInt("revision");
                            int remaining = response.getInt("remaining_additions");
                            FriendsActivity.fillPhones(activity, phones);
                            activity.statusView.setText("\u041e\u0441\u0442\u0430\u0432\u0430\u0449\u0438 \u0434\u043e\u0431\u0430\u0432\u044f\u043d\u0438\u044f \u0434\u043d\u0435\u0441: " + remaining);
                        } else {
                            // The list comes from buildFriendsList. friend_display_names defaults
                            // to false when it is absent.
                            FriendsActivity.renderFriends(activity, FriendsActivity.buildFriendsList(response), response.optBoolean("friend_display_names", false));
                        }
                        // editable and the busy state change only when parsing and rendering
                        // finish without an exception.
                        activity.editable = true;
                        // In the catch path busy stays set, and only the retry message is shown.
                        activity.setBusy(false);
                    } catch (Exception ignored) {
                        FriendsActivity.showMessage(activity, "\u041d\u044f\u043c\u0430 \u0432\u0430\u043b\u0438\u0434\u043d\u0438 \u0434\u0430\u043d\u043d\u0438. \u041d\u0430\u0442\u0438\u0441\u043d\u0435\u0442\u0435 \u0442\u0443\u043a \u0437\u0430 \u043d\u043e\u0432 \u043e\u043f\u0438\u0442.");
                    }
                    // Runs after both the success and the parse-failure paths, so another refresh
                    // is scheduled either way.
                    FriendsActivity.scheduleRefresh(activity);
                }
                break;
            default:
                if (FriendsActivity.canRefresh(activity, variant)) {
                    try {
                        // revision is assigned before the phones count is checked, so a reply with
                        // a bad phones array can still change it.
                        activity.revision = response.getInt("revision");
                        JSONArray phones = response.getJSONArray("phones");
                        if (phones.length() != 5) {
                            throw new IllegalArgumentException();
                        }
                        int remaining = response.getInt("remaining_additions");
                        FriendsActivity.fillPhones(activity, phones);
                        activity.statusView.setText("\u0417\u0430\u043f\u0430\u043c\u0435\u0442\u0435\u043d\u043e · \u043e\u0441\u0442\u0430\u0432\u0430\u0449\u0438 \u0434\u043e\u0431\u0430\u0432\u044f\u043d\u0438\u044f \u0434\u043d\u0435\u0441: " + remaining);
                        // Unlike mode 0, editable is not set here and no refresh is scheduled.
                        activity.setBusy(false);
                    } catch (Exception error) {
                        FriendsActivity.showMessage(activity, "\u041f\u0440\u043e\u0432\u0435\u0440\u0435\u0442\u0435 \u0437\u0430\u043f\u0438\u0441\u0430: \u043d\u0430\u0442\u0438\u0441\u043d\u0435\u0442\u0435 \u0442\u0443\u043a \u0437\u0430 \u043f\u0440\u0435\u0437\u0430\u0440\u0435\u0436\u0434\u0430\u043d\u0435.");
                    }
                }
                break;
        }
    }

    @Override
    public final void onFailure(String message, String code) {
        switch (mode) {
            case 0:
                if (FriendsActivity.canRefresh(activity, variant)) {
                    // The server's message gets a retry hint appended, and another refresh is
                    // scheduled.
                    FriendsActivity.showMessage(activity, message + "\n\u041d\u0430\u0442\u0438\u0441\u043d\u0435\u0442\u0435 \u0442\u0443\u043a \u0437\u0430 \u043d\u043e\u0432 \u043e\u043f\u0438\u0442.");
                    FriendsActivity.scheduleRefresh(activity);
                }
                break;
            default:
                if (FriendsActivity.canRefresh(activity, variant)) {
                    // Error highlights are cleared before either outcome below.
                    activity.clearErrorHighlights();
                    // For these two codes busy stays set, and the message with an appended hint is
                    // shown through showMessage.
                    if ("unavailable".equals(code)
                            || "conflict".equals(code)) {
                        FriendsActivity.showMessage(activity, message + "\n\u041d\u0430\u0442\u0438\u0441\u043d\u0435\u0442\u0435 \u0442\u0443\u043a, \u0437\u0430 \u0434\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u0435 \u0437\u0430\u043f\u0438\u0441\u0430.");
                    } else {
                        // Any other code clears busy and puts the bare server message in the
                        // status line.
                        activity.setBusy(false);
                        activity.statusView.setText(message);
                    }
                }
                break;
        }
    }
}
