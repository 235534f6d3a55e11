/*
 * Runs one of two jobs for PanicActivateActivity, chosen by mode. Mode 0 reports a timeout. Any
 * other mode polls only while polling is allowed and the panic state is not stopped. With no own
 * request, a closed one, or one still paused, it refreshes the snapshot and records a confirm
 * target in preferences. Otherwise it shows the confirm dialog.
 */
package com.example.taxipro;

import org.json.JSONObject;

public final class PanicPollTask implements Runnable {
    public final int mode;
    public final PanicActivateActivity activity;

    public PanicPollTask(PanicActivateActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PanicActivateActivity panicActivateActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int defaultState = PanicActivateActivity.DEFAULT_STATE;
                panicActivateActivity.reportTimeout();
                return;
            }
            default: {
                int defaultState = PanicActivateActivity.DEFAULT_STATE;
                if (panicActivateActivity.shouldPoll() && !panicActivateActivity.panicState.isStopped()) {
                    JSONObject ownRequest = panicActivateActivity.panicState.getOwnRequest();
                    // The pause check compares server time in seconds with the request's
                    // pause_until field; a missing field reads as 0.
                    if (ownRequest == null || "closed".equals(ownRequest.optString("state")) || panicActivateActivity.panicState.getServerNowSeconds() < ownRequest.optLong("pause_until")) {
                        PanicState panicState = panicActivateActivity.panicState;
                        panicState.refreshSnapshot();
                        if (!panicState.isStopped()) {
                            JSONObject snapshotRequest = panicState.getOwnRequest();
                            // The target is the armed request id saved in preferences, or else the
                            // open snapshot request's id. With neither, it is empty and nothing is
                            // written.
                            String confirmTargetRequestId = panicState.hasArmed() ? panicState.prefs.getString("arm", "") : (snapshotRequest == null || "closed".equals(snapshotRequest.optString("state"))) ? "" : snapshotRequest.optString("request_id");
                            if (!confirmTargetRequestId.isEmpty()) {
                                // commit() writes synchronously, so listeners woken by
                                // notifyChanged already see confirm and confirm_target.
                                panicState.prefs.edit().putBoolean("confirm", true).putString("confirm_target", confirmTargetRequestId).commit();
                                panicState.notifyChanged();
                            }
                        }
                    } else {
                        panicActivateActivity.showConfirmDialog();
                    }
                    return;
                }
                return;
            }
        }
    }
}
