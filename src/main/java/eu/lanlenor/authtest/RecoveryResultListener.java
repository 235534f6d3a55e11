/*
 * Handles two kinds of Firebase task completion for PasswordRecoveryActivity, chosen by mode. Any
 * non-zero mode checks that sign-in succeeded for the activity's phone, then asks for a fresh ID
 * token through a new listener in mode 0. Mode 0 hands that token to a PasswordRecoveryTask on the
 * activity's executor. Both paths drop results whose requestId is no longer the activity's current
 * session.
 */
package eu.lanlenor.authtest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.FirebaseUser;

public final class RecoveryResultListener implements OnCompleteListener {
    /**
     * 0 handles an ID-token result; any other value handles a sign-in result.
     */
    public final int mode;
    public final PasswordRecoveryActivity activity;
    public final int requestId;

    public RecoveryResultListener(PasswordRecoveryActivity activity, int requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void onComplete(Task authSession) {
        switch(this.mode) {
            case 0: {
                PasswordRecoveryActivity passwordRecoveryActivity = this.activity;
                int requestId = this.requestId;
                // Results from an older request are ignored, so a late callback cannot act on a
                // newer attempt.
                if(!passwordRecoveryActivity.isCurrentSession(requestId)) {
                    return;
                }
                // The task is queued only when it succeeded with a non-null token. Otherwise
                // an error is shown.
                if(authSession.isSuccessful() && authSession.getResult() != null && ((GetTokenResult) authSession.getResult()).getToken() != null) {
                    // The task receives the activity's current requestId field, this listener's
                    // requestId and the token, and runs in mode 3.
                    passwordRecoveryActivity.executor.execute(new PasswordRecoveryTask(passwordRecoveryActivity, passwordRecoveryActivity.requestId, ((GetTokenResult) authSession.getResult()).getToken(), requestId, 3));
                    return;
                }
                passwordRecoveryActivity.showError("\u041d\u044f\u043c\u0430 \u043f\u043e\u0442\u0432\u044a\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u043e\u0442 Google. \u041d\u0430\u0442\u0438\u0441\u043d\u0438 \u041f\u041e\u0422\u0412\u042a\u0420\u0414\u0418 \u041a\u041e\u0414\u0410 \u0437\u0430 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430.");
                return;
            }
            default: {
                PasswordRecoveryActivity passwordRecoveryActivity = this.activity;
                int requestId = this.requestId;
                if(!passwordRecoveryActivity.isCurrentSession(requestId)) {
                    return;
                }
                FirebaseUser user = passwordRecoveryActivity.auth.getCurrentUser();
                // The stored phone has no leading plus, so "123456789" must match a user number of
                // "+123456789". On a match the same request continues in mode 0. Otherwise
                // signOut() runs before the error is shown.
                if(authSession.isSuccessful() && user != null && ("+" + passwordRecoveryActivity.phone).equals(user.getPhoneNumber())) {
                    // getIdToken(true) forces a refresh instead of returning a cached token.
                    user.getIdToken(true).addOnCompleteListener(new RecoveryResultListener(passwordRecoveryActivity, requestId, 0));
                    return;
                }
                passwordRecoveryActivity.auth.signOut();
                passwordRecoveryActivity.showError("\u041a\u043e\u0434\u044a\u0442 \u0435 \u0433\u0440\u0435\u0448\u0435\u043d \u0438\u043b\u0438 \u0435 \u0438\u0437\u0442\u0435\u043a\u044a\u043b.");
            }
        }
    }
}
