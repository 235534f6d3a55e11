/*
 * Holds two untyped values, target and owner, whose meaning depends on the method that runs.
 * getCaptchaToken reads them as an action name and an Application, getPlatformVersion as a library
 * name and a KeyTypeHandler, the inset listener as an AuthScreenView and a ScrollView, and run as
 * a phone number and a password. getCaptchaToken checks the server's security configuration and
 * then either fetches a token directly or binds ColdCaptchaService and waits for the token to come
 * back through a Messenger. run logs a driver in, checks the format of the returned token and
 * loads the session. Every method casts the fields, so the object must be built with the types
 * that method expects.
 */
package app.version;

import app.crypto.KeyTypeHandler;

import callback.CompletionCallback;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.emoji2.text.k_2;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import eu.lanlenor.authtest.AuthScreenView;
import eu.lanlenor.authtest.ApiResponse;
import eu.lanlenor.authtest.AuthStrings;
import eu.lanlenor.authtest.AuthException;
import eu.lanlenor.authtest.AuthTestActivity;
import eu.lanlenor.authtest.BinderDeathHandler;
import eu.lanlenor.authtest.CaptchaServiceConnection;
import eu.lanlenor.authtest.ColdCaptchaService;
import eu.lanlenor.authtest.ReminderManager;
import eu.lanlenor.authtest.RegistrationState;
import eu.lanlenor.authtest.RequestCall;
import eu.lanlenor.authtest.TokenMessageHandler;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class CaptchaAuthenticator implements RequestCall, OnApplyWindowInsetsListener {
    public final Object target;
    public final Object owner;

    /**
     * activity is not stored; only the two strings are kept.
     */
    public CaptchaAuthenticator(AuthTestActivity activity, String target, String owner) {
        this.target = target;
        this.owner = owner;
    }

    /**
     * Both modes post an empty JSON body to security_config.php and require captcha_ready. A
     * password_reset action also needs recovery_sms_ready, while any other action passes on
     * captcha_ready alone. Failing the check throws an IOException carrying a user-facing message.
     */
    public String getCaptchaToken(boolean interactive) throws IOException, InterruptedException, JSONException {
        Application app = (Application)this.owner;
        String action = (String)this.target;
        if (!interactive) {
            JSONObject config = AuthStrings.postJson("security_config.php", (String)null, new JSONObject());
            if (config.optBoolean("captcha_ready") && (!"password_reset".equals(action) || config.optBoolean("recovery_sms_ready"))) {
                return AuthStrings.fetchCaptchaToken(app, config.optString("captcha_site_key"), action);
            } else {
                throw new IOException("Защитената регистрация и SMS възстановяването още се настройват на сървъра.");
            }
        } else {
            JSONObject config = AuthStrings.postJson("security_config.php", (String)null, new JSONObject());
            if (config.optBoolean("captcha_ready") && (!"password_reset".equals(action) || config.optBoolean("recovery_sms_ready"))) {
                String siteKey = config.optString("captcha_site_key");
                // Locking on the ReminderManager class means only one thread in the process runs a
                // binding attempt at a time; other threads block here until it returns.
                synchronized(ReminderManager.class) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    } else if (Build.VERSION.SDK_INT < 28) {
                        throw new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → Ridely → Принудително спиране, после отвори Ridely отново. Не изтривай данните.");
                    } else if (Looper.myLooper() == Looper.getMainLooper()) {
                        throw new IllegalStateException("Worker thread required");
                    } else {
                        CompletableFuture<String> captchaFuture = new CompletableFuture();
                        CountDownLatch binderLatch = new CountDownLatch(1);
                        AtomicReference<Messenger> resultRef = new AtomicReference();
                        AtomicReference<IBinder> serviceBinderRef = new AtomicReference();
                        AtomicBoolean bindServiceStarted = new AtomicBoolean();
                        AtomicReference<ServiceConnection> callbackRef = new AtomicReference();
                        k_2 deleteCallback = new k_2(bindServiceStarted, app, callbackRef, 13);
                        CompletionCallback completionCallback = new CompletionCallback(9, deleteCallback, resultRef);
                        BinderDeathHandler deathHandler = new BinderDeathHandler(binderLatch, captchaFuture);
                        Messenger responseMessenger = new Messenger(new Handler(Looper.getMainLooper(), new TokenMessageHandler(captchaFuture, completionCallback)));
                        CaptchaServiceConnection connection = new CaptchaServiceConnection(captchaFuture, completionCallback, serviceBinderRef, resultRef, deathHandler, responseMessenger, siteKey, action, binderLatch);
                        // Filled only now because of a construction cycle: connection needs
                        // completionCallback, which is built from deleteCallback, which had to
                        // receive callbackRef before the connection existed.
                        callbackRef.set(connection);

                        // Bind to the captcha service and wait up to 40 seconds for its token.
                        String captchaToken;
                        try {
                            bindServiceStarted.set(true);
                            Intent serviceIntent = new Intent(app, ColdCaptchaService.class);
                            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it
                            // is not running. A false return means the bind was refused, and the
                            // finally block still runs its cleanup.
                            if (!app.bindService(serviceIntent, connection, 1)) {
                                throw new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → Ridely → Принудително спиране, после отвори Ridely отново. Не изтривай данните.");
                            }
                            try {
                                captchaToken = captchaFuture.get(40L, TimeUnit.SECONDS);
                            } catch (ExecutionException e) {
                                // An IOException cause is rethrown unchanged so its own message
                                // reaches the caller; any other cause is replaced by the generic
                                // refresh message.
                                if (!(e.getCause() instanceof IOException)) {
                                    throw new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → Ridely → Принудително спиране, после отвори Ridely отново. Не изтривай данните.");
                                }

                                throw (IOException)e.getCause();
                            } catch (TimeoutException e) {
                                throw new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → Ridely → Принудително спиране, после отвори Ridely отново. Не изтривай данните.");
                            }
                        } finally {
                            // Cancel any pending result, release the binding and detach the death handler.
                            captchaFuture.completeExceptionally(new CancellationException());
                            // By this point captchaFuture is settled: the preceding
                            // completeExceptionally does nothing if a result already arrived, and
                            // otherwise marks it cancelled so that a late reply is ignored.
                            // completionCallback runs on every exit path, including a refused
                            // bind.
                            completionCallback.run();

                            try {
                                if (serviceBinderRef.get() != null) {
                                    // Waits for binderLatch only if a binder was received, and for
                                    // at most 1.5 seconds. Cleanup continues whether the latch
                                    // opens or the wait times out.
                                    binderLatch.await(1500L, TimeUnit.MILLISECONDS);
                                }
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag instead of throwing, so the unlink
                                // below still runs and callers can still see the interrupt.
                                Thread.currentThread().interrupt();
                            }

                            IBinder binder = serviceBinderRef.get();
                            if (binder != null) {
                                try {
                                    // unlinkToDeath throws NoSuchElementException when
                                    // deathHandler was never linked to this binder; that case is
                                    // ignored because there is nothing to detach.
                                    binder.unlinkToDeath(deathHandler, 0);
                                } catch (NoSuchElementException e) {
                                }
                            }

                        }
                        // Reached only after the try block assigned a token, because every failure
                        // path throws.
                        return captchaToken;
                    }
                }
            } else {
                throw new IOException("Защитената регистрация и SMS възстановяването още се настройват на сървъра.");
            }
        }
    }

    /**
     * The owner's kind selects the value: 0 gives targetSdkVersion, 1 minSdkVersion, 2 the device
     * type, anything else the installer. Every branch assigns a string because LibraryVersion
     * rejects null. (Firebase's user-agent component asked for it with its component container;
     * Firebase is not part of this build, so the context is passed directly.)
     */
    public Object getPlatformVersion(Context context) {
        String versionString;
        // kind is read from owner, so owner must be a KeyTypeHandler for this call.
        switch (((KeyTypeHandler)this.owner).kind) {
            case 0: {
                ApplicationInfo info = context.getApplicationInfo();
                if (info != null) {
                    versionString = String.valueOf(info.targetSdkVersion);
                } else {
                    versionString = "";
                }
                break;
            }
            case 1: {
                ApplicationInfo info = context.getApplicationInfo();
                if (info != null) {
                    versionString = String.valueOf(info.minSdkVersion);
                } else {
                    versionString = "";
                }
                break;
            }
            case 2:
                versionString = "";
                // The checks run in order and the first match wins, so a device that reports both
                // television and watch features gets "tv". A device with none of these features
                // keeps the empty string.
                int ver = Build.VERSION.SDK_INT;
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                    versionString = "tv";
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                    versionString = "watch";
                } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                    versionString = "auto";
                } else if (ver >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                    versionString = "embedded";
                }
                break;
            default:
                // A null installer name means no installer is recorded, and it gives the empty
                // string.
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (installerPackageName != null) {
                    // Spaces and slashes would break the user-agent token.
                    versionString = installerPackageName.replace(' ', '_').replace('/', '_');
                } else {
                    versionString = "";
                }
                break;
        }

        // target is used as the library name, so it must be a String here.
        return new LibraryVersion((String)this.target, versionString);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View target, WindowInsetsCompat insets) {
        AuthScreenView parentView = (AuthScreenView)this.target;
        // Navigation bars and display cutout.
        int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout()).bottom;
        // The padding is 36dp rounded to whole pixels plus the bottom inset. For example, density
        // 2.75 and an inset of 66 give round(99) + 66 = 165 px.
        int extraBottom = Math.round(36.0F * parentView.getResources().getDisplayMetrics().density) + bottom;
        // bottomPadding holds the last applied value, so repeated inset passes that produce the
        // same result skip the padding change and requestLayout.
        if (parentView.bottomPadding != extraBottom) {
            parentView.bottomPadding = extraBottom;
            ScrollView scroll = (ScrollView)this.owner;
            scroll.setPadding(0, 0, 0, extraBottom);
            View version = parentView.versionText;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)version.getLayoutParams();
            // The version label is placed 10dp above the bottom inset rather than at the full
            // padding; with the same numbers, 66 + round(27.5) gives 94 px.
            params.bottomMargin = bottom + Math.round(10.0F * parentView.getResources().getDisplayMetrics().density);
            version.setLayoutParams(params);
            scroll.requestLayout();
        }

        return insets;
    }

    /**
     * Sends the phone number (target) and the password (owner) with a fixed device name to
     * login_driver.php, and validateResponse checks the reply against the phone number. Only a
     * token made of "tp1_" followed by exactly 64 lowercase hex digits, 68 characters in total, is
     * accepted.
     */
    @Override
    public RegistrationState run() throws AuthException, JSONException {
        int defaultIndex = AuthTestActivity.DEFAULT_INDEX;
        JSONObject payload = (new JSONObject()).put("phone", this.target).put("password", this.owner).put("device_name", "Ridely purple Android client");
        ApiResponse response = AuthTestActivity.sendRequest("/taxi_api/login_driver.php", (String)null, payload);
        AuthTestActivity.validateResponse(response, (String)this.target);
        String token = ((JSONObject)response.body).optString("token");
        // matches requires the whole string to fit the pattern, so uppercase hex, a missing prefix
        // or 63 or 65 digits all throw. A missing token comes back from optString as an empty
        // string and fails as well.
        if (!token.matches("tp1_[a-f0-9]{64}")) {
            throw new AuthException("Липсва валиден токен за сесията.");
        } else {
            StoredSession credential = new StoredSession((String)this.target, token);
            // The phone number and token are kept as a StoredSession. The returned state is marked
            // ready, with the phone number as requestId and the password stored in captchaToken.
            RegistrationState result = AuthTestActivity.loadDriverSession(credential, true);
            result.ready = true;
            result.requestId = (String)this.target;
            result.captchaToken = (String)this.owner;
            return result;
        }
    }

    /**
     * Keeps both values uncast; each method casts them to the types it needs.
     */
    public CaptchaAuthenticator(Object target, Object owner) {
        this.target = target;
        this.owner = owner;
    }

    public CaptchaAuthenticator(String target, Object owner) {
        this.owner = owner;
        this.target = target;
    }
}
