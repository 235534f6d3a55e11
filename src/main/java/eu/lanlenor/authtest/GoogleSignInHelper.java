package eu.lanlenor.authtest;

import android.app.Activity;
import android.content.Context;
import android.os.CancellationSignal;

import com.example.taxipro.SignInCompleteListener;
import com.example.taxipro.SignInContinuation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthCredential;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Starts Google credential requests. requestId lets callbacks from a superseded request be
 * recognised and dropped.
 */
public final class GoogleSignInHelper {
    public final AuthTestActivity activity;
    /**
     * Static, so it is shared by all helpers: holds the FirebaseAuth instances a sign-in has
     * claimed.
     */
    public static final HashSet activeAuths = new HashSet();
    public int requestId;
    public CancellationSignal cancelSignal;

    public GoogleSignInHelper(AuthTestActivity authTestActivity) {
        activity = authTestActivity;
    }

    /**
     * A result counts only if no newer request has started and the activity is neither finishing
     * nor destroyed.
     */
    public final boolean isCurrentRequest(int expectedRequestId) {
        return expectedRequestId == requestId && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final void requestGoogleCredential(AuthCallback authCallback) {
        AuthCallback callback = authCallback;
        AuthTestActivity activity = this.activity;
        // The resource is looked up by name at runtime. A missing one gives id 0 and is treated
        // like an empty client id.
        int id = activity.getResources().getIdentifier("default_web_client_id",
                "string", activity.getPackageName());
        String serverClientId = id == 0 ? "" : activity.getString(id);
        if (serverClientId.isEmpty()) {
            callback.onError("Входът с Google очаква настройката във Firebase и обновен google-services.json.");
            return;
        }
        // Incrementing before cancelling makes every late callback of the previous request stale.
        requestId++;
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        // Captured so this request's callbacks can be checked with isCurrentRequest.
        int expectedRequestId = requestId;
        cancelSignal = new CancellationSignal();
        ActivityExecutor executor = new ActivityExecutor(activity, 1);
        try {
            Q1.b_2 option = new Q1.b_2(serverClientId);
            ArrayList options = new ArrayList();
            options.add(option);
            P.o_2 request = new P.o_2(g3.i_2.g0(options));
            CancellationSignal signal = cancelSignal;
            com.google.android.recaptcha.internal.b_2 credentialCallback =
                    new com.google.android.recaptcha.internal.b_2();
            credentialCallback.d = this;
            credentialCallback.a = expectedRequestId;
            credentialCallback.b = authCallback;
            credentialCallback.c = executor;
            P.j_2 provider = u1.a_2.k(activity);
            // Without a provider, the callback receives a configuration error directly instead of
            // an exception being thrown.
            if (provider == null) {
                credentialCallback.a(new Q.e_2("androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION",
                        "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
                        0));
            } else {
                provider.onGetCredential(activity, request, signal, executor, credentialCallback);
            }
        } catch (RuntimeException ignored) {
            if (isCurrentRequest(expectedRequestId)) {
                callback.onError("Google входът не е потвърден. Провери Google Play услугите и настройката на приложението.");
            }
        }
    }

    /**
     * Index 0 uses the name "dabg_google_login". Higher indices build the name from the
     * "dabg_google_login_" prefix and the index.
     */
    public static void firebaseSignIn(GoogleSignInHelper helper, String idToken, int currentRequestId,
                                      ActivityExecutor executor, AuthCallback callback) {
        // Use the first named Firebase app whose auth instance is not already in use
        int idx = 0;
        while (true) {
            String instanceName = idx == 0 ? "dabg_google_login" : I0.D_2.j(idx, "dabg_google_login_");
            G2.f_2 app;
            try {
                app = G2.f_2.d(instanceName);
            } catch (IllegalStateException missing) {
                AuthTestActivity activity = helper.activity;
                Context context = activity.getApplicationContext();
                G2.f_2 defaults = G2.f_2.c();
                defaults.a();
                app = G2.f_2.g(defaults.c, context, instanceName);
            }

            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(app);
            HashSet set = GoogleSignInHelper.activeAuths;
            // add returns false if another sign-in already holds this instance; the loop then
            // moves to the next index. On success, nothing here removes the instance from
            // activeAuths.
            if (set.add(firebaseAuth)) {
                try {
                    firebaseAuth.c();
                    GoogleAuthCredential credential = new GoogleAuthCredential(idToken, null);
                    P1.p_2 task = firebaseAuth.b(credential);
                    SignInContinuation continuation = new SignInContinuation(currentRequestId, helper);
                    P1.p_2 continuedTask = new P1.p_2();
                    P1.l_2 continuationEntry = new P1.l_2(executor, continuation, continuedTask);
                    task.b.e(continuationEntry);
                    task.p();
                    SignInCompleteListener completeListener =
                            new SignInCompleteListener(helper, firebaseAuth, currentRequestId, callback);
                    P1.l_2 completeEntry = new P1.l_2(executor, completeListener);
                    continuedTask.b.e(completeEntry);
                    continuedTask.p();
                    return;
                } catch (RuntimeException exception) {
                    try {
                        firebaseAuth.c();
                        throw exception;
                    } finally {
                        set.remove(firebaseAuth);
                    }
                }
            }
            idx++;
        }
    }

    /**
     * fail runs if building or starting the request throws. With no provider, the callback
     * receives a configuration error instead.
     */
    public static void createCredential(Activity activity, String type, String googleId,
                                        Runnable fail) {
        try {
            P.f_2 request = new P.f_2(type, googleId);
            ActivityExecutor executor = new ActivityExecutor(activity, 0);
            DeletionIntentStore callback = new DeletionIntentStore(fail);
            P.j_2 provider = u1.a_2.k(activity);
            if (provider == null) {
                Q.b_2 error = new Q.b_2("androidx.credentials.TYPE_CREATE_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION",
                        "createCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
                        0);
                callback.a(error);
            } else {
                provider.onCreateCredential(activity, request, null, executor, callback);
            }
        } catch (RuntimeException ignored) {
            fail.run();
        }
    }
}
