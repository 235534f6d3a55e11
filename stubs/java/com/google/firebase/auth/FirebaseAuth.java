// Stand-in for Firebase Auth's FirebaseAuth: one instance per FirebaseApp. No Firebase project is
// configured here (no API key, no google-services), so every call that would reach Firebase's
// servers fails the way the real SDK does without a valid key: sign-in tasks fail and phone
// verification reports onVerificationFailed. There is never a current user.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final FirebaseApp app;
    private FirebaseUser currentUser;
    private String languageCode;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app.getName());
            if (auth == null) {
                auth = new FirebaseAuth(app);
                INSTANCES.put(app.getName(), auth);
            }
            return auth;
        }
    }

    public FirebaseApp getApp() {
        return app;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void useAppLanguage() {
        languageCode = Locale.getDefault().toLanguageTag();
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(notConfigured());
    }

    FirebaseAuthException notConfigured() {
        String key = app.getOptions().getApiKey();
        if (key == null || key.isEmpty()) {
            return new FirebaseAuthException("ERROR_INVALID_API_KEY",
                    "An internal error has occurred. [ API key not valid. Please pass a valid API key. ]");
        }
        return new FirebaseAuthException("ERROR_APP_NOT_AUTHORIZED",
                "This app is not authorized to use Firebase Authentication.");
    }

    void verifyPhoneNumber(final PhoneAuthOptions options) {
        final FirebaseAuthException failure = notConfigured();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                options.getCallbacks().onVerificationFailed(failure);
            }
        });
    }
}
