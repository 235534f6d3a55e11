/*
 * Runs an Android sign-up form as a sequence of Step screens, and a phone-change variant of it for
 * an already signed-in user. The form's position and chosen phone live in flow. onCreate checks
 * the stored session, restores a JSON draft from the "registration_draft" preferences and shows
 * the current step, after which next() and onBack() move between steps and save the draft. On step
 * 8, next() builds a JSON request, persists it through RequestSession.saveSubmission and hands it
 * to a BackgroundJob on a single-thread executor, with busy blocking further input. onDestroy
 * increments requestToken so that isCurrentRequest rejects results from jobs started earlier.
 */
package eu.lanlenor.authtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import androidx.appcompat.widget.RegistrationFlowState;

import com.example.taxipro.BackgroundJob;

/**
 * Implements StepCallbacks and passes itself twice to the RegistrationView it builds in onCreate.
 */
public final class SmsRegistrationActivity extends Activity implements StepCallbacks {
    /**
     * Index of the phone-entry step; showCurrentStep maps it through Step.values(), and next()
     * validates it against Step.PHONE.
     */
    public static final int INITIAL_STATE = 0;

    public final RegistrationFlowState flow;
    /**
     * Submission jobs run one at a time on this thread, and onDestroy stops it with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public RegistrationView registrationView;
    public AlertDialog passwordDialog;
    public AlertDialog infoDialog;
    public com.google.android.recaptcha.internal.v_2 recaptchaClient;
    public SharedPreferences draftPrefs;
    public AlertDialog readyDialog;
    public String registeredPhone;
    public String captchaToken;
    /**
     * Session user read in onCreate; phone-change mode needs it to be non-null and compares its
     * phone and token.
     */
    public com.google.android.gms.internal.firebase_auth_api.StoredSession registeredUser; public boolean registrationCompleted;
    public boolean initializing;
    public boolean verifying;
    public boolean phoneChange;
    /**
     * requestToken is volatile because BackgroundJob gets a snapshot of it and isCurrentRequest
     * compares that snapshot against the current value.
     */
    public volatile int requestToken; public boolean busy;
    /**
     * elapsedRealtime deadline set when the DISCLAIMER step is shown; until then next() on step 8
     * does nothing.
     */
    public long disclaimerUntil;

    public SmsRegistrationActivity() {
        RegistrationFlowState initialFlow = new RegistrationFlowState();
        initialFlow.step = INITIAL_STATE;
        flow = initialFlow;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        phoneChange = getIntent().getBooleanExtra("phone_change", false);
        SessionStore store = new SessionStore(this);
        app.loader.TaskHolder session = store.readSession();
        registeredUser = (com.google.android.gms.internal.firebase_auth_api.StoredSession) session.target;
        // Changing the phone needs a signed-in user, so without a stored session the activity just
        // closes.
        if (phoneChange && registeredUser == null) { finish(); return; }
        // If a recreated activity had already finished registering, it goes to AuthTestActivity
        // with the saved phone and CLEAR_TOP instead of rebuilding the form.
        if (!phoneChange && savedInstanceState != null && savedInstanceState.getBoolean("registration_completed", false)) {
            startActivity(new Intent(this, AuthTestActivity.class)
                    .putExtra("phone", savedInstanceState.getString("registered_phone", ""))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }
        getSharedPreferences("phone_change_draft", MODE_PRIVATE).edit().clear().apply();
        draftPrefs = getSharedPreferences("registration_draft", MODE_PRIVATE);
        // Stays true until setup is done, which onDone checks before acting.
        initializing = true;
        registrationView = new RegistrationView(this, this);
        setContentView(registrationView);
        if (!phoneChange) try {
            SharedPreferences stalePrefs = draftPrefs;
            // A request id without a pending submission means the draft is stale
            synchronized (RequestSession.class) {
                if (stalePrefs.contains("request_id") && !stalePrefs.contains("pending_submission_phone")) {
                    stalePrefs.edit().clear().apply();
                }
            }
            // A missing draft parses as an empty object, and submission_draft falls back to the
            // draft text, so the plate is read from the draft when no separate submission was
            // stored.
            JSONObject draft = new JSONObject(draftPrefs.getString("draft", "{}"));
            JSONObject submission = new JSONObject(draftPrefs.getString("submission_draft", draft.toString()));
            SharedPreferences submissionPrefs = draftPrefs;
            String submissionPlate = submission.optString("car_plate", "");
            synchronized (RequestSession.class) {
                // submission_plate is written only once, while a submission is pending and no
                // plate has been recorded.
                if (submissionPrefs.contains("pending_submission_phone") && !submissionPrefs.contains("submission_plate")) {
                    submissionPrefs.edit().putString("submission_plate", submissionPlate).apply();
                }
            }
            registrationView.restoreFromJson(draft);
        } catch (Exception storedError) {
            // corrupted registration_draft — ignore and continue with empty form
        }
        // Form input kept across a configuration change is restored only if it was saved under the
        // current session token.
        if (phoneChange && getLastNonConfigurationInstance() instanceof TokenResponse) {
            TokenResponse retained = (TokenResponse) getLastNonConfigurationInstance();
            String savedToken = retained.token;
            if (registeredUser.token.equals(savedToken)) {
                registrationView.restoreFromJson(retained.body);
            }
        }
        // With no pending submission, the role selection starts at index 1.
        if (!phoneChange && !draftPrefs.contains("pending_submission_phone")) {
            registrationView.roleIndex = 1;
            registrationView.updateRoleSelection();
        }
        registrationView.resetForm();
        registrationView.setPhoneNotice("Използвайте свой телефонен номер. При забравена парола ще получите SMS за възстановяване на този номер.");
        initializing = false;
        showCurrentStep();
        // A pending submission is resumed by a task queued on the view, which runs after onCreate
        // returns.
        if (!phoneChange && draftPrefs.contains("pending_submission_phone")) {
            registrationView.post(new SmsUiTask(this, INITIAL_STATE + 1));
        }
    }

    @Override public final void onRequestCode() { }

    @Override public final void next() {
        // Input is ignored while a submission is running or after registration has finished.
        if (busy || registrationCompleted) return;
        if (flow.step == INITIAL_STATE) {
            String phoneError = registrationView.validationError(Step.PHONE);
            if (phoneError != null) { registrationView.showError(phoneError, true); return; }
            if (!phoneChange) {
                String chosenPhone = registrationView.phoneNumber();
                // The entered number must already be in normalized form; otherwise the
                // IllegalArgumentException propagates out of next().
                if (!chosenPhone.equals(Strings.normalizePhone(chosenPhone))) {
                    throw new IllegalArgumentException("Invalid canonical phone");
                }
                flow.phone = chosenPhone;
                flow.phoneChosen = true;
                // Jumps from the phone step straight to step 2; onBack mirrors this skip.
                flow.step = 2;
                showCurrentStep();
            } else if (registeredUser.phone.equals(registrationView.phoneNumber())) {
                registrationView.showError("Въведи различен от текущия телефон.", true);
            } else if (passwordDialog == null) {
                String newPhone = registrationView.phoneNumber();
                boolean superAdmin = getIntent().getBooleanExtra("super_admin", false);
                PasswordFieldView passwordView = new PasswordFieldView(this, localize("Текуща парола"));
                passwordDialog = new AlertDialog.Builder(this)
                        .setTitle(localize("СМЯНА НА ТЕЛЕФОН")).setMessage(localize("Новият телефон става активен веднага след запазване."))
                        .setView(passwordView).setPositiveButton(localize("ЗАПАМЕТИ"), null)
                        .setNegativeButton(localize("ОТКАЗ"), null).create();
                passwordDialog.setOnDismissListener(new DismissListener(this, passwordView));
                passwordDialog.setOnShowListener(new DialogShowListener(this, passwordView, newPhone));
                passwordDialog.show();
            }
            return;
        }
        // Every step after the phone step is checked with the view's own step validation before
        // any move.
        String error = registrationView.validationError(registrationView.getStep());
        if (error != null) { registrationView.showError(error, true); return; }
        if (flow.step == 8) {
            // Taps before the 5-second disclaimer window ends, or without a chosen phone, are
            // dropped silently.
            if (SystemClock.elapsedRealtime() < disclaimerUntil || !flow.phoneChosen) return;
            // The review step checks the earlier steps again in this order and shows only the
            // first error it finds.
            Step[] reviewSteps = {Step.REGION, Step.NAMES, Step.PASSWORD, Step.CAR, Step.REMINDERS};
            for (Step reviewStep : reviewSteps) {
                String reviewError = registrationView.validationError(reviewStep);
                if (reviewError != null) { registrationView.showError(reviewError, true); return; }
            }
            JSONObject body = registrationView.toJson();
            String phone = (String) flow.phone;
            JSONObject registrationBody;
            RequestSession requestId;
            try {
                JSONObject request = new JSONObject()
                        .put("phone", phone).put("f_name", registrationView.firstNameField.getText().toString().trim())
                        .put("l_name", registrationView.lastNameField.getText().toString().trim())
                        .put("nickname", registrationView.nicknameField.getText().toString().trim())
                        .put("state", registrationView.stateIndex == 0 ? "" : ReminderManager.regionNames[registrationView.stateIndex])
                        .put("city", registrationView.cityName())
                        .put("password", registrationView.passwordField.getText().toString())
                        .put("car_make", registrationView.carMakeField.getText().toString().trim())
                        .put("car_plate", registrationView.plateField.getText().toString().trim())
                        .put("driving_role", RegistrationView.ROLES[registrationView.roleIndex])
                        .put("reminders", body.getJSONObject("reminders"));
                // The submission is persisted before the background job starts. The plate sent to
                // the server is replaced by requestId.data.
                requestId = RequestSession.saveSubmission(draftPrefs, phone, request.getString("car_plate"), body.toString());
                request.put("car_plate", requestId.data);
                registrationBody = request;
            } catch (Exception exception) { showError(exception); return; }
            // busy is set only after the submission has been persisted, so a failure above leaves
            // the form usable.
            busy = true;
            registrationView.codeSent = true;
            registrationView.codeVerified = false;
            registrationView.updateEnabledState();
            registrationView.showError("Проверявам заявката и създавам профила…", false);
            // The job receives the current requestToken; if onDestroy has since incremented it,
            // isCurrentRequest returns false for this job's token.
            executor.execute(new BackgroundJob(this, registrationBody, requestId, requestToken, phone, body, 2));
        } else {
            saveDraft();
            // Without a chosen phone the draft is still saved, but the step does not advance.
            if (!flow.phoneChosen) return;
            flow.step = flow.step + 1;
            showCurrentStep();
        }
    }

    @Override public final void onRetry() { }

    @Override public final void onInputChanged() { }

    @Override public final void onBack() {
        if (busy) return;
        // After registration, back goes to the captcha check instead of moving between steps.
        if (registrationCompleted) { verifyCaptcha(); return; }
        saveDraft();
        // Back on the first step saves the draft and closes the activity.
        if (flow.step == 0) { finish(); return; }
        // With a chosen phone, step 1 is skipped, so going back from step 2 returns to the phone step
        boolean returnToPhone = flow.phoneChosen && flow.step == 2;
        flow.step = returnToPhone ? INITIAL_STATE : flow.step - 1;
        showCurrentStep();
    }
    @Override public final void onDone() { if (!initializing && registrationView != null) { int step = flow.step; } }
    /**
     * In phone-change mode the activity closes if the stored session no longer has the token it
     * had at creation.
     */
    @Override public final void onStart() { super.onStart(); if (!phoneChange || registrationCompleted || registeredUser == null) return; if (!matchesUser(registeredUser)) finish(); }
    /**
     * Saves the draft and dismisses every dialog, so none stays open while the activity is not
     * visible.
     */
    @Override public final void onStop() { saveDraft(); if (registrationView != null) registrationView.dismissDialog(); if (passwordDialog != null) passwordDialog.dismiss(); if (infoDialog != null) infoDialog.dismiss(); super.onStop(); }
    /**
     * These two values are read in onCreate to send a recreated activity straight to login.
     */
    @Override public final void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); outState.putBoolean("registration_completed", registrationCompleted); if (registeredPhone != null) outState.putString("registered_phone", registeredPhone); }
    /**
     * Incrementing requestToken makes any job still running fail isCurrentRequest, and shutdownNow
     * interrupts the executor.
     */
    @Override public final void onDestroy() { requestToken++; captchaToken = null; if (readyDialog != null) readyDialog.dismiss(); executor.shutdownNow(); if (registrationView != null) registrationView.resetForm(); super.onDestroy(); }
    @Override public final Object onRetainNonConfigurationInstance() {
        // Form input is retained only in phone-change mode, where onCreate restores it after
        // checking the token.
        if (!phoneChange || registrationCompleted) return null;
        if (registeredUser == null || registrationView == null) return null;
        return new TokenResponse(registeredUser.token, registrationView.toJson());
    }
    @Override public final void onBackPressed() { onBack(); }

    public final void showCurrentStep() {
        // flow.step indexes Step.values() directly, so a step outside that range throws
        // ArrayIndexOutOfBoundsException.
        Step selectedStep = Step.values()[flow.step];
        // Showing DISCLAIMER at elapsedRealtime 100000 sets disclaimerUntil to 105000, and next()
        // on step 8 does nothing before then.
        if (selectedStep == Step.DISCLAIMER) disclaimerUntil = SystemClock.elapsedRealtime() + 5_000L;
        registrationView.setStep(selectedStep);
        registrationView.codeSent = busy;
        registrationView.codeVerified = false;
        registrationView.updateEnabledState();
    }

    public final void showError(Exception error) {
        busy = false;
        registrationView.codeSent = false;
        registrationView.codeVerified = false;
        registrationView.updateEnabledState();
        // A message-less exception shows a generic retry text instead of null.
        registrationView.showError(error.getMessage() == null ? "Няма потвърждение от сървъра. Опитай отново." : error.getMessage(), true);
    }

    public final boolean matchesUser(com.google.android.gms.internal.firebase_auth_api.StoredSession user) {
        com.google.android.gms.internal.firebase_auth_api.StoredSession current = (com.google.android.gms.internal.firebase_auth_api.StoredSession) new SessionStore(this).readSession().target;
        // A null user matches only when no session is stored; otherwise both sessions must have
        // the same token.
        return user == null ? current == null : current != null && user.token.equals(current.token);
    }

    /**
     * For example, a job started with token 3 gets false once onDestroy has incremented
     * requestToken to 4, or whenever the activity is finishing.
     */
    public final boolean isCurrentRequest(int registrationId) { return !isFinishing() && !isDestroyed() && registrationId == requestToken; }

    public final String localize(String text) {
        // Uses the language chosen in registrationView, so it works only after the view has been
        // created.
        return Strings.lookupTranslation(Strings.getLanguageIndex(AuthStrings.LANG_CODES[registrationView.languageIndex]), text);
    }

    public final void showReadyDialog(String completionMessage) {
        // Not shown once the captcha check has started or the activity is closing, and any earlier
        // dialog is dismissed first.
        if (verifying || isFinishing() || isDestroyed()) return;
        if (readyDialog != null) readyDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(localize("РЕГИСТРАЦИЯТА Е ГОТОВА"))
                .setMessage(localize(completionMessage == null ? "Регистрацията е готова. Продължи към входа." : completionMessage));
        // The dialog has only a negative button; cancelling it goes to CancelHandler instead.
        builder.setNegativeButton(localize("ПРОПУСНИ"), new ConfirmClickListener(this, INITIAL_STATE + 1));
        readyDialog = builder.create();
        readyDialog.setOnCancelListener(new CancelHandler(this));
        readyDialog.show();
    }

    public final void saveDraft() {
        // Drafts are not saved in phone-change mode, after completion, or before the view exists.
        if (phoneChange || registrationCompleted || registrationView == null) return;
        draftPrefs.edit().putString("draft", registrationView.toJson().toString()).apply();
    }

    public final void verifyCaptcha() {
        if (verifying) return;
        // verifying makes this a one-shot call, and the captcha token is cleared so it is used at
        // most once.
        verifying = true;
        String token = captchaToken;
        captchaToken = null;
        SmsUiTask success = new SmsUiTask(this, INITIAL_STATE);
        com.google.android.recaptcha.internal.v_2 client = recaptchaClient;
        if (client != null) {
            SessionStore localStore = new SessionStore(this);
            com.google.android.gms.internal.firebase_auth_api.StoredSession signedInUser = (com.google.android.gms.internal.firebase_auth_api.StoredSession) localStore.readSession().target;
            // A credential is created only when the client's j value equals the signed-in session
            // token and a captcha token was present.
            boolean clientMatches = signedInUser != null && ((String) client.j).equals(signedInUser.token);
            if (clientMatches && token != null) { GoogleSignInHelper.createCredential(this, registeredPhone, token, success); return; }
        }
        // In every other case the SmsUiTask for INITIAL_STATE runs at once on the calling thread.
        success.run(); }

}
