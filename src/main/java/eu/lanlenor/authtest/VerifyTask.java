/*
 * Runnable that signs in with a phone, a code and a token, then hands the outcome to the
 * activity's UI thread tagged with the request code. It first checks that the activity's
 * registered user still matches, and fails with an IOException if it does not.
 */
package eu.lanlenor.authtest;

import java.io.IOException;

import app.auth.AuthSession;
import app.crypto.KeyTypeHandler;

public final class VerifyTask implements Runnable {
    public final SmsRegistrationActivity activity;
    public final String phone, code, token;

    public final int requestCode;

    public VerifyTask(SmsRegistrationActivity activity, String phone,
                      String code, String token, int requestCode) {
        this.activity = activity;
        this.phone = phone;
        this.code = code;
        this.token = token;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        String phone = this.phone, code = this.code,
                token = this.token;
        int requestCode = this.requestCode;
        SmsRegistrationActivity activity = this.activity;
        try {
            // If the registered user no longer matches, sign-in is never attempted; the
            // IOException then follows the same reporting path as any sign-in failure.
            if (!activity.matchesUser(activity.registeredUser)) {
                throw new IOException("Входът е променен. Продължи към "
                        + "профила си.");
            }
            com.google.android.recaptcha.internal.v_2 response =
                    new AuthSession(new KeyTypeHandler(17))
                            .signIn(phone, code, token);
            activity.runOnUiThread(new androidx.activity.l_2(requestCode, 7,
                    activity, response));
        } catch (Exception ex) {
            // Any failure, the user-check IOException included, goes to StatusTask mode 0, which
            // checks the request code again before it shows anything.
            activity.runOnUiThread(new StatusTask(activity, requestCode, ex, 0));
        }
    }
}
