package com.google.android.recaptcha.internal;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import eu.lanlenor.authtest.ActivityExecutor;
import eu.lanlenor.authtest.AuthCallback;
import eu.lanlenor.authtest.GoogleSignInHelper;

/**
 * The app's own Credential Manager callback of GoogleSignInHelper (R8 put it in this package; it is
 * no reCAPTCHA class): the request id it belongs to, the AuthCallback, the executor and the
 * helper. A Google ID token goes on to the Firebase sign-in; results of a superseded request
 * are dropped.
 */
public final class GoogleCredentialCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    public int requestId;
    public AuthCallback callback;
    public ActivityExecutor executor;
    public GoogleSignInHelper helper;

    @Override
    public void onResult(GetCredentialResponse response) {
        if (!helper.isCurrentRequest(requestId)) {
            return;
        }
        Credential credential = response.getCredential();
        String idToken = null;
        if (credential instanceof CustomCredential
                && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
            try {
                idToken = GoogleIdTokenCredential.createFrom(credential.getData()).getIdToken();
            } catch (IllegalArgumentException ignored) {
                idToken = null;
            }
        }
        if (idToken == null) {
            callback.onError("Google входът не върна валиден профил.");
            return;
        }
        GoogleSignInHelper.firebaseSignIn(helper, idToken, requestId, executor, callback);
    }

    @Override
    public void onError(GetCredentialException e) {
        if (!helper.isCurrentRequest(requestId)) {
            return;
        }
        if (e instanceof GetCredentialCancellationException) {
            callback.onError("Входът с Google е отказан.");
            return;
        }
        callback.onError("Google входът не е потвърден. Провери Google Play услугите и настройката на приложението.");
    }
}
