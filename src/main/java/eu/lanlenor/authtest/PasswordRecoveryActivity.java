/*
 * Runs a forgotten-password flow in three steps shown by a RegistrationView: enter the phone,
 * confirm an SMS code through Firebase phone auth, then set a new password. Background work runs
 * through PasswordRecoveryTask on a single-thread executor, and Firebase results come back through
 * PhoneVerificationCallback and RecoveryResultListener. Each of these is tagged with the sessionId
 * it started under, and isCurrentSession reports whether that number is still current. A pending
 * request is saved in shared preferences, so returning within ten minutes with the same phone and
 * client id resumes at the code step. setBusy copies the activity's flags into the view to refresh
 * which controls are enabled.
 */
package eu.lanlenor.authtest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.internal.Preconditions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordRecoveryActivity extends Activity implements StepCallbacks {

    /**
     * Runs PasswordRecoveryTask jobs one at a time off the main thread; it is shut down in
     * onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public boolean busy;

    public RegistrationView formView;

    public FirebaseAuth auth;

    public SharedPreferences prefs;

    /**
     * Incremented when the user backs out of a request and on destroy, so work tagged with an
     * older value no longer matches; volatile, so a read on any thread sees the latest increment.
     */
    public volatile int sessionId;

    /**
     * started is true between onStart and onStop. canAutoRetry marks a restored request that may
     * request an SMS again, and autoVerifying marks a verification in progress.
     */
    public boolean started, canAutoRetry, autoVerifying;

    /**
     * elapsedSentAt is on the SystemClock.elapsedRealtime clock and wallSentAt on the wall clock;
     * restoreState checks the age of both.
     */
    public long elapsedSentAt, wallSentAt;

    /**
     * newPassword is passed to PasswordRecoveryTask as the reset token, and setBusy treats a
     * non-null value as a verified code.
     */
    public String phone, requestId, owner, verificationId, newPassword;

    @Override

    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.BLACK);

        getWindow().setNavigationBarColor(Color.BLACK);

        auth = FirebaseAuth.getInstance();

        prefs = getSharedPreferences("password_recovery_progress", MODE_PRIVATE);

        // The view gets this activity both as its context and as its StepCallbacks.
        setContentView(formView = new RegistrationView(this, this));

        String prefillPhone = getIntent().getStringExtra("phone");

        if (prefillPhone != null) formView.phoneField.setText(prefillPhone);

        // A phone saved in the instance state wins. Otherwise the prefilled phone is normalized,
        // and a malformed one leaves recovered null, so nothing is restored.
        String recovered = savedInstanceState == null

            ? null

            : savedInstanceState.getString("recovery_phone");

        if (recovered == null && prefillPhone != null) {

            try {

                recovered = AuthStrings.normalizePhoneOrDefault(prefillPhone);

            } catch (IllegalArgumentException ignored) {

            }

        }

        boolean restored = restoreState(recovered);

        if (!restored) {

            // With no request to resume, a signed-in user whose number is not "+" plus the stored
            // phone is signed out before the phone step is shown.
            FirebaseUser user = auth.getCurrentUser();

            if (user != null && !("+" + prefs.getString("phone", "")).equals(user.getPhoneNumber())) {

                auth.signOut();

            }

            formView.setPhoneNotice(

                "ЗАБРАВЕНА ПАРОЛА\n" +

                    "Въведете текущия телефон на профила. "

                    + "Ще получите SMS код, след който ще изберете нова парола.");

        }

    }

    @Override

    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The phone is saved only while a request is pending, because restoreState matches against
        // it.
        if (requestId != null && phone != null) outState.putString("recovery_phone", phone);

    }

    @Override

    public final void onStart() {

        super.onStart();

        started = true;

        // Resumes an auto-retry restored before the activity was started. Within 60 s of the send
        // it restarts verification (e.g. after 45 s); after that it stops waiting and leaves code
        // entry available.
        if (formView != null && canAutoRetry && !autoVerifying && requestId != null) {

            long waitedMillis = SystemClock.elapsedRealtime() - elapsedSentAt;

            if (waitedMillis < 60000L) {

                startPhoneVerification(sessionId);

            } else {

                canAutoRetry = false;

                setBusy(false);

                formView.showError(

                    "Изчакването приключи. Ако имаш код, въведи го; " + "не се заявява автоматично нов SMS.",

                    false);

            }

        }

    }

    @Override

    public final void onStop() {

        started = false;

        // Closes any dialog the form is showing before the activity leaves the screen.
        if (formView != null) formView.dismissDialog();

        super.onStop();

    }

    @Override

    public final void onDestroy() {

        // The counter goes up first, so results still in flight fail isCurrentSession. The user is
        // signed out only when the activity is finishing, not when it is recreated.
        sessionId++;

        executor.shutdownNow();

        if (auth != null && isFinishing()) auth.signOut();

        if (formView != null) formView.resetForm();

        super.onDestroy();

    }

    @Override

    public final void onBackPressed() {

        onBack();

    }

    @Override

    public final void onRequestCode() {

        // A new SMS can be requested only on the code step, before a reset token exists, and only
        // after the consent box is ticked.
        if (busy || formView.getStep() != Step.CODE || newPassword != null) return;

        if (!formView.consentCheck.isChecked()) {

            showError("Потвърди заявката за SMS и обработването на номера от Google.");

            return;

        }

        setBusy(true);

        formView.showError("Проверявам дали е разрешен нов SMS…", false);

        // Session, phone and client id are captured here and passed to the background task with
        // the request.
        int session = sessionId;

        String requestPhone = phone;

        String clientId = getClientId();

        executor.execute(new PasswordRecoveryTask(this, requestPhone, session, clientId));

    }

    @Override

    public final void onBack() {

        // On the phone step, back closes the screen. Elsewhere it drops the whole request: new
        // session, saved state cleared, user signed out and fields reset.
        if (busy) return;

        if (formView.getStep() == Step.PHONE) {

            finish();

            return;

        }

        sessionId++;

        clearSavedRequest();

        auth.signOut();

        requestId = verificationId = newPassword = null;

        phone = null;

        formView.resetForm();

        formView.setStep(Step.PHONE);

        setBusy(false);

    }

    @Override

    public final void onRetry() {

        if (busy || formView.getStep() != Step.CODE) return;

        FirebaseUser user = auth.getCurrentUser();

        // When getCurrentUser() already holds a user with this number, the listener runs for that user and
        // no code is checked.
        if (user != null && ("+" + phone).equals(user.getPhoneNumber())) {

            // Kind 0 refreshes the signed-in user's ID token instead of checking a code.
            autoVerifying = true;

            setBusy(true);

            int session = sessionId;

            user.getIdToken(true).addOnCompleteListener(new RecoveryResultListener(this, session, 0));

            return;

        }

        if (verificationId == null) return;

        String code = formView.codeField.getText().toString();

        // Only exactly six ASCII digits are accepted; "12345" or "12a456" are rejected before
        // anything reaches Firebase.
        if (!code.matches("[0-9]{6}")) {

            showError("Въведи 6-цифрения SMS код.");

            return;

        }

        String storedVerificationId = verificationId;

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(storedVerificationId, code);

        int session = sessionId;

        autoVerifying = true;

        setBusy(true);

        // Kind 1 signs in with the code credential; busy stays set until the listener reports
        // back.
        auth.signInWithCredential(credential).addOnCompleteListener(new RecoveryResultListener(this, session, 1));

    }

    @Override

    public final void next() {

        if (busy) return;

        // On the phone step the normalized number is stored and a saved request for it is resumed.
        // If none matches, the form moves to the code step and waits for the send-code button.
        if (formView.getStep() == Step.PHONE) {

            String error = formView.validationError(Step.PHONE);

            if (error != null) {

                showError(error);

                return;

            }

            phone = formView.phoneNumber();

            if (!restoreState(phone)) {

                formView.setStep(Step.CODE);

                formView.showError("Натиснете ИЗПРАТИ КОД, за да заявите SMS за възстановяване на паролата.", false);

                setBusy(false);

            }

        } else if (formView.getStep() == Step.PASSWORD) {

            String error = formView.validationError(Step.PASSWORD);

            if (error != null) {

                showError(error);

                return;

            }

            // On the password step the reset token and new password go to a kind 2 task on the
            // executor.
            String password = formView.passwordField.getText().toString();

            String resetToken = newPassword;

            int session = sessionId;

            setBusy(true);

            executor.execute(new PasswordRecoveryTask(this, resetToken, password, session, 2));

        }

    }

    @Override

    public final void onDone() {

    }

    /**
     * A result counts only if the activity is still alive and no back or destroy has bumped the
     * session since it started.
     */
    public final boolean isCurrentSession(int session) {

        return !isFinishing() && !isDestroyed() && session == sessionId;

    }

    public final void showError(String message) {

        // Any error ends auto-verification and unlocks the form.
        autoVerifying = false;

        setBusy(false);

        formView.showError(message, true);

    }

    public final void setBusy(boolean state) {

        busy = state;

        // Proof retry is offered whenever a Firebase user is signed in. codeSent follows
        // verificationId and codeVerified follows the reset token.
        formView.setProofRetryAvailable(auth.getCurrentUser() != null);

        RegistrationView view = formView;

        boolean codeSent = verificationId != null;

        boolean resetReady = newPassword != null;

        view.busy = state;

        view.codeSent = codeSent;

        view.codeVerified = resetReady;

        view.updateEnabledState();

    }

    // Sets the SMS language, then starts phone verification with a 60-second auto-retrieval timeout.
    public final void startPhoneVerification(int session) {

        FirebaseAuth languageAuth = auth;

        String languageCode = AuthStrings.LANG_CODES[formView.languageIndex];

        Preconditions.checkNotEmpty(languageCode);

        languageAuth.setLanguageCode(languageCode);

        FirebaseAuth verifyAuth = auth;

        Preconditions.checkNotNull(verifyAuth);

        String phoneNumber = "+" + phone;

        TimeUnit unit = TimeUnit.SECONDS;

        long timeout = unit.convert(60L, unit);

        Long timeoutSeconds = timeout;

        PhoneVerificationCallback callback = new PhoneVerificationCallback(this, session);

        if (timeout < 0L || timeout > 120L) {

            throw new IllegalArgumentException("We only support 0-120 seconds for sms-auto-retrieval timeout");

        }

        Preconditions.checkNotEmpty(phoneNumber,

            "The given phoneNumber is empty. Please set a non-empty phone number with #setPhoneNumber()");

        PhoneAuthOptions request = PhoneAuthOptions.newBuilder(verifyAuth).setPhoneNumber(phoneNumber)

            .setTimeout(timeoutSeconds, unit).setCallbacks(callback).setActivity(this).build();

        try {

            PhoneAuthProvider.verifyPhoneNumber(request);

        } catch (RuntimeException exception) {

            // A synchronous failure of verifyPhoneNumber turns auto-retry off and shows the error
            // instead of crashing.
            canAutoRetry = false;

            showError("Заявката към Google не може да започне.");

        }

    }

    public final void clearSavedRequest() {

        // Clears the preferences only if they hold this activity's request, so state saved for
        // another request is kept.
        if (requestId != null && requestId.equals(prefs.getString("request", ""))) prefs.edit().clear().apply();

    }

    /**
     * Returns the phone field of the session read by SessionStore, or an empty string when none is
     * stored; restoreState requires it to equal the saved owner.
     */
    public final String getClientId() {

        com.google.android.gms.internal.firebase_auth_api.StoredSession token =

            (com.google.android.gms.internal.firebase_auth_api.StoredSession) new SessionStore(this).readSession().target;

        if (token == null) return "";

        return token.phone;

    }

    public final void saveState() {

        // Writes every key that restoreState reads back in one commit, with both send timestamps.
        prefs.edit().putString("phone", phone).putString("request", requestId).putString("verification", verificationId).putString("owner", owner).putString("country", AuthStrings.COUNTRY_CODES[formView.countryIndex]).putString("language", AuthStrings.LANG_CODES[formView.languageIndex]).putLong("elapsed", elapsedSentAt).putLong("wall", wallSentAt).apply();

    }

    /**
     * Returns true when a saved request for candidatePhone is resumed at the code step. Both
     * timestamps must exist and be between 0 and 10 minutes old, the owner must match the client
     * id, and the request must be 64 lowercase hex characters. After a reboot elapsedRealtime
     * starts again from zero, so elapsedAge is negative and the saved state is dropped.
     */
    public final boolean restoreState(String candidatePhone) {

        String savedRequest = prefs.getString("request", "");

        if (savedRequest.isEmpty()) return false;

        String savedPhone = prefs.getString("phone", "");

        String savedCountry = prefs.getString("country", "");

        long elapsedSent = prefs.getLong("elapsed", -1L);

        long wallSent = prefs.getLong("wall", -1L);

        long elapsedAge = SystemClock.elapsedRealtime() - elapsedSent;

        long wallAge = System.currentTimeMillis() - wallSent;

        boolean valid = elapsedSent >= 0L

            && wallSent >= 0L

            && elapsedAge >= 0L

            && elapsedAge < 10L * 60L * 1000L

            && wallAge >= 0L

            && wallAge < 10L * 60L * 1000L

            && getClientId().equals(prefs.getString("owner", null))

            && savedRequest.matches("[a-f0-9]{64}");

        if (valid) {

            try {

                // The saved phone must come back unchanged after normalization with its saved
                // country; otherwise the state is treated as invalid.
                String normalized = AuthStrings.toInternationalPhone(("+" + savedPhone), savedCountry);

                valid = savedPhone.equals(normalized);

            } catch (IllegalArgumentException ignored) {

                valid = false;

            }

        }

        if (!valid) {

            // Invalid state is wiped entirely, so it is never checked again.
            prefs.edit().clear().apply();

            return false;

        }

        // A valid request for a different phone stays saved; only this lookup fails.
        if (!savedPhone.equals(candidatePhone)) return false;

        phone = savedPhone;

        requestId = savedRequest;

        owner = prefs.getString("owner", "");

        elapsedSentAt = elapsedSent;

        wallSentAt = wallSent;

        verificationId = prefs.getString("verification", null);

        try {

            formView.restoreFromJson(new JSONObject()

                .put("country_iso", savedCountry)

                .put("phone", ("+" + phone))

                .put("language_code",

                    prefs.getString("language", AuthStrings.LANG_CODES[formView.languageIndex])));

        } catch (JSONException exception) {

            throw new IllegalStateException(exception);

        }

        formView.setStep(Step.CODE);

        // Sign out a user whose phone number differs from the restored one.

        FirebaseUser pendingUser = auth.getCurrentUser();

        if (pendingUser != null && !("+" + phone).equals(pendingUser.getPhoneNumber())) {

            auth.signOut();

            pendingUser = null;

        }

        // Verification restarts on its own only within a minute of the saved request.

        canAutoRetry = verificationId == null && pendingUser == null && elapsedAge < 60000L;

        // Controls stay locked while a new SMS may be requested automatically.
        setBusy(canAutoRetry);

        // A matching signed-in user skips the SMS and refreshes its token, like the first path of
        // onRetry.
        if (pendingUser != null) {

            autoVerifying = true;

            setBusy(true);

            int session = sessionId;

            pendingUser.getIdToken(true).addOnCompleteListener(new RecoveryResultListener(this, session, 0));

        } else if (started && canAutoRetry) {

            startPhoneVerification(sessionId);

        } else if (verificationId != null) {

            formView.showError("Въведете получения SMS код.", false);

        }

        return true;

    }

}
