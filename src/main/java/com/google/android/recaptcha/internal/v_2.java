package com.google.android.recaptcha.internal;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import eu.lanlenor.authtest.AuthCallback;
import eu.lanlenor.authtest.AuthStrings;
import eu.lanlenor.authtest.AuthTestActivity;

import org.json.JSONObject;

/**
 * The app's own merged holder (R8 put it in this package; it is no reCAPTCHA class). Kind 12 is
 * the result of AuthSession.signIn after a registration: l the phone, j the session token
 * ("tp1_" plus 64 hex digits) and k the driver profile confirmed by whoami. Kind 0 is the
 * "С GOOGLE" confirmation of an account deletion (queued on AuthTestActivity.loadTask): l the
 * activity, j the session, k the account id; it asks for a Google ID token and sends the deletion
 * with it.
 */
public final class v_2 implements Runnable {
    public final int kind;
    public final Object j;
    public final Object k;
    public final Object l;

    public v_2(String phone, String token, JSONObject driver, int kind) {
        this.kind = kind;
        this.l = phone;
        this.j = token;
        this.k = driver;
    }

    public v_2(AuthTestActivity activity, StoredSession session, String expectedId) {
        this.kind = 0;
        this.l = activity;
        this.j = session;
        this.k = expectedId;
    }

    @Override
    public void run() {
        if (kind != 0) {
            return;
        }
        final AuthTestActivity activity = (AuthTestActivity) l;
        final StoredSession session = (StoredSession) j;
        final String expectedId = (String) k;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateUi(false);
                activity.googleHelper.requestGoogleCredential(new AuthCallback() {
                    @Override
                    public void onToken(String idToken) {
                        activity.storeAndSubmit(session, expectedId, "id_token", idToken);
                    }

                    @Override
                    public void onError(String message) {
                        activity.statusText.setText(AuthStrings.localizeErrorCode(activity, message));
                    }
                });
            }
        });
    }
}
