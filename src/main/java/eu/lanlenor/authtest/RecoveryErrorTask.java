/*
 * Shows the error for a failed recovery step, posted through runOnUiThread by
 * PasswordRecoveryTask, and does nothing once its slot is no longer the current session. Step 0 is
 * the SMS request, 1 the code check and any other value the password reset. Each shows the
 * exception's message if it has one, or a step-specific fallback.
 */
package eu.lanlenor.authtest;

public final class RecoveryErrorTask implements Runnable {
    public final PasswordRecoveryActivity activity;
    public final int slot;
    public final Exception error;

    public final int step;

    public RecoveryErrorTask(PasswordRecoveryActivity activity, int i, Exception error, int step) {
        this.step = step;
        this.activity = activity;
        this.slot = i;
        this.error = error;
    }

    @Override
    public void run() {
        Throwable th = this.error;
        int i = this.slot;
        PasswordRecoveryActivity recoveryActivity = this.activity;
        switch (this.step) {
            case 0:if (!recoveryActivity.isCurrentSession(i)) return;
                String limit;
                // A positive retryAfter is shown in whole minutes rounded up: 61 gives (61 + 59) /
                // 60 = 2, and 60 gives 1.
                if ((th instanceof ApiException) && ((ApiException) th).retryAfter > 0) {
                    long s = ((ApiException) th).retryAfter;
                    limit = ("Нов SMS може да бъде заявен след " + ((s + 59) / 60L) + " минути. Вече полученият код остава валиден до изтичането му.");
                } else {
                    limit = th.getMessage() == null ? "Заявката не е потвърдена. Опитай отново." : th.getMessage();
                }
                recoveryActivity.showError(limit);
                return;
            case 1:
                if (!recoveryActivity.isCurrentSession(i)) return;
                recoveryActivity.showError(th.getMessage() == null ? "Провери кода отново, без да заявяваш нов SMS." : th.getMessage());
                return;
            default:
                if (!recoveryActivity.isCurrentSession(i)) return;
                // For the reset the advice sentence is appended even to the exception's own
                // message.
                recoveryActivity.showError((th.getMessage() == null ? "Няма потвърден отговор." : th.getMessage()) + " Ако записът е прекъснат, провери ВХОД с новата парола.");
        }
    }
}
