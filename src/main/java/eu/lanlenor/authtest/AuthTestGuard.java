package eu.lanlenor.authtest;

import android.app.Application;

/**
 * Tells the application which process it runs in: the captcha process (":captcha_recovery",
 * where ColdCaptchaService runs) gets none of the app's start-up.
 */
public final class AuthTestGuard {
    private AuthTestGuard() {
    }

    public static boolean isAuthTestProcess(Application application) {
        return ReminderManager.isCaptchaRecoveryProcess(application);
    }
}
