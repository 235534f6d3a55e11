/*
 * Runs the account login screen and, once signed in, the account hub, all inside one FrameLayout
 * whose layers are shown or hidden by showScreen according to account, signedIn and currentScreen.
 * Each backend call is a RequestCall passed to runAsync, which runs it on the single-thread
 * loadTask and hands the RegistrationState or exception to applyResult on the UI thread. The
 * static sendRequest, validateResponse and loadDriverSession do the HTTP work off the UI thread
 * and share no state with the instance. onCreate must build the views and read the stored session
 * before posting the confirmation task, and busy keeps at most one request in flight.
 */
package eu.lanlenor.authtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.crypto.KeyTypeHandler;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen and account hub of the DABG account module. Without a session it shows the login
 * form (AuthScreenView); with a stored session it asks the server (whoami) before the menu opens.
 * Signed in, it shows the menu, the profile with its actions, the checks, and the car, reminders
 * and profile forms (RegistrationView). Every server call runs as a RequestCall on loadTask; its
 * RegistrationState is applied on the UI thread.
 */
public final class AuthTestActivity extends Activity {
    public static final int DEFAULT_INDEX = 0;

    /** Backend origin; paths are "/taxi_api/..." or "/healthz". */
    public static final String BASE_URL = com.example.taxipro.BackendConfig.ORIGIN;
    /**
     * Upper bound in bytes (32768) on a response body that sendRequest will buffer; a larger body
     * ends as the generic connection error.
     */
    public static final int MAX_RESPONSE_BYTES = 32 * 1024;

    /**
     * Non-null means a session exists, so showScreen hides the login form; it may not yet be
     * confirmed by the server (see signedIn).
     */
    public StoredSession account;
    public JSONObject profile;
    /**
     * busy is set only through updateUi and makes runAsync and most actions ignore new requests;
     * signedIn separates a confirmed session from one that only exists locally.
     */
    public boolean signedIn, busy, started, atMainMenu = true;
    /**
     * Drives currentForm and showScreen; openHostPage can change it before showScreen applies it.
     */
    public Screen currentScreen = Screen.MENU;
    /**
     * Follows the reminders_revision of the latest driver record; openReminders resets it from the
     * profile and applyResult keeps the old value when the key is missing.
     */
    public long reminderRevision;
    public EditText[] inputFields;
    /**
     * confirmDialog doubles as a guard: while it is non-null, showLogoutDialog and
     * showLanguageDialog open nothing.
     */
    public AlertDialog pendingDialog, confirmDialog, dialog;
    public AuthScreenView loginView;
    public AuthMenuViews menuPanels;
    public TextView statusText;
    public View profileCard;
    public RegistrationView carForm, remindersForm, profileForm;
    public EditText phoneField, passwordField;
    /**
     * One worker thread, so submitted calls run one after another in submission order; onDestroy
     * shuts it down.
     */
    public final ExecutorService loadTask = Executors.newSingleThreadExecutor();
    public GoogleSignInHelper googleHelper;
    public FrameLayout root;
    public ScrollView hubView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields below are filled before any view is shown, because showScreen and applyResult
        // read loginView, menuPanels, hubView and statusText without null checks.
        super.onCreate(savedInstanceState);
        googleHelper = new GoogleSignInHelper(this);
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        loginView = new AuthScreenView(this);
        phoneField = loginView.phoneField;
        passwordField = loginView.passwordField;
        // Each listener gets a numeric kind that selects its action; equal numbers on different
        // buttons run the same action.
        loginView.loginButton.setOnClickListener(new AuthTestActionListener(this, 6));
        loginView.googleButton.setOnClickListener(new AuthTestActionListener(this, 4));
        loginView.registerButton.setOnClickListener(new AuthTestActionListener(this, 7));
        loginView.forgotButton.setOnClickListener(new AuthTestActionListener(this, 8));
        loginView.exitButton.setOnClickListener(new AuthTestActionListener(this, 9));
        loginView.contactButton.setOnClickListener(new AuthTestActionListener(this, 11));
        // The login form is added first and the hub second, so when both were visible the hub
        // would lie on top; showScreen keeps only one visible.
        root.addView(loginView, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(16), dp(16), dp(16));
        // Both status views go through createTextView, so an empty text stays empty and later
        // texts are set through localizeErrorCode by the callers.
        statusText = createTextView(17, "");
        content.addView(statusText);
        profileCard = createTextView(18, "");
        content.addView(profileCard);
        // menuPanels must exist before wireMenu and before any showScreen call, which casts its
        // sections to LinearLayout.
        menuPanels = new AuthMenuViews(this, content);
        wireMenu();
        hubView = new ScrollView(this);
        hubView.setBackgroundColor(Color.BLACK);
        // MATCH_PARENT width with WRAP_CONTENT height lets the column grow past the screen and
        // scroll.
        hubView.addView(content, new FrameLayout.LayoutParams(-1, -2));
        root.addView(hubView, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);

        // A stored session still needs the server's confirmation before the menu opens.
        Object stored = new SessionStore(this).readSession().target;
        // A stored target of any other type, or none, counts as no session, so the login form is
        // shown.
        account = stored instanceof StoredSession ? (StoredSession) stored : null;
        // Runs before the first showScreen so a prefilled phone and the arrival message are in
        // place when the screen appears; it may also replace account after a phone change.
        handleExtras(getIntent());
        // With a stored account this shows the hub with only the session section, because signedIn
        // is still false.
        showScreen(Screen.MENU);
        if (account != null) {
            // Posted rather than run directly, so the confirmation starts after onCreate returns
            // and the views are attached.
            root.post(new AuthTestTask(this, 0));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls (host_page, open_reminders in openHostPage and navigateBack) read
        // this new intent.
        setIntent(intent);
        handleExtras(intent);
        if (intent.getBooleanExtra("profile_changed", false) || intent.getBooleanExtra("open_reminders", false)) {
            // Both cases need a fresh driver record: a changed phone, or reminders opened from the
            // notification.
            reloadProfile();
        }
    }

    /** Extras from registration, password recovery, phone change and the reminder notification. */
    public final void handleExtras(Intent intent) {
        String phone = intent.getStringExtra("phone");
        if (phone != null && phoneField != null) {
            // Prefills the login phone; the field is left as is when the extra is absent.
            phoneField.setText(phone);
        }
        String message = null;
        // The flags are tested in a fixed order, so only the first one present yields a message.
        if (intent.getBooleanExtra("created", false)) {
            message = "✓ Регистрацията е приета. Влез с телефона и паролата си.";
        } else if (intent.getBooleanExtra("registration_uncertain", false)) {
            message = "Регистрацията може вече да е приета. Опитай вход с телефона и паролата.";
        } else if (intent.getBooleanExtra("password_reset", false)) {
            message = "✓ Паролата е сменена. Влез с новата парола.";
        } else if (intent.getBooleanExtra("profile_changed", false)) {
            message = "✓ Телефонът е сменен.";
            // The phone change saved a new session; read it again.
            Object stored = new SessionStore(this).readSession().target;
            if (stored instanceof StoredSession) {
                account = (StoredSession) stored;
            }
        }
        if (message != null) {
            // The same message goes to both places, because which of the two is visible depends on
            // whether an account exists.
            loginView.showMessage(0xFF22C55E, message);
            statusText.setText(AuthStrings.localizeErrorCode(this, message));
        }
    }

    /**
     * Connects each hub button to its action kind; the hub back icon uses the same kind as the
     * login exit button.
     */
    private void wireMenu() {
        AuthMenuViews m = menuPanels;
        ((View) m.backIconButton).setOnClickListener(new AuthTestActionListener(this, 9));
        ((View) m.profileIconButton).setOnClickListener(new AuthTestActionListener(this, 13));
        ((View) m.checkIconButton).setOnClickListener(new AuthTestActionListener(this, 25));
        ((View) m.logoutIconButton).setOnClickListener(new AuthTestActionListener(this, 26));
        ((View) m.profileBackButton).setOnClickListener(new AuthTestActionListener(this, 1));
        ((View) m.checksBackButton).setOnClickListener(new AuthTestActionListener(this, 3));
        ((View) m.verifySessionButton).setOnClickListener(new AuthTestActionListener(this, 27));
        ((View) m.exitButton).setOnClickListener(new AuthTestActionListener(this, 0));
        ((View) m.nameButton).setOnClickListener(new AuthTestActionListener(this, 19));
        ((View) m.changePasswordButton).setOnClickListener(new AuthTestActionListener(this, 20));
        ((View) m.linkGoogleButton).setOnClickListener(new AuthTestActionListener(this, 5));
        ((View) m.changePhoneButton).setOnClickListener(new AuthTestActionListener(this, 21));
        ((View) m.regionButton).setOnClickListener(new AuthTestActionListener(this, 17));
        ((View) m.cancelPhoneChangeButton).setOnClickListener(new AuthTestActionListener(this, 23));
        ((View) m.cancelRegionChangeButton).setOnClickListener(new AuthTestActionListener(this, 24));
        ((View) m.carButton).setOnClickListener(new AuthTestActionListener(this, 15));
        ((View) m.remindersButton).setOnClickListener(new AuthTestActionListener(this, 16));
        ((View) m.languageButton).setOnClickListener(new AuthTestActionListener(this, 18));
        ((View) m.deleteProfileButton).setOnClickListener(new AuthTestActionListener(this, 14));
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Removing first keeps a restart from queuing a second copy of minuteTick on profileCard.
        profileCard.removeCallbacks(minuteTick);
        profileCard.post(minuteTick);
    }

    /**
     * Created once with the activity; onStart and onStop add and remove it from profileCard's
     * queue.
     */
    public final ActionRunnable2 minuteTick = new ActionRunnable2(this, 0);

    @Override
    public void onStop() {
        started = false;
        // Stopping the tick before super.onStop keeps it from running while the screen is hidden.
        profileCard.removeCallbacks(minuteTick);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running call; the UI callback in runAsync also checks
        // isDestroyed, so a late result touches no views.
        loadTask.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by navigateBack, which can background the task, finish, or switch
        // screens.
        navigateBack();
    }

    // ── Requests ─────────────────────────────────────────────────────────────────────────────

    /**
     * One HTTPS call to the backend: POST with a JSON body, or GET when body is null. Redirects are
     * not followed; the answer (also for error statuses) is read up to 32 KB and parsed as JSON.
     */
    public static ApiResponse sendRequest(String path, String bearer, JSONObject body) throws AuthException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            // A 3xx answer is returned as its status with its body and is not followed to another
            // location.
            connection.setInstanceFollowRedirects(false);
            // Connect timeout 12 s and read timeout 15 s; a timeout is an IOException and ends in
            // the connection-error message.
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if (bearer != null) {
                connection.setRequestProperty("Authorization", "Bearer " + bearer);
            }
            if (body != null) {
                // The body is encoded as UTF-8 before the connection is switched to POST and
                // output is enabled.
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // try-with-resources closes the output stream, which completes the request body
                // before getResponseCode.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            // For status 400 and above the body comes from the error stream, which can be null;
            // the buffer then stays empty and the JSON is an empty object.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = stream.read(chunk)) != -1) {
                        // The limit is checked before writing, e.g. 30720 bytes already buffered
                        // plus a 4096-byte chunk is 34816 > 32768, so the read stops with an
                        // IOException.
                        if (buffer.size() + n > MAX_RESPONSE_BYTES) {
                            throw new IOException("Response too large");
                        }
                        buffer.write(chunk, 0, n);
                    }
                }
            }
            JSONObject json;
            try {
                // An empty body, non-JSON text or a top-level JSON array all throw here and become
                // an empty object, so callers' optString calls fall back to their defaults.
                json = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            } catch (JSONException notJson) {
                json = new JSONObject();
            }
            return new ApiResponse(status, json);
        } catch (IOException e) {
            // Every IOException (no network, timeout, oversized body) is reported with the same
            // localised connection message.
            throw new AuthException("Няма връзка със сървъра. Опитай отново.");
        } finally {
            if (connection != null) {
                // The connection is released on every path, including when the AuthException above
                // is thrown.
                connection.disconnect();
            }
        }
    }

    /**
     * Accepts only HTTP 200 with status "success" and a driver record that belongs to phone. A
     * session the server no longer knows ends; a refused one (403) is reported as rejected; other
     * refusals (a wrong password) carry the server's message.
     */
    public static void validateResponse(ApiResponse response, String phone) throws AuthException {
        // The cast holds for answers from sendRequest, which always stores a JSONObject body.
        JSONObject body = (JSONObject) response.body;
        String code = body.optString("code");
        // These codes are checked before the HTTP status, so an ended session wins over a 403 or
        // any other status.
        if ("session_expired".equals(code) || "session_required".equals(code)) {
            throw new SessionEndedException(null);
        }
        // 403 becomes its own exception with the server's message or a default, letting callers
        // treat it apart from other refusals.
        if (response.status == 403) {
            throw new SessionRejectedException(body.optString("message", "Сървърът отказа достъп до профила."));
        }
        // Both must hold; e.g. status 200 with status "error" still fails here with the server's
        // message.
        if (response.status != 200 || !"success".equals(body.optString("status"))) {
            throw new AuthException(body.optString("message", "Сървърът не потвърди заявката."));
        }
        JSONObject driver = body.optJSONObject("driver");
        // A missing driver, a null phone or a record that isValidDriver does not match to phone is
        // treated as an unknown profile.
        if (driver == null || phone == null || !AuthStrings.isValidDriver(phone, driver)) {
            throw new ResponseValidationException("Сървърът върна непознат профил.");
        }
    }

    /**
     * Reads the driver record of account with whoami. persist marks the state so that the UI
     * thread stores the session and the account data once it is applied.
     */
    public static RegistrationState loadDriverSession(StoredSession account, boolean persist) throws AuthException {
        // GET with the session token as bearer; no body is sent.
        ApiResponse response = sendRequest("/taxi_api/whoami.php", account.token, null);
        try {
            validateResponse(response, account.phone);
        } catch (SessionEndedException | SessionRejectedException | ResponseValidationException ended) {
            // An ended, refused or unrecognised session all become SessionEndedException with this
            // token, so applyResult clears that session's data; other AuthExceptions such as a
            // network failure pass through and the session survives.
            throw new SessionEndedException(account.token);
        }
        RegistrationState state = new RegistrationState("", account, true, persist, true);
        // The driver object becomes the state's responseJson, which applyResult stores as profile.
        state.responseJson = ((JSONObject) response.body).optJSONObject("driver");
        return state;
    }

    /** Runs call on loadTask while the screen is busy and applies its result on the UI thread. */
    public final void runAsync(final RequestCall call) {
        // A call made while another runs is dropped, not queued.
        if (busy) {
            return;
        }
        // Buttons are disabled before the task is submitted, so a second tap cannot reach runAsync
        // with busy still false.
        updateUi(true);
        loadTask.submit(() -> {
            RegistrationState state = null;
            Exception error = null;
            try {
                state = call.run();
            } catch (Exception e) {
                error = e;
            }
            final RegistrationState result = state;
            final Exception failure = error;
            runOnUiThread(() -> {
                // After onDestroy the result is discarded without touching any view.
                if (!isDestroyed()) {
                    applyResult(result, failure);
                }
            });
        });
    }

    public final void applyResult(RegistrationState state, Exception error) {
        // busy is cleared first so every branch below, including ones that call runAsync through
        // showScreen, can start new work.
        updateUi(false);
        if (error instanceof SessionEndedException) {
            String token = ((SessionEndedException) error).sessionId;
            // Prefers the token carried by the exception; without one it falls back to the current
            // account's token, or null when there is no account, in which case no account data is
            // cleared.
            endSession(token != null ? token : (account != null ? account.token : null),
                    "Сесията е прекратена. Влез отново.");
            return;
        }
        if (error != null || state == null) {
            // Only an AuthException's own message is shown; any other exception gets the generic
            // no-answer text.
            String message = error instanceof AuthException ? error.getMessage() : "Няма потвърден отговор от сървъра.";
            // The error goes to the open form first, then to the login view when there is no
            // account, else to the status line.
            RegistrationView form = currentForm();
            if (form != null) {
                form.showError(message, true);
            } else if (account == null) {
                loginView.showMessage(0xFFFF5252, message);
            } else {
                statusText.setText(AuthStrings.localizeErrorCode(this, message));
            }
            return;
        }
        if (state.captchaRequired || state.tokenBased) {
            // Account deleted or logged out: the stored session for that token goes away.
            if (dialog != null) {
                dialog.dismiss();
            }
            // endSession shows state.phone in the error colour; the next line replaces it with the
            // same text in the success colour.
            endSession(state.token, state.phone);
            loginView.showMessage(0xFF22C55E, state.phone);
            return;
        }
        if (state.credential != null) {
            if (state.autoRetrieved && state.active) {
                // A new token in place of the session that the app also holds (a password change): the
                // server ended that session, so the app signs out of it first (TaskRunnable kind 4).
                if (account != null && !account.token.equals(state.credential.token)) {
                    // run is called directly, so this sign-out executes on the UI thread before
                    // the new session is written.
                    new com.example.taxipro.TaskRunnable(4, account.token, getApplicationContext()).run();
                }
                try {
                    // A write failure is only reported; account is still switched to the new
                    // credential below.
                    new SessionStore(this).writeSession(state.credential);
                } catch (Exception e) {
                    statusText.setText(AuthStrings.localizeErrorCode(this, "Входът не можа да се запомни на това устройство."));
                }
            }
            // The local copy of the driver record (reminders, notices) follows every confirmed one.
            if (state.active && state.hasSession && state.responseJson != null) {
                ReminderManager.saveAccountData(this, state.credential, state.responseJson);
            }
            account = state.credential;
            // signedIn is set only for a state with a session that is active or arrives while
            // already signed in; nothing in this method clears it.
            if (state.hasSession && (state.active || signedIn)) {
                signedIn = true;
            }
        }
        if (state.responseJson != null) {
            profile = state.responseJson;
            // Keeps the previous revision when the record has no reminders_revision.
            reminderRevision = profile.optLong("reminders_revision", reminderRevision);
        }
        // The state's phone field carries the message text shown by the branches below; null
        // becomes empty.
        String message = state.phone == null ? "" : state.phone;
        if (state.ready) {
            // Logged in: the typed password is not kept.
            passwordField.setText("");
            loginView.showMessage(0, "");
            atMainMenu = true;
            // showScreen(MENU) first resets currentScreen, then openHostPage may set PROFILE or
            // open the reminders form, and the second showScreen applies whatever screen that
            // left.
            showScreen(Screen.MENU);
            requestNotificationPermission(false);
            openHostPage();
            showScreen(currentScreen);
        } else if (state.expired) {
            // Reminders conflict: the form is refilled from the server's record.
            if (remindersForm != null) {
                remindersForm.restoreFromJson(profile);
                reminderRevision = profile.optLong("reminders_revision", reminderRevision);
                remindersForm.showError(message, true);
            }
        } else if (!state.active) {
            // A refused action shows its message in the open form, or on the status line when no
            // form is open.
            RegistrationView form = currentForm();
            if (form != null) {
                form.showError(message, true);
            } else {
                statusText.setText(AuthStrings.localizeErrorCode(this, message));
            }
        } else if (state.sent || currentScreen == Screen.VEHICLE
                || (state.finished && state.cancelled && currentScreen == Screen.PROFILE_FORM)) {
            closeForms();
            statusText.setText(AuthStrings.localizeErrorCode(this, message));
            String hostPage = getIntent().getStringExtra("host_page");
            // Opened from another page with the manager ready, a confirmed send finishes the
            // activity instead of showing the profile.
            if (ReminderManager.isReady() && hostPage != null && state.sent) {
                finish();
                return;
            }
            showScreen(Screen.PROFILE);
        } else {
            // An empty message leaves the current status text in place.
            if (!message.isEmpty()) {
                statusText.setText(AuthStrings.localizeErrorCode(this, message));
            }
            // Host pages open only for a result carrying a credential while the menu is shown and
            // the state is not finished.
            if (state.credential != null && currentScreen == Screen.MENU && !state.finished) {
                openHostPage();
            }
            showScreen(currentScreen);
        }
    }

    /** The host_page extra opens that page once the session is confirmed. */
    private void openHostPage() {
        String hostPage = getIntent().getStringExtra("host_page");
        if (hostPage == null) {
            // Without host_page, the reminder flag opens reminders once; removing it keeps later
            // results from reopening the form.
            if (getIntent().getBooleanExtra("open_reminders", false)) {
                getIntent().removeExtra("open_reminders");
                openReminders();
            }
            return;
        }
        if ("REMINDERS".equals(hostPage)) {
            openReminders();
        } else if ("PROFILE".equals(hostPage)) {
            // Only sets the screen; the caller's showScreen displays it.
            currentScreen = Screen.PROFILE;
        }
    }

    private void endSession(String token, String message) {
        if (token != null) {
            // Only the local data stored for that token is cleared; a null token skips this step.
            ReminderManager.clearAccountData(this, token);
        }
        account = null;
        profile = null;
        signedIn = false;
        closeForms();
        currentScreen = Screen.MENU;
        // With account now null, showScreen shows the login form and hides the hub.
        showScreen(Screen.MENU);
        loginView.showMessage(0xFFFF5252, message);
    }

    // ── Screens ──────────────────────────────────────────────────────────────────────────────

    public final void updateUi(boolean busy) {
        this.busy = busy;
        // Only Buttons inside the hub are toggled; text fields stay editable while busy.
        loginView.setBusy(busy);
        setEnabledDeep(hubView, !busy);
        for (RegistrationView form : new RegistrationView[]{carForm, remindersForm, profileForm}) {
            if (form != null) {
                // Each open form receives the flag and recomputes its own enabled state.
                form.busy = busy;
                form.updateEnabledState();
            }
        }
    }

    private static void setEnabledDeep(View view, boolean enabled) {
        // Views that are neither Buttons nor ViewGroups are left alone; a ViewGroup is walked
        // through all its children.
        if (view instanceof Button) {
            view.setEnabled(enabled);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledDeep(group.getChildAt(i), enabled);
            }
        }
    }

    public final void showScreen(Screen screen) {
        // Measured before currentScreen is overwritten, so the diagnostics request below runs only
        // when the screen is entered, not on every redraw.
        boolean entering = screen != currentScreen;
        currentScreen = screen;
        boolean hasAccount = account != null;
        loginView.setVisibility(hasAccount ? View.GONE : View.VISIBLE);
        AuthMenuViews m = menuPanels;
        boolean formScreen = screen == Screen.VEHICLE || screen == Screen.REMINDERS || screen == Screen.PROFILE_FORM;
        // On a form screen the hub is hidden, because the form is added to root at full size and
        // takes its place.
        hubView.setVisibility(hasAccount && !(signedIn && formScreen) ? View.VISIBLE : View.GONE);
        // The session section appears only between having an account and the server confirming it.
        AuthMenuViews.setSectionVisible((LinearLayout) m.sessionSection, hasAccount && !signedIn);
        AuthMenuViews.setSectionVisible((LinearLayout) m.mainMenuSection, signedIn && screen == Screen.MENU);
        AuthMenuViews.setSectionVisible((LinearLayout) m.profileSection, signedIn && screen == Screen.PROFILE);
        AuthMenuViews.setSectionVisible((LinearLayout) m.checksSection, signedIn && screen == Screen.DIAGNOSTICS);
        profileCard.setVisibility(signedIn && screen != Screen.MENU ? View.VISIBLE : View.GONE);
        RegistrationView[] forms = {carForm, remindersForm, profileForm};
        // currentForm reads the currentScreen just set above, so only the form for this screen
        // stays visible.
        RegistrationView shown = currentForm();
        for (RegistrationView form : forms) {
            if (form != null) {
                form.setVisibility(signedIn && form == shown ? View.VISIBLE : View.GONE);
            }
        }
        if (signedIn) {
            refreshProfileCard();
        }
        if (signedIn && entering && screen == Screen.DIAGNOSTICS) {
            statusText.setText("");
            // If a request is already running, runAsync drops this check and it does not run again
            // until the screen is re-entered.
            runAsync(new KeyTypeHandler(this));
        }
    }

    private RegistrationView currentForm() {
        switch (currentScreen) {
            case VEHICLE:
                return carForm;
            case REMINDERS:
                return remindersForm;
            case PROFILE_FORM:
                return profileForm;
            default:
                return null;
        }
    }

    private RegistrationView addForm(int kind, Step step) {
        // kind selects what the form's step handler does; the form is filled from the current
        // profile before its step is set.
        RegistrationView form = new RegistrationView(this, new StepActionHandler(this, kind));
        form.restoreFromJson(profile);
        form.setStep(step);
        // Added to root after the hub, so it lies on top at full size.
        root.addView(form, new FrameLayout.LayoutParams(-1, -1));
        return form;
    }

    private void closeForms() {
        for (RegistrationView form : new RegistrationView[]{carForm, remindersForm, profileForm}) {
            if (form != null) {
                // Each form's dialog is dismissed before the form leaves the layout.
                form.dismissDialog();
                root.removeView(form);
            }
        }
        // Clearing the fields lets currentForm and showScreen see that no form is open.
        carForm = null;
        remindersForm = null;
        profileForm = null;
    }

    public final void openReminders() {
        if (busy || account == null || !signedIn || profile == null) {
            return;
        }
        // A record that does not report reminders_supported gets an upgrade notice instead of the
        // form.
        if (!profile.optBoolean("reminders_supported")) {
            statusText.setText(AuthStrings.localizeErrorCode(this, "Обнови сървъра, за да пазиш напомнянията."));
            return;
        }
        closeForms();
        // Without the key the revision becomes 0.
        reminderRevision = profile.optLong("reminders_revision");
        remindersForm = addForm(2, Step.REMINDERS);
        // The form's permission action runs an AuthTestTask.
        remindersForm.setReminderPermissionAction(new AuthTestTask(this, 3));
        showScreen(Screen.REMINDERS);
    }

    public final void openCarForm() {
        // Same guards as openReminders: nothing opens while busy or without a confirmed session
        // and profile.
        if (busy || account == null || !signedIn || profile == null) {
            return;
        }
        closeForms();
        carForm = addForm(1, Step.CAR);
        showScreen(Screen.VEHICLE);
    }

    public final void closeCarScreen() {
        closeForms();
        // Always returns to the profile, even when the car form was never opened.
        showScreen(Screen.PROFILE);
    }

    public final void openProfileForm(Step step) {
        if (busy || account == null || !signedIn || profile == null) {
            return;
        }
        closeForms();
        // step selects which profile change the form starts on.
        profileForm = addForm(0, step);
        showScreen(Screen.PROFILE_FORM);
    }

    public final void navigateBack() {
        // Back does nothing while a request runs, so its result is never applied to a screen the
        // user has already left.
        if (busy) {
            return;
        }
        if (!signedIn) {
            // Without a confirmed session back only moves the task to the background; the activity
            // stays alive.
            moveTaskToBack(true);
            return;
        }
        switch (currentScreen) {
            case VEHICLE:
            case PROFILE_FORM:
                closeForms();
                showScreen(Screen.PROFILE);
                break;
            case REMINDERS:
                closeForms();
                // When another page opened this screen and the manager is ready, back returns to
                // that page instead of the profile.
                if (ReminderManager.isReady() && getIntent().hasExtra("host_page")) {
                    finish();
                    break;
                }
                showScreen(Screen.PROFILE);
                break;
            case PROFILE:
            case DIAGNOSTICS:
                if (ReminderManager.isReady() && getIntent().hasExtra("host_page")) {
                    finish();
                    break;
                }
                showScreen(Screen.MENU);
                break;
            default:
                // Back from the main menu backgrounds the task rather than finishing it.
                moveTaskToBack(true);
                break;
        }
    }

    public final void reloadProfile() {
        if (account == null) {
            // Without an account there is nothing to reload; the screen is only redrawn, which
            // shows the login form.
            showScreen(Screen.MENU);
            return;
        }
        // The driver record is fetched again through runAsync, so the call is dropped while busy.
        runAsync(new LogoutTask(this, account, 0));
    }

    public final void showLogoutDialog() {
        // A logout needs an account and no other dialog open.
        if (busy || account == null || confirmDialog != null) {
            return;
        }
        // The saved language index selects the translation of every dialog text.
        int language = AuthStrings.getSavedLanguageIndex(this);
        confirmDialog = new AlertDialog.Builder(this)
                .setTitle(AuthStrings.lookupTranslation(language, "ИЗХОД"))
                .setMessage(AuthStrings.lookupTranslation(language, "Да изляза ли от профила на това устройство?"))
                .setPositiveButton(AuthStrings.lookupTranslation(language, "ИЗХОД"), new ConfirmResetClickListener(this, 0))
                .setNegativeButton(AuthStrings.lookupTranslation(language, "ОТКАЗ"), null)
                .create();
        // Shares the dismiss listener kind with the language dialog.
        confirmDialog.setOnDismissListener(new DismissResetListener(this, 1));
        confirmDialog.show();
    }

    public final void showLanguageDialog() {
        if (busy || confirmDialog != null) {
            return;
        }
        int language = AuthStrings.getSavedLanguageIndex(this);
        confirmDialog = new AlertDialog.Builder(this)
                .setTitle(AuthStrings.lookupTranslation(language, "ЕЗИК"))
                .setSingleChoiceItems(AuthStrings.LANG_NAMES, language, new ConfirmResetClickListener(this, 1))
                .setNegativeButton(AuthStrings.lookupTranslation(language, "ОТКАЗ"), null)
                .create();
        confirmDialog.setOnDismissListener(new DismissResetListener(this, 1));
        confirmDialog.show();
    }

    /** Profile changes need a server that reports profile_changes in the driver record. */
    public final boolean ensureProfileChangesSupported() {
        // Only the presence of the key is checked, not its content.
        if (profile != null && profile.has("profile_changes")) {
            return true;
        }
        statusText.setText(AuthStrings.localizeErrorCode(this, "Обнови сървъра за незабавна смяна на телефона."));
        return false;
    }

    public final void sendProfileAction(JSONObject body, String operation, boolean fromForm) {
        if (busy || account == null || !signedIn) {
            return;
        }
        try {
            // The caller's JSON object itself gets the action field.
            body.put("action", operation);
        } catch (JSONException e) {
            // If the field cannot be added, nothing is sent and nothing is shown.
            return;
        }
        runAsync(new ProfileUpdateTask(this, account, body, operation, fromForm, profile));
    }

    /** Google login (link false) or linking Google to the signed-in profile with its password. */
    public final void chooseGoogleAccount(final String password, final boolean link) {
        // A plain login works without an account; linking needs a confirmed session.
        if (busy || (link && (account == null || !signedIn))) {
            return;
        }
        // The screen is busy while the account picker is open, so other actions cannot start
        // meanwhile.
        updateUi(true);
        final AuthTestActivity activity = this;
        googleHelper.requestGoogleCredential(new AuthCallback() {
            @Override
            public void onToken(String idToken) {
                // busy must be cleared before runAsync, which would otherwise drop the sign-in
                // call.
                updateUi(false);
                // account is read when the token arrives, not when the picker opened.
                runAsync(new GoogleSignInTask(activity, link, idToken, password, account));
            }

            @Override
            public void onError(String message) {
                updateUi(false);
                // Without an account the error goes to the login form, otherwise to the status
                // line.
                if (account == null) {
                    loginView.showMessage(0xFFFF5252, message);
                } else {
                    statusText.setText(AuthStrings.localizeErrorCode(activity, message));
                }
            }
        });
    }

    /**
     * Records the deletion intent (so a restart can ask the server how it ended) and sends the
     * confirmed deletion with one proof field (current password or Google token).
     */
    public final void storeAndSubmit(StoredSession session, String expectedId, String field, String value) {
        if (busy) {
            return;
        }
        AccountDeletedListener record;
        try {
            // The journal entry is written before the request, so it exists even if the app stops
            // before the answer.
            record = AccountDeletions.journal(this).createDeletion(expectedId, session.phone, session.token);
        } catch (RuntimeException e) {
            // If the record cannot be written, no deletion request is sent.
            statusText.setText(AuthStrings.localizeErrorCode(this, "Изтриването не можа да се запише. Опитай отново."));
            return;
        }
        // The record's request token goes with the request, and the record itself is handed to the
        // task.
        runAsync(new DeleteAccountTask(this, record.requestToken, expectedId, field, value, session, record));
    }

    public final void requestNotificationPermission(boolean ask) {
        // On API 33 and above without the permission this only asks (when ask is true) and returns
        // without refreshing; otherwise the reminder notification is refreshed at once.
        if (Build.VERSION.SDK_INT >= 33
                && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            if (ask) {
                // 7411 is the request code that onRequestPermissionsResult matches.
                requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7411);
            }
            return;
        }
        ReminderManager.refreshReminderNotification(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7411) {
            // Refreshes whether or not the permission was granted.
            ReminderManager.refreshReminderNotification(this);
        }
    }

    /** Fills the profile texts and shows only the actions the profile allows. */
    public final void refreshProfileCard() {
        JSONObject p = profile;
        // Needs both a profile and an account, since the phone falls back to account.phone.
        if (p == null || account == null) {
            return;
        }
        AuthMenuViews m = menuPanels;
        String role = p.optString("role");
        ((TextView) profileCard).setText(ReminderManager.localizeRole(this, p.optString("driving_role", "TAXI"))
                + " · " + role + " · +" + p.optString("phone", account.phone));
        ((TextView) m.profileTitleText).setText("ID " + p.optString("id") + " · +" + p.optString("phone", account.phone));
        StringBuilder details = new StringBuilder();
        // level falls back to role when absent.
        details.append(AuthStrings.localizeErrorCode(this, "Ниво")).append(": ").append(p.optString("level", role));
        // The car line appears when make or plate is set; a missing one prints as empty.
        if (!p.optString("car_make").isEmpty() || !p.optString("car_plate").isEmpty()) {
            details.append('\n').append(p.optString("car_make")).append(' ').append(p.optString("car_plate"));
        }
        // The region line appears only with a state; city is appended even when empty.
        if (!p.optString("state").isEmpty()) {
            details.append('\n').append(p.optString("state")).append(", ").append(p.optString("city"));
        }
        ((TextView) m.profileDetailsText).setText(details);
        JSONObject changes = p.optJSONObject("profile_changes");
        ((View) m.cancelPhoneChangeButton).setVisibility(changes != null && changes.has("phone") ? View.VISIBLE : View.GONE);
        ((View) m.cancelRegionChangeButton).setVisibility(changes != null && changes.has("region") ? View.VISIBLE : View.GONE);
        ((View) m.linkGoogleButton).setVisibility(p.optBoolean("google_linked") ? View.GONE : View.VISIBLE);
        // SUPER_ADMIN or id "1" hides deletion even when the server reports self_delete_supported.
        boolean deletable = p.optBoolean("self_delete_supported") && !"SUPER_ADMIN".equals(role) && !"1".equals(p.optString("id"));
        ((View) m.deleteProfileButton).setVisibility(deletable ? View.VISIBLE : View.GONE);
        ((View) m.remindersButton).setVisibility(p.optBoolean("reminders_supported") ? View.VISIBLE : View.GONE);
    }

    /** Time left for pending profile changes (profile_changes.<kind>.available_at, in seconds). */
    public final void updateCountdown() {
        JSONObject p = profile;
        // Nothing is added without pending changes.
        JSONObject changes = p == null ? null : p.optJSONObject("profile_changes");
        if (changes == null || changes.length() == 0) {
            return;
        }
        // Starts from the text already shown, so the countdown lines are added after the details
        // set by refreshProfileCard.
        StringBuilder text = new StringBuilder(((TextView) menuPanels.profileDetailsText).getText());
        long now = System.currentTimeMillis();
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String kind = keys.next();
            JSONObject change = changes.optJSONObject(kind);
            // available_at is in seconds and becomes milliseconds; a missing or zero value is
            // skipped.
            long at = change == null ? 0 : change.optLong("available_at") * 1000L;
            if (at <= 0) {
                continue;
            }
            // Past times give 0; e.g. 90,061,000 ms left is 1501 minutes, shown as 1д 1ч 1мин
            // (1501/1440=1, 1501/60%24=1, 1501%60=1).
            long minutes = Math.max(0, (at - now) / 60000L);
            text.append('\n').append(AuthStrings.localizeErrorCode(this, "Оставащо време")).append(" (").append(kind).append("): ")
                    .append(minutes / 1440).append("д ").append(minutes / 60 % 24).append("ч ").append(minutes % 60).append("мин");
        }
        ((TextView) menuPanels.profileDetailsText).setText(text);
    }

    public final int dp(int value) {
        // Scales by screen density and rounds, e.g. density 2.0 gives dp(16) = 32 pixels.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final TextView createTextView(int textSize, String text) {
        TextView view = new TextView(this);
        // The initial text goes through the same localizeErrorCode lookup used for status
        // messages.
        view.setText(AuthStrings.localizeErrorCode(this, text));
        view.setTextColor(Color.WHITE);
        view.setTextSize(textSize);
        view.setPadding(0, dp(6), 0, dp(6));
        return view;
    }
}
