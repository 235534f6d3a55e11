/*
 * Login screen flow: onCreate either forwards a stored session to WelcomeActivity or builds the
 * form and the Google sign-in client. submit checks the phone and password and posts them once
 * through the shared Volley queue. The Google result comes back through onActivityResult and is
 * posted as a GoogleLoginRequest. The loading and signInInProgress flags are shared state:
 * setLoading and setSignInProgress both read them, so the Google button is enabled only while
 * neither is set.
 */
package com.example.taxipro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen and the launcher: phone and password against login_driver.php, sign-in with
 * Google (login_google_driver.php), and the way into registration. A stored valid session goes
 * straight on to WelcomeActivity.
 */
public class MainActivity extends BaseActivity {
    // Markers read by the helper classes of this screen; they carry no value.
    public static final int DEFAULT_MODE = 0;
    public static final int NONE = 0;
    public static final int DEFAULT_STATE = 0;
    public static final int REQUEST_CODE = 0;

    /**
     * onActivityResult handles only results with this request code; every other code goes only to
     * the superclass.
     */
    public static final int RC_GOOGLE_SIGN_IN = 101;

    public EditText phoneInput;
    public EditText passwordInput;
    public TextView submitButton;
    public TextView googleButton;
    public TextView messageView;
    /**
     * Set to true just before a login request is posted; while it is true, submit returns at once,
     * so repeated taps post no second request.
     */
    public boolean loading;
    public boolean signInInProgress;
    public GoogleSignInClient signInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("driver_prefs", MODE_PRIVATE);
        // A stored session that is still valid skips the login form.
        if (prefs.getBoolean("isLoggedIn", false) && ApiSecrets.hasToken()) {
            // finish takes the login screen off the back stack, and the return skips
            // setContentView, so the view fields stay unset on this path.
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(6));
        View form = findViewById(R.id.loginForm);
        root.addOnLayoutChangeListener(new SendProfileAction(this, form, 1));

        phoneInput = findViewById(R.id.etRegistrationNumber);
        passwordInput = findViewById(R.id.etPartnerNumber);
        submitButton = findViewById(R.id.editCityName);
        googleButton = findViewById(R.id.editPoiName);
        messageView = findViewById(R.id.tvMessage);
        // The last phone that logged in on this device is offered again.
        if (savedInstanceState == null) {
            // Runs only on a fresh start; on recreation the field keeps the text it had rather
            // than being overwritten with the stored phone.
            phoneInput.setText(prefs.getString("phone", ""));
        }
        new PhoneInputWatcher(this, phoneInput, passwordInput);
        passwordInput.setOnEditorActionListener(new EditorActionHandler(0, this));
        findViewById(R.id.btnSavePartner).setOnClickListener(new ClickAction2(7, passwordInput));
        submitButton.setOnClickListener(view -> submit());
        findViewById(R.id.editCountName).setOnClickListener(new MainActivityClickListener(this, 0));
        findViewById(R.id.btnOtherOptions).setOnClickListener(new MainActivityClickListener(this, 3));
        googleButton.setOnClickListener(new MainActivityClickListener(this, 4));

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, options);
        // Starts with the message line hidden; an empty text makes showMessage set it INVISIBLE.
        showMessage("");
    }

    /** Posts the phone and password login; AppCallbacks handles the reply, SignInResultHandler(1) a failure. */
    public final void submit() {
        if (loading) {
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed.
        String password = passwordInput.getText().toString();
        // The trimmed phone must be 9 to 15 digits only: "0888123456" passes, while
        // "+359888123456" fails because of the plus sign, and so does a space inside the number.
        if (!phone.matches("[0-9]{9,15}")) {
            showError("Въведете телефонен номер от 9 до 15 цифри.");
            return;
        }
        if (password.isEmpty()) {
            showError("Въведете паролата.");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // device_name falls back to "Android" when Build.MODEL is null.
            body.put("phone", phone).put("password", password)
                    .put("device_name", Build.MODEL == null ? "Android" : Build.MODEL);
        } catch (JSONException e) {
            showError("Входът не може да започне.");
            return;
        }
        // The form is locked before the request is queued, so nothing can be edited or resubmitted
        // while the reply is pending.
        setLoading(true);
        showMessage("");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                BackendConfig.API + "login_driver.php", body,
                new AppCallbacks(this, phone), new SignInResultHandler(this, 1));
        // 15 s timeout with zero retries, so one login attempt sends exactly one POST even when
        // the server is slow.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        RequestQueueHolder.getRequestQueue(this).add(request);
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        submitButton.setEnabled(!loading);
        // Both flags must be false, so with loading true the Google button stays disabled even
        // when no sign-in is in progress.
        googleButton.setEnabled(!loading && !signInInProgress);
        phoneInput.setEnabled(!loading);
        passwordInput.setEnabled(!loading);
        submitButton.setText(loading ? "ВХОД…" : "ВХОД");
    }

    public final void setSignInProgress(boolean inProgress) {
        signInInProgress = inProgress;
        googleButton.setEnabled(!inProgress && !loading);
    }

    public final void showError(String message) {
        messageView.setTextColor(0xFFFF6B6B);
        messageView.setText(message);
        // INVISIBLE rather than GONE keeps the line's space, so the form does not shift when a
        // message appears or clears.
        messageView.setVisibility(message == null || message.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    public final void showMessage(String message) {
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setText(message);
        messageView.setVisibility(message == null || message.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /** The other ways out of the login screen: support on Viber, password recovery, closing the app. */
    public final void onOtherOptionClick() {
        String[] items = {"Поддръжка във Viber", "Забравена парола", "Изход от приложението"};
        new AlertDialog.Builder(this)
                .setTitle("Още")
                .setItems(items, (dialog, which) -> {
                    // Index 1 is the password-recovery item and carries the trimmed phone along;
                    // index 0 maps to listener mode 1 and index 2 to mode 2.
                    if (which == 1) {
                        startActivity(new Intent(this, eu.lanlenor.authtest.PasswordRecoveryActivity.class)
                                .putExtra("phone", phoneInput.getText().toString().trim()));
                    } else {
                        new MainActivityClickListener(this, which == 0 ? 1 : 2).onClick(null);
                    }
                })
                .setNegativeButton("Назад", null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            return;
        }
        // Cleared before the result is checked, so a cancelled or failed sign-in re-enables the
        // Google button unless a phone login is loading.
        setSignInProgress(false);
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The isSuccessful check comes first, so getResult is never called on a failed task,
        // because getResult throws on a failed task.
        if (!task.isSuccessful() || task.getResult() == null) {
            showMessage("Входът с Google е отказан.");
            return;
        }
        GoogleSignInAccount account = task.getResult();
        setLoading(true);
        showMessage("");
        // The account id is passed to the listener as well as to the request, along with the
        // Google ID token requested in onCreate.
        GoogleLoginRequest request = new GoogleLoginRequest(
                new androidx.credentials.playservices.GoogleDriverLoginListener(this, account.getId()),
                new SignInResultHandler(this, 0), account.getId(), account.getIdToken());
        // Like the phone login, the reply is never served from the cache.
        request.setShouldCache(false);
        RequestQueueHolder.getRequestQueue(this).add(request);
    }
}
