// Stand-in for Firebase Auth's FirebaseAuth: one instance per FirebaseApp. No Firebase project is
// configured here (no API key, no google-services). Phone sign-in goes to the stand-in of Firebase's
// Identity Toolkit service at the address of the system property firebase.auth (default: the stand-in
// backend, taxipro.backend): accounts:sendVerificationCode sends the SMS code, accounts:signInWithPhoneNumber
// checks it and gives the user's ID token. A Google credential signs in the same way through
// accounts:signInWithIdp, which checks the Google ID token. Without that address, and for other
// credentials, calls fail the way the real SDK does without a valid key.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final FirebaseApp app;
    /**
     * Kept only in memory, so it starts null in each process; the real SDK restores a persisted
     * signed-in user.
     */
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
        // Only drops the user; there are no auth-state listeners to notify as in the real SDK.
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

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential || credential instanceof GoogleAuthCredential)
                || identityToolkit().isEmpty()) {
            return Tasks.forException(notConfigured());
        }
        final TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject user;
                    if (credential instanceof GoogleAuthCredential) {
                        user = post("accounts:signInWithIdp", new JSONObject()
                                .put("postBody", "id_token=" + ((GoogleAuthCredential) credential).getIdToken()
                                        + "&providerId=google.com")
                                .put("requestUri", "http://localhost").put("returnSecureToken", true));
                    } else {
                        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
                        user = post("accounts:signInWithPhoneNumber", new JSONObject()
                                .put("sessionInfo", phone.getVerificationId()).put("code", phone.getSmsCode()));
                    }
                    final PhoneUser signedIn = new PhoneUser(user.getString("localId"),
                            user.optString("phoneNumber", null), user.getString("idToken"));
                    currentUser = signedIn;
                    result.setResult(new AuthResult() {
                        @Override
                        public FirebaseUser getUser() {
                            return signedIn;
                        }
                    });
                } catch (Exception e) {
                    result.setException(e);
                }
            }
        }).start();
        return result.getTask();
    }

    /** A user signed in with a phone number or a Google account: its ID token comes from the sign-in. */
    static final class PhoneUser extends FirebaseUser {
        private final String uid;
        private final String phoneNumber;
        private final String idToken;

        PhoneUser(String uid, String phoneNumber, String idToken) {
            this.uid = uid;
            this.phoneNumber = phoneNumber;
            this.idToken = idToken;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getPhoneNumber() {
            return phoneNumber;
        }

        @Override
        public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
            // Always gives the token from sign-in and ignores forceRefresh; the real SDK fetches a
            // fresh token when asked or when the old one has expired.
            return Tasks.forResult(new GetTokenResult(idToken));
        }
    }

    private static String identityToolkit() {
        return System.getProperty("firebase.auth", System.getProperty("taxipro.backend", ""));
    }

    /** One call to the Identity Toolkit service; an error answer becomes a FirebaseAuthException. */
    private static JSONObject post(String method, JSONObject body) throws IOException, JSONException, FirebaseAuthException {
        HttpURLConnection c = (HttpURLConnection) new URL(identityToolkit() + "/identitytoolkit/v1/" + method).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
            JSONObject answer = new JSONObject(in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (status != 200) {
                String code = answer.optString("code");
                // Only two server codes are mapped and every other error becomes
                // ERROR_INTERNAL_ERROR, always as a plain FirebaseAuthException, where the real
                // SDK throws subclasses such as FirebaseAuthInvalidCredentialsException.
                throw new FirebaseAuthException("INVALID_CODE".equals(code) ? "ERROR_INVALID_VERIFICATION_CODE"
                        : "INVALID_IDP_RESPONSE".equals(code) ? "ERROR_INVALID_CREDENTIAL" : "ERROR_INTERNAL_ERROR",
                        answer.optString("message"));
            }
            return answer;
        } finally {
            c.disconnect();
        }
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
        // The timeout and activity are ignored, and onVerificationCompleted and
        // onCodeAutoRetrievalTimeOut are never called, unlike the real SDK's instant verification
        // and SMS auto-retrieval.
        if (!identityToolkit().isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Handler main = new Handler(Looper.getMainLooper());
                    try {
                        final String session = post("accounts:sendVerificationCode",
                                new JSONObject().put("phoneNumber", options.getPhoneNumber())).getString("sessionInfo");
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                options.getCallbacks().onCodeSent(session, new PhoneAuthProvider.ForceResendingToken());
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                // Network and parsing failures arrive as FirebaseAuthException
                                // with ERROR_NETWORK_REQUEST_FAILED, where the real SDK reports a
                                // FirebaseNetworkException.
                                options.getCallbacks().onVerificationFailed(e instanceof FirebaseAuthException
                                        ? (FirebaseAuthException) e : new FirebaseAuthException("ERROR_NETWORK_REQUEST_FAILED", String.valueOf(e)));
                            }
                        });
                    }
                }
            }).start();
            return;
        }
        final FirebaseAuthException failure = notConfigured();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                options.getCallbacks().onVerificationFailed(failure);
            }
        });
    }
}
