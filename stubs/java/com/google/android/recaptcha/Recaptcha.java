// Stand-in for reCAPTCHA Enterprise's Recaptcha entry point. A client needs a site key that
// Google's reCAPTCHA service accepts for this app; no such key or service is reachable here, so
// fetching a client fails with RecaptchaException(INVALID_SITEKEY), as the real SDK does for a key
// it does not accept. Captcha-gated jobs therefore stop at their captcha step.
package com.google.android.recaptcha;

import android.app.Application;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Recaptcha {
    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> fetchTaskClient(Application application, String siteKey) {
        return Tasks.forException(new RecaptchaException(RecaptchaErrorCode.INVALID_SITEKEY,
                "Site key invalid"));
    }

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        return fetchTaskClient(application, siteKey);
    }
}
