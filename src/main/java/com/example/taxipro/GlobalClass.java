/*
 * Application object that, once it registers itself in onCreate, applies per-activity behaviour
 * through the lifecycle callbacks. A resume points shared static helpers (current activity, access
 * guard, version reporter, dialog manager) at the resumed activity and installs window, insets,
 * brightness, press-feedback and tutorial work; pause and destroy detach the same helpers again.
 * Started and stopped keep a count whose 0→1 and 1→0 transitions refresh the live monitor and
 * broadcast local intents that hide or show the bubble. onCreate loads the stored token into
 * ApiSecrets under its class lock, and in an auth-test process returns before any of this is set
 * up.
 */
package com.example.taxipro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.lanlenor.authtest.AuthTestGuard;
import eu.lanlenor.authtest.AuthTestSetup;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Also receives the lifecycle callbacks of every activity; it registers itself as the last step of
 * onCreate. Every per-activity callback except started and stopped returns at once for classes in
 * the eu.lanlenor.authtest package.
 */
public class GlobalClass extends Application
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate only outside an auth-test process, so there it stays null and
     * isAppInForeground reports false.
     */
    public static GlobalClass instance;

    /**
     * Written only by onActivityStarted and onActivityStopped; volatile so that isAppInForeground
     * called on another thread reads the latest value.
     */
    public volatile int startedActivityCount = 0;

    /**
     * True only when the instance exists and at least one activity is started; after one start and
     * one stop the count is back to 0 and this returns false.
     */
    public static boolean isAppInForeground() {
        GlobalClass app = instance;
        return app != null && app.startedActivityCount > 0;
    }

    public String licensePlate, vehicleNumber, companyName, lastMessage, driverPhone;
    public String lastStatus = "", lastError = "", deviceId = "";
    public double latitude, longitude, speed, accuracy;
    public int tripId, tripStatus;
    /** The registration in progress: filled screen by screen, read by the later screens. */
    public String firstName, lastName, nickname, phone, region, municipality, authProvider, googleId;

    /**
     * Activities outside the auth-test package get the locale applied, and a layout listener on
     * the decor view unless they are PriceListActivity.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity.getClass().getName().startsWith("eu.lanlenor.authtest.")) return;
        LocaleHelper.applyLocale(activity);

        if (!(activity instanceof com.example.taxipro.PriceListActivity)) {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new DecorLayoutListener(activity, 0));
        }

        // 📊 Analytics
        UsageTracker.trackActivity(activity, savedInstanceState);
    }

    /**
     * Drops every reference the shared helpers keep to this activity, so none of them outlives it,
     * and restores the window brightness saved for it.
     */
    @Override
    public final void onActivityDestroyed(Activity a) {
        if (a.getClass().getName().startsWith("eu.lanlenor.authtest.")) return;
        // Изчистваме референцията, ако сочи към унищожената activity
        if (CurrentActivityHolder.lastActivity.get() == a) CurrentActivityHolder.lastActivity.clear();
        DriverAccessGuard.dismissFor(a);
        if (AppVersionReporter.currentActivity == a) {
            AppVersionReporter.currentActivity = null;
            // The pending version report is cancelled along with the reference, so it cannot run
            // against this activity.
            AppVersionReporter.mainHandler.removeCallbacks(AppVersionReporter.reportLock);
        }
        ActivityDialogManager.dismissDialogFor(a);
        WeakRegistry.registry.remove(a);
        // dialogRegistry maps an activity to its dialog; the entry is taken out and its dialog
        // dismissed in one step.
        Dialog dialog = (Dialog) WeakRegistry.dialogRegistry.remove(a);
        if (dialog != null) {
            dialog.dismiss();
        }
        ButtonHoldTutorial2.dismissTutorials(a);
        ActivityMenuHelper.releaseHost(a);
        android.view.View decorOnDestroy = a.getWindow().getDecorView();
        // The PermissionViewUpdater stored under this tag is a pre-draw listener; on destroy it is
        // removed from the tree observer and the tag is cleared, unlike in pause, which leaves
        // both in place.
        Object ouOnDestroy = decorOnDestroy.getTag(com.example.taxipro.R.id.permission_updater_tag);
        if (ouOnDestroy instanceof com.example.taxipro.PermissionViewUpdater) {
            decorOnDestroy.getViewTreeObserver().removeOnPreDrawListener(
                    (com.example.taxipro.PermissionViewUpdater)ouOnDestroy);
        }
        decorOnDestroy.setTag(com.example.taxipro.R.id.permission_updater_tag, null);
        ActivityCleanup.dismissDialog(a);
        // savedBrightness is keyed by activity; a stored value means this activity's brightness
        // was changed and must be set back.
        WeakHashMap savedValues = BatteryMonitor.savedBrightness;
        Float savedValue = (Float) savedValues.remove(a);
        if (savedValue != null) {
            BatteryMonitor.setWindowBrightness(a, savedValue);
        }
        // levelIndex is reset to 0 only when no saved brightness remains and the destroy is not a
        // configuration change, so a rotation keeps the current level.
        if (savedValues.isEmpty() && !a.isChangingConfigurations()) {
            BatteryMonitor.levelIndex = 0;
        }
    }

    /**
     * Same detaching as on destroy, except that the pre-draw listener stays registered and only
     * its view tree is released, and no brightness is restored.
     */
    @Override
    public final void onActivityPaused(Activity a) {
        if (a.getClass().getName().startsWith("eu.lanlenor.authtest.")) return;
        if (CurrentActivityHolder.lastActivity.get() == a) CurrentActivityHolder.lastActivity.clear();
        DriverAccessGuard.dismissFor(a);
        if (AppVersionReporter.currentActivity == a) {
            AppVersionReporter.currentActivity = null;
            AppVersionReporter.mainHandler.removeCallbacks(AppVersionReporter.reportLock);
        }
        ActivityDialogManager.dismissDialogFor(a);
        WeakRegistry.registry.remove(a);
        Dialog dialog = (Dialog) WeakRegistry.dialogRegistry.remove(a);
        if (dialog != null) {
            dialog.dismiss();
        }
        ButtonHoldTutorial2.dismissTutorials(a);
        android.view.View decorOnPause = a.getWindow().getDecorView();
        Object ouOnPause = decorOnPause.getTag(com.example.taxipro.R.id.permission_updater_tag);
        if (ouOnPause instanceof com.example.taxipro.PermissionViewUpdater) {
            // Only the tree under the updater's rootView is released; the tag stays set so the
            // next resume reuses this updater.
            PermissionViewUpdater.releaseTree(((com.example.taxipro.PermissionViewUpdater)ouOnPause).rootView);
        }
        ActivityCleanup.dismissDialog(a);
        ActivityMenuHelper.releaseHost(a);
    }

    @Override
    public final void onActivityResumed(Activity a) {
        if (a.getClass().getName().startsWith("eu.lanlenor.authtest.")) return;
        // Пренасочване към вход, когато сесията изисква повторна автентикация
        // The login screen itself is exempt, or it would restart itself once.
        if (a instanceof BaseActivity && !(a instanceof MainActivity)
                && !a.isFinishing() && !a.isDestroyed()) {
            Context ctx = a.getApplicationContext();
            // Holds the same lock onCreate takes while loading the token, so the token check and
            // the flag read do not interleave with that load.
            synchronized (ApiSecrets.class) {
                SharedPreferences p = ctx.getSharedPreferences("driver_prefs", MODE_PRIVATE);
                if (!ApiSecrets.hasToken()
                        && p.getBoolean("session_reauthentication_required", false)) {
                    // The flag is removed before MainActivity starts, so each time it is set the
                    // redirect happens once; the return skips all remaining setup, since the task
                    // is cleared anyway.
                    p.edit().remove("session_reauthentication_required").apply();
                    Intent intent = new Intent(ctx, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ctx.startActivity(intent);
                    return;
                }
            }
        }

        // Replaced on every resume; pause and destroy clear it only when it still points at that
        // same activity.
        CurrentActivityHolder.lastActivity = new WeakReference<>(a);

        CurrentActivityHolder.checkActivityAccess(a);

        // The guard covers AppCompatActivity screens whose simple class name does not contain
        // "splash" in any case (a class named SplashScreen is skipped) and that are not
        // MainActivity. Removing before posting leaves one pending refresh however often screens
        // resume.
        if (a instanceof androidx.appcompat.app.AppCompatActivity
                && !a.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("splash")
                && !(a instanceof MainActivity)) {
            DriverAccessGuard.activityRef = new WeakReference<>(a);
            Handler guardHandler = DriverAccessGuard.handler;
            Runnable guardCheck = DriverAccessGuard.refreshTask;
            guardHandler.removeCallbacks(guardCheck);
            guardHandler.post(guardCheck);
        }

        // A report is sent at once and reportLock is posted for 15 000 ms later; the earlier
        // remove keeps repeated resumes from stacking tasks, and pause or destroy cancels it.
        AppVersionReporter.currentActivity = a;
        Handler reportHandler = AppVersionReporter.mainHandler;
        Runnable reportTask = AppVersionReporter.reportLock;
        reportHandler.removeCallbacks(reportTask);
        AppVersionReporter.sendAppInfo(a, true);
        reportHandler.postDelayed(reportTask, 15000L);

        WindowHelper.setup(a.getWindow());
        View decorView = a.getWindow().getDecorView();
        Window window = a.getWindow();
        // The compat controller picks the API 30, 26 or legacy way itself.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        // 2 = landscape: скриваме системните ленти, иначе ги показваме
        if (a.getResources().getConfiguration().orientation == 2) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.show(WindowInsetsCompat.Type.statusBars());
        }
        // Asks for insets to be dispatched again after the status bar was shown or hidden.
        ViewCompat.requestApplyInsets(decorView);

        // Delivery drivers get the delivery logo on the menu and have the taxi-only controls
        // hidden on the other menu screens.
        String role = DriverJourneyUtils.getDrivingRole(a);
        boolean isDelivery = "DELIVERY".equals(role);
        boolean isMenu = a instanceof com.example.taxipro.menu;

        if (isMenu) {
            ImageButton logoMain = a.findViewById(R.id.btnShift);
            if (logoMain != null) {
                logoMain.setImageResource(isDelivery ? R.drawable.delivery : R.drawable.taxi_stock);
                logoMain.setContentDescription(isDelivery ? "ИНФОРМАЦИЯ DELIVERY" : "ТАКСИ СТОЯНКИ");
            }
        } else if (a instanceof com.example.taxipro.BrightnessActivity) {
            // The exit menu: its search button has no use for delivery.
            AppUtils.setViewHidden((BaseActivity) a, R.id.closeButton, isDelivery);
        } else if (a instanceof com.example.taxipro.SetingsMenu) {
            BaseActivity b = (BaseActivity) a;
            AppUtils.setViewHidden(b, R.id.pickupPause, isDelivery);
            AppUtils.setViewHidden(b, R.id.btnScheduler, isDelivery);
        } else if (a instanceof com.example.taxipro.StandListActivity) {
            AppUtils.setViewHidden((BaseActivity) a, R.id.routeToggleTaxiStand, isDelivery);
        } else if (a instanceof com.example.taxipro.SettingsMenuActivity) {
            AppUtils.setViewHidden((BaseActivity) a, R.id.ivVolume, isDelivery);
        }

        // Гарантираме PermissionViewUpdater на всяка root view
        android.view.View decor = a.getWindow().getDecorView();
        // The tag also marks the decor view as already set up; pause leaves it set, so repeated
        // resumes install only one listener per decor view until destroy removes it.
        if (decor.getTag(com.example.taxipro.R.id.permission_updater_tag) == null) {
            com.example.taxipro.PermissionViewUpdater ou =
                    new com.example.taxipro.PermissionViewUpdater(a, decor);
            decor.setTag(com.example.taxipro.R.id.permission_updater_tag, ou);
            decor.getViewTreeObserver().addOnPreDrawListener(ou);
        }

        // Every activity that gets this far keeps the screen on and has the BatteryMonitor
        // brightness applied.
        a.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        BatteryMonitor.applyBrightness(a);
        // releaseHost runs on every resume, before the per-screen enablePressFeedback calls below.
        ActivityMenuHelper.releaseHost(a);

        if (isMenu) {
            BaseActivity b = (BaseActivity) a;
            ActivityMenuHelper.enablePressFeedback(b, R.id.simulateStandard,
                    true, "Меню за изход");
            ActivityMenuHelper.enablePressFeedback(b, R.id.cityBtn,
                    false, "Сигнали за пътната обстановка");
            ActivityMenuHelper.enablePressFeedback(b, R.id.kwtoBtn,
                    false, "Карта");
            ActivityMenuHelper.enablePressFeedback(b, R.id.btnShift,
                    false, "DELIVERY".equals(DriverJourneyUtils.getDrivingRole(a))
                            ? "Информация DELIVERY" : "Стоянки");
            ActivityMenuHelper.enablePressFeedback
                    (b, R.id.portboxBtn, false, "Екран 2");
            ActivityMenuHelper.enablePressFeedback
                    (b, R.id.lokBtn, false, "Минимизиране на приложението");
        } else if (a instanceof com.example.taxipro.BrightnessActivity) {
            BaseActivity b = (BaseActivity) a;
            ActivityMenuHelper.enablePressFeedback(b, R.id.vibrationButton, true, "Изход");
            ActivityMenuHelper.enablePressFeedback(b, R.id.filterButton, true, "Смяна на потребител");
            ActivityMenuHelper.enablePressFeedback(b, R.id.settingsButton, false, "Партньори");
        } else if (a instanceof com.example.taxipro.SignalActivity) {
            BaseActivity b = (BaseActivity) a;
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithFire, false, "Камера за скорост");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithDanger, false, "Пътнотранспортно произшествие");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithWater, false, "Проверка ДАИ");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithLightning, false, "Полицейска проверка");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithCar, false, "Опасност на пътя");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithSled, false, "Подвижна проверка ДАИ");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonDAI, false,  "Още сигнали");
        } else if (a instanceof com.example.taxipro.SignalActivity2) {
            BaseActivity b = (BaseActivity) a;
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithDAI, false, "Затворен път");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithPTP, false, "Пожар");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithRoad, false,      "Ремонт");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithCamera, false,"Наводнение");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithPolice, false,      "Градушка");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithBan, false,      "Протест");
            ActivityMenuHelper.enablePressFeedback(b, R.id.buttonWithPropellerHelicopter, false,      "Информация за сигналите");
        }

        // Posted to the decor view, so WindowSetupTask in mode 1 runs on the main thread after
        // this callback returns.
        a.getWindow().getDecorView().post(new WindowSetupTask(a, 1));

        // Сменяме активната activity на диалоговия мениджър
        Activity previous = (Activity) ActivityDialogManager.activityRef.get();
        if (previous != null) {
            // Dialogs of the previously active activity are dismissed before the poll is pointed
            // at this one.
            ActivityDialogManager.dismissDialogFor(previous);
        }
        // From here the dialog manager's timeout runnable acts on this activity.
        ActivityDialogManager.activityRef = new WeakReference<>(a);
        ActivityDialogManager.mainHandler.post(ActivityDialogManager.timeoutRunnable);

        // The signal screens are flagged in WeakRegistry.registry, which pause and destroy clear,
        // and get a second WindowSetupTask in mode 2.
        if (a instanceof com.example.taxipro.SignalActivity
                || a instanceof com.example.taxipro.SignalActivity2) {
            WeakRegistry.registry.put(a, Boolean.TRUE);
            a.getWindow().getDecorView().post(new WindowSetupTask(a, 2));
        }

        // First-run tutorial за задържане на бутон в менюто
        if (isMenu && !a.isFinishing() && !a.isDestroyed()
                && a.getSharedPreferences("button_hold_tutorial", MODE_PRIVATE)
                        .getInt("acknowledged_version", -1) <= 0) {
            // A stored acknowledged_version of 0 or below, including the -1 default when none was
            // saved, schedules the tutorial. Checking the pending, active and dialog maps prevents
            // a second instance on the same menu; the task enters pending before it is posted, and
            // pause or destroy dismisses it.
            WeakHashMap pending = ButtonHoldTutorial2.pendingRunnables;
            if (!pending.containsKey(a)
                    && !ButtonHoldTutorial2.activeTutorials.containsKey(a)
                    && !ButtonHoldTutorial2.dialogs.containsKey(a)) {
                ButtonHoldTutorial tutorialTask =
                        new ButtonHoldTutorial((com.example.taxipro.menu) a, 0);
                pending.put(a, tutorialTask);
                a.getWindow().getDecorView().post(tutorialTask);
            }
        }
    }

    @Override public final void onActivitySaveInstanceState(Activity a, Bundle o) {}
    /**
     * Only the transition from 0 to 1 started activities acts: the live monitor is refreshed under
     * its class lock, a usage flush is scheduled in 5 000 ms and the bubble is hidden; a failed
     * broadcast is ignored.
     */
    @Override public final void onActivityStarted(Activity a) {
        startedActivityCount++;
        if (startedActivityCount == 1) {
            synchronized (LiveMonitor.class) {
                LiveMonitor monitor = LiveMonitor.instance;
                if (monitor != null) {
                    monitor.refresh();
                }
            }
            UsageTracker.scheduleFlush(this, 5_000);
            // Скриваме bubble-а
            try {
                android.content.Intent i =
                        new android.content.Intent("com.example.taxipro.ACTION_HIDE_BUBBLE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            } catch (Exception ignored) {}
        }
    }
    /**
     * When the last started activity stops, the monitor is refreshed, shownPauseKey is reset to an
     * empty string and the bubble is shown; a failed broadcast is ignored.
     */
    @Override public final void onActivityStopped(Activity a) {
        startedActivityCount--;
        if (startedActivityCount == 0) {
            synchronized (LiveMonitor.class) {
                LiveMonitor monitor = LiveMonitor.instance;
                if (monitor != null) {
                    monitor.refresh();
                }
            }
            DriverAccessGuard.shownPauseKey = "";
            // Няма видими activities → показваме bubble-а
            try {
                android.content.Intent i =
                        new android.content.Intent("com.example.taxipro.ACTION_SHOW_BUBBLE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            } catch (Exception ignored) {}
        }
    }

    /**
     * In an auth-test process nothing below runs, including the callback registration, so no
     * activity callback here fires in that process.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        if (AuthTestGuard.isAuthTestProcess(this)) {
            return;
        }
        instance = this;
        synchronized (ApiSecrets.class) {
            // The token is loaded only while appContext is still null, which makes it a
            // once-per-process step even if onCreate code runs again.
            if (ApiSecrets.appContext == null) {
                ApiSecrets.appContext = getApplicationContext();
                SharedPreferences preferences = ApiSecrets.getPrefs();
                if (preferences != null) {
                    ApiSecrets.token = preferences.getString("token", null);
                }
            }
        }
        AuthTestSetup.init(this);

        // One-time cleanup of speed data
        Context applicationContext = getApplicationContext();
        // The speed cleanup runs on its own named thread, so onCreate does not wait for it.
        new Thread(new BackgroundWorker(applicationContext, 1), "TaxiPro-speed-cleanup").start();

        // Reset connected devices state
        getSharedPreferences("device_connections", MODE_PRIVATE).edit()
                .putStringSet("connected", Collections.EMPTY_SET)
                .putBoolean("active", false)
                .putBoolean("projected", false).apply();
        // The connection prefs are reset to an empty, inactive and unprojected state at every
        // process start before they are saved and the service state is refreshed.
        ServiceController.saveConnectedDevices(this);
        ServiceController.refreshStateAsync(this, false);

        LocaleHelper.applyLocale(this);

        // Registered last, after the token and locale are ready, so every activity callback in
        // this class can rely on them.
        registerActivityLifecycleCallbacks(this);
    }
}
