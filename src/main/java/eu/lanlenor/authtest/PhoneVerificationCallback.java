/*
 * Receives Firebase phone verification events for PasswordRecoveryActivity and acts only while its
 * slot is the current session, no automatic sign-in is running and no new password is set. A
 * timeout or a sent code stores the verificationId, saves state and clears the busy state. An
 * automatic credential instead signs in and hands the outcome to RecoveryResultListener. A failure
 * shows an error built from the exception class, the Firebase error code and the first known error
 * token found in the cause chain.
 */
package eu.lanlenor.authtest;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

public final class PhoneVerificationCallback extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {
    public final PasswordRecoveryActivity activity;
    public final int slot;

    public PhoneVerificationCallback(PasswordRecoveryActivity recoveryActivity, int sessionSlot) {
        this.activity = recoveryActivity;
        this.slot = sessionSlot;
    }

    @Override
    public void onCodeAutoRetrievalTimeOut(String verificationId) {
        if (activity.isCurrentSession(slot) && !activity.autoVerifying && activity.newPassword == null) {
            activity.canAutoRetry = false;
            activity.verificationId = verificationId;
            activity.saveState();
            activity.setBusy(false);
        }
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken ignoredToken) {
        if (activity.isCurrentSession(slot) && !activity.autoVerifying && activity.newPassword == null) {
            activity.canAutoRetry = false;
            activity.verificationId = verificationId;
            activity.saveState();
            activity.setBusy(false);
            activity.formView.showError("Въведете получения SMS код. Ако няма профил с този номер, SMS няма да бъде изпратен.", false);
        }
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential credential) {
        PasswordRecoveryActivity recoveryActivity = activity;
        int i2 = this.slot;
        if (recoveryActivity.isCurrentSession(i2) && !activity.autoVerifying && activity.newPassword == null) {
            activity.canAutoRetry = false;
            // autoVerifying is set before sign-in starts, so later callbacks on this object are
            // ignored while it runs.
            activity.autoVerifying = true;
            activity.setBusy(true);
            activity.auth.signInWithCredential(credential).addOnCompleteListener(new RecoveryResultListener(activity, i2, 1));
        }
    }

    @Override
    public void onVerificationFailed(final FirebaseException detail) {
        int i2 = this.slot;
        final PasswordRecoveryActivity activity = this.activity;
        if (!activity.isCurrentSession(i2)) return;
        if (activity.autoVerifying || activity.newPassword != null) return;
        activity.canAutoRetry = false;
        StringBuilder builder = new StringBuilder("SMS заявката не е потвърдена от Google. ");
        String errorCode = detail instanceof FirebaseAuthException ? ((FirebaseAuthException) detail).getErrorCode() : null;
        String exceptionName = detail.getClass().getSimpleName();
        // A simple name that is not an identifier of at most 80 characters is replaced by
        // "Exception".
        if (!exceptionName.matches("[A-Za-z_$][A-Za-z0-9_$]{0,79}")) exceptionName = "Exception";
        StringBuilder trail = new StringBuilder("verifyPhoneNumber · ").append(exceptionName);
        // The Firebase code is appended only if it is ERROR_ followed by 2 to 70 capitals or
        // underscores.
        if (errorCode != null && errorCode.matches("ERROR_[A-Z_]{2,70}")) {
            trail.append(" · ").append(errorCode);
        }
        String reason = "UNKNOWN_REASON";
        // Walk the exception cause chain (up to 8 levels) for a known error token
        // that stands as a whole word in a message.
        Throwable cause = detail;
        for (int i3 = 0; cause != null && i3 < 8; i3++, cause = cause.getCause()) {
            String msg = cause.getMessage();
            if (msg != null) {
                String[] tokens = AuthStrings.errorCodes;
                // The loop reads the first 26 entries of AuthStrings.errorCodes, so that array
                // needs at least that many.
                for (int t = 0; t < 26; t++) {
                    String token = tokens[t];
                    int idx = msg.indexOf(token);
                    while (idx >= 0) {
                        int end = idx + token.length();
                        // Whole-word test: neither neighbour may be a letter, digit or underscore,
                        // so token X matches in "code: X." but not in "AX" or "X_1", and a miss
                        // resumes the search one character later. The first hit, by cause depth
                        // and then token order, ends the method.
                        if ((idx == 0 || !(Character.isLetterOrDigit(msg.charAt(idx - 1)) || msg.charAt(idx - 1) == '_'))
                                && (end == msg.length() || !(Character.isLetterOrDigit(msg.charAt(end)) || msg.charAt(end) == '_'))) {
                            reason = trail.append(" · ").append(token).toString();
                            activity.showError(builder.append(reason).toString()); return;
                        }
                        idx = msg.indexOf(token, idx + 1);
                    }
                }
            }
        }
        // With no token at any depth, the trail ends in UNKNOWN_REASON.
        reason = trail.append(" · ").append(reason).toString();
        activity.showError(builder.append(reason).toString());
    }
}
