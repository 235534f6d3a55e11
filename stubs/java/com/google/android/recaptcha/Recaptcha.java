// Stand-in for reCAPTCHA Enterprise's Recaptcha entry point. Google's reCAPTCHA service can't be
// reached here; the stand-in client issues for each action a token "<site key>.<action>.<random hex>"
// that the stand-in backend checks (the real service's assessment names the action too). An empty
// site key fails with RecaptchaException(INVALID_SITEKEY), as the real SDK does.
package com.google.android.recaptcha;

import android.app.Application;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public final class Recaptcha {
    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> fetchTaskClient(Application application, final String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) {
            return Tasks.forException(new RecaptchaException(RecaptchaErrorCode.INVALID_SITEKEY,
                    "Site key invalid"));
        }
        return Tasks.forResult(new RecaptchaTasksClient() {
            @Override
            public Task<String> executeTask(RecaptchaAction action) {
                byte[] b = new byte[24];
                new SecureRandom().nextBytes(b);
                StringBuilder token = new StringBuilder(siteKey + "." + action.getAction() + ".");
                for (byte x : b) token.append(String.format("%02x", x));
                return Tasks.forResult(token.toString());
            }

            @Override
            public Task<String> executeTask(RecaptchaAction action, long timeout) {
                return executeTask(action);
            }
        });
    }

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        return fetchTaskClient(application, siteKey);
    }
}
