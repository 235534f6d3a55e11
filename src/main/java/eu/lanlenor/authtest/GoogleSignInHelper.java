/*
 * Drives Google sign-in through Credential Manager and then into Firebase Authentication,
 * reporting through an AuthCallback on the activity's UI thread. requestGoogleCredential bumps
 * requestId and cancels any earlier request, and isCurrentRequest lets late callbacks tell that a
 * newer request or a closing activity has superseded them. firebaseSignIn signs a Google ID token
 * into a secondary FirebaseApp whose FirebaseAuth stays reserved in the shared activeAuths set
 * while in use. createCredential separately asks to save a password credential and runs a failure
 * Runnable if the request cannot start.
 */
package eu.lanlenor.authtest;

import android.app.Activity;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.CreatePasswordRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;

import com.example.taxipro.AdsAuthCallback;
import com.example.taxipro.TaskCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;
import java.util.HashSet;

public final class GoogleSignInHelper {
    public final AuthTestActivity activity;
    /**
     * Static, so shared by every helper: FirebaseAuth instances reserved for a sign-in;
     * firebaseSignIn adds to it and removes an instance when its sign-in throws synchronously.
     */
    public static final HashSet activeAuths = new HashSet();
    /**
     * Incremented once per credential request; the value is handed to each callback so it can be
     * compared through isCurrentRequest.
     */
    public int requestId;
    public CancellationSignal cancelSignal;

    public GoogleSignInHelper(AuthTestActivity authTestActivity) {
        activity = authTestActivity;
    }

    public final boolean isCurrentRequest(int expectedRequestId) {
        // True only if no newer request has started and the activity is neither finishing nor
        // destroyed, so a result may still reach the UI.
        return expectedRequestId == requestId && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final void requestGoogleCredential(AuthCallback authCallback) {
        AuthCallback callback = authCallback;
        AuthTestActivity activity = this.activity;
        // The web client ID is looked up by name at runtime; a missing resource (id 0) or an empty
        // string reports a configuration error before any request starts.
        int id = activity.getResources().getIdentifier("default_web_client_id",
                "string", activity.getPackageName());
        String serverClientId = id == 0 ? "" : activity.getString(id);
        if (serverClientId.isEmpty()) {
            callback.onError("Входът с Google очаква настройката във Firebase и обновен google-services.json.");
            return;
        }
        // Incrementing before cancelling makes the old request's id stale, e.g. request 3 in
        // flight, a new call sets requestId to 4 and callbacks carrying 3 fail isCurrentRequest.
        requestId++;
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        int expectedRequestId = requestId;
        cancelSignal = new CancellationSignal();
        // Mode 1 executor: Credential Manager delivers its result on this activity's UI thread.
        ActivityExecutor executor = new ActivityExecutor(activity, 1);
        try {
            GetSignInWithGoogleOption option = new GetSignInWithGoogleOption.Builder(serverClientId).build();
            ArrayList options = new ArrayList();
            options.add(option);
            GetCredentialRequest request = new GetCredentialRequest(options);
            CancellationSignal signal = cancelSignal;
            com.google.android.recaptcha.internal.GoogleCredentialCallback credentialCallback =
                    new com.google.android.recaptcha.internal.GoogleCredentialCallback();
            credentialCallback.helper = this;
            credentialCallback.requestId = expectedRequestId;
            credentialCallback.callback = authCallback;
            credentialCallback.executor = executor;
            // Without a provider, the callback receives a configuration error instead of an
            // exception being thrown.
            CredentialManager.create(activity).getCredentialAsync(activity, request, signal, executor, credentialCallback);
        } catch (RuntimeException ignored) {
            if (isCurrentRequest(expectedRequestId)) {
                callback.onError("Google входът не е потвърден. Провери Google Play услугите и настройката на приложението.");
            }
        }
    }

    public static void firebaseSignIn(GoogleSignInHelper helper, String idToken, int currentRequestId,
                                      ActivityExecutor executor, AuthCallback callback) {
        // Use the first named Firebase app whose auth instance is not already in use
        int idx = 0;
        // Probes dabg_google_login, then dabg_google_login_1, _2 and so on, taking the first whose
        // FirebaseAuth is not in activeAuths, so concurrent sign-ins use separate auth instances.
        while (true) {
            String instanceName = idx == 0 ? "dabg_google_login" : "dabg_google_login_" + idx;
            FirebaseApp app;
            try {
                app = FirebaseApp.getInstance(instanceName);
            } catch (IllegalStateException missing) {
                AuthTestActivity activity = helper.activity;
                Context context = activity.getApplicationContext();
                FirebaseApp defaults = FirebaseApp.getInstance();
                app = FirebaseApp.initializeApp(context, defaults.getOptions(), instanceName);
            }

            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(app);
            HashSet set = GoogleSignInHelper.activeAuths;
            // HashSet.add returns false for an instance already reserved, which moves the loop on
            // to the next index.
            if (set.add(firebaseAuth)) {
                try {
                    // Signing out first clears any user left on this reused instance before the
                    // new credential is applied.
                    firebaseAuth.signOut();
                    AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                    Task task = firebaseAuth.signInWithCredential(credential);
                    // The success continuation and the completion listener both run on the UI
                    // executor and both receive the request id.
                    TaskCallback continuation = new TaskCallback(currentRequestId, helper);
                    Task continuedTask = task.onSuccessTask(executor, continuation);
                    AdsAuthCallback completeListener =
                            new AdsAuthCallback(helper, firebaseAuth, currentRequestId, callback);
                    continuedTask.addOnCompleteListener(executor, completeListener);
                    return;
                } catch (RuntimeException exception) {
                    // On a synchronous failure the instance is signed out and released from
                    // activeAuths before the exception reaches the caller.
                    try {
                        firebaseAuth.signOut();
                        throw exception;
                    } finally {
                        set.remove(firebaseAuth);
                    }
                }
            }
            idx++;
        }
    }

    public static void createCredential(Activity activity, String type, String googleId,
                                        Runnable fail) {
        try {
            // type is passed as the credential id and googleId as the password.
            CreatePasswordRequest request = new CreatePasswordRequest(type, googleId);
            ActivityExecutor executor = new ActivityExecutor(activity, 0);
            // DeletionIntentStore receives the asynchronous result along with fail; fail also runs
            // directly if starting the request throws.
            DeletionIntentStore callback = new DeletionIntentStore(fail);
            // Without a provider, the callback receives a configuration error.
            CredentialManager.create(activity).createCredentialAsync(activity, request, null, executor, callback);
        } catch (RuntimeException ignored) {
            fail.run();
        }
    }
}
