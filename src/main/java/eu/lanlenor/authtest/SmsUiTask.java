/*
 * Main-thread task with two modes chosen by an int. Mode 0 opens AuthTestActivity with the
 * registered phone and a created flag, then finishes the registration screen. Any other mode
 * builds and shows one information dialog whose buttons pass the pending phone or the stored
 * request id to ButtonClickListener, and attaches a DismissClearListener to it.
 */
package eu.lanlenor.authtest;

import android.app.AlertDialog;
import android.content.Intent;

public final class SmsUiTask implements Runnable {
    public final int mode;
    public final SmsRegistrationActivity activity;

    public SmsUiTask(SmsRegistrationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SmsRegistrationActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Skipped when the activity is already finishing or destroyed, so no screen is
                // started from an activity that is going away.
                if (activity.isFinishing()
                        || activity.isDestroyed()) {
                    return;
                }
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing AuthTestActivity instance in the task
                // the top, finishing any activities above it, instead of stacking another copy.
                Intent intent = new Intent(activity,
                        AuthTestActivity.class)
                        .putExtra("phone",
                                activity.registeredPhone)
                        .putExtra("created", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            default:
                // While infoDialog is set, repeated runs do not create a second dialog; the task
                // is also skipped once the activity is finishing.
                if (activity.infoDialog != null
                        || activity.isFinishing()) {
                    return;
                }
                // The phone defaults to an empty string when no submission is pending, while the
                // request id may be null. Both are read now, when the dialog is built, not when a
                // button is pressed.
                String phone = activity.draftPrefs.getString(
                        "pending_submission_phone", "");
                String requestId = activity.draftPrefs.getString(
                        "request_id", null);
                // Texts pass through activity.localize. The positive button gets action 0 with the
                // phone, and the neutral button gets action 1 with the request id. The negative
                // button has a null listener, so pressing it only dismisses the dialog.
                activity.infoDialog =
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.localize(
                                        "\u041f\u0420\u041e\u0412\u0415\u0420\u041a\u0410 \u041d\u0410 \u0420\u0415\u0413\u0418\u0421\u0422\u0420\u0410\u0426\u0418\u042f\u0422\u0410"))
                                .setMessage(activity.localize(
                                        "\u041f\u0440\u043e\u0444\u0438\u043b\u044a\u0442 \u043c\u043e\u0436\u0435 \u0432\u0435\u0447\u0435 \u0434\u0430 \u0435 \u0441\u044a\u0437\u0434\u0430\u0434\u0435\u043d. \u041f\u0440\u043e\u0432\u0435\u0440\u0438 \u0412\u0425\u041e\u0414 \u0441 \u0438\u0437\u0431\u0440\u0430\u043d\u0430\u0442\u0430 \u043f\u0430\u0440\u043e\u043b\u0430 \u0438\u043b\u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u0438 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f\u0442\u0430. SMS \u043d\u0435 \u0441\u0435 \u0438\u0437\u043f\u0440\u0430\u0449\u0430."))
                                .setPositiveButton(activity.localize(
                                                "\u041a\u042a\u041c \u0412\u0425\u041e\u0414"),
                                        new ButtonClickListener(activity,
                                                phone, 0))
                                .setNegativeButton(activity.localize(
                                        "\u041e\u0421\u0422\u0410\u041d\u0418"), null)
                                .setNeutralButton(activity.localize(
                                                "\u041d\u041e\u0412 \u041e\u041f\u0418\u0422"),
                                        new ButtonClickListener(activity,
                                                requestId, 1))
                                .create();
                // The dismiss listener is attached after create and before show, so it runs
                // however the dialog closes, button presses included.
                activity.infoDialog.setOnDismissListener(
                        new DismissClearListener(activity,
                                2));
                activity.infoDialog.show();
        }
    }
}
