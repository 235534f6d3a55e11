/*
 * Main-thread task posted by background work that acts only while its request code is still
 * current. Mode 0 passes a fixed lead text to showReadyDialog, followed by the exception's message
 * or a fixed default when that message is null. Any other mode hands the exception to showError.
 */
package eu.lanlenor.authtest;

public final class StatusTask implements Runnable {
    public final int mode;
    public final SmsRegistrationActivity activity;
    public final int requestCode;
    public final Exception error;

    public StatusTask(SmsRegistrationActivity activity,
                      int requestCode, Exception error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestCode = requestCode;
        this.error = error;
    }

    @Override
    public final void run() {
        Exception error = this.error;
        int requestCode = this.requestCode;
        var activity = this.activity;
        switch (mode) {
            case 0:
                // VerifyTask posts mode 0 for every sign-in failure, so this ready-dialog path is
                // reached from exceptions too.
                if (activity.isCurrentRequest(requestCode)) {
                    activity.showReadyDialog("\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f\u0442\u0430 \u0435 \u0433\u043e\u0442\u043e\u0432\u0430. "
                            + (error.getMessage() == null
                            ? "\u0412\u043b\u0435\u0437 \u0441 \u0438\u0437\u0431\u0440\u0430\u043d\u0430\u0442\u0430 \u043f\u0430\u0440\u043e\u043b\u0430."
                            : error.getMessage()));
                }
                return;
            default:
                if (activity.isCurrentRequest(requestCode)) {
                    activity.showError(error);
                }
        }
    }
}
