/*
 * Enforces a timed driver access pause kept in the "driver_prefs" preferences: an end time in
 * seconds, a reason, and a server time offset added to the local clock before every comparison.
 * isPaused is the test the other methods share: showPauseDialog turns the stored values into a
 * non-cancelable dialog, while isSignalRestricted and blockIfPaused refuse outgoing signal types
 * and restricted screens. The dialog, its text view, the owning activity and a pause key sit in
 * static fields, so one pause dialog exists at a time, and dismissFor tears it down only for the
 * activity that showed it.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.cronet.StartupTask;

public abstract class DriverAccessGuard {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly so this static field does not keep a closed activity alive; dismissFor compares
     * against it to find the dialog's owner.
     */
    public static WeakReference activityRef = new WeakReference<>(null);

    public static AlertDialog dialog;

    public static TextView messageView;

    /**
     * Set on each show to the driver id and the pause end joined by a colon, e.g. "17:9000"; empty
     * until the first show.
     */
    public static String shownPauseKey = "";

    public static final StartupTask refreshTask = new StartupTask(2);

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("driver_prefs", 0);
    }

    public static String buildPauseMessage(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("driver_prefs", 0);
        long pauseUntil = sharedPreferences.getLong("access_pause_until", 0L);
        long now = System.currentTimeMillis() / 1000L;
        // Remaining seconds use the same offset-adjusted clock as isPaused and never go negative.
        // Example: end 10000, offset 0, now 2350 gives 7650, shown below as 2 h and 450 / 60 = 7
        // min.
        long remaining = Math.max(0L, pauseUntil - (getPrefs(activity).getLong("access_time_offset", 0L) + now));
        StringBuilder sb = new StringBuilder();
        sb.append("\u041f\u0440\u0438\u0447\u0438\u043d\u0430: ");
        sb.append(sharedPreferences.getString("access_pause_reason", ""));
        sb.append("\n\u0414\u043e: ");
        // The end time is stored in seconds, while Date expects milliseconds, hence the factor
        // 1000.
        sb.append(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(pauseUntil * 1000L)));
        sb.append("\n\u041e\u0441\u0442\u0430\u0432\u0430\u0449\u043e \u0432\u0440\u0435\u043c\u0435: ");
        sb.append(remaining / 3600L);
        sb.append(" \u0447. ");
        sb.append(remaining % 3600L / 60L);
        sb.append(" \u043c\u0438\u043d.\n\n");
        sb.append("\u041f\u0443\u0431\u043b\u0438\u043a\u0443\u0432\u0430\u043d\u0435\u0442\u043e \u0438 \u043f\u043e\u0442\u0432\u044a\u0440\u0436\u0434\u0430\u0432\u0430\u043d\u0435\u0442\u043e \u0441\u0430 \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0438. \u0421\u0438\u0433\u043d\u0430\u043b\u0438\u0442\u0435 \u043e\u0442 1-\u0432\u0430 \u0433\u0440\u0443\u043f\u0430 \u0441\u0430 \u0441\u043f\u0440\u0435\u043d\u0438. PANIC \u0438 \u0441\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u044f\u0442\u0430 \u0434\u043e DABG \u043e\u0441\u0442\u0430\u0432\u0430\u0442 \u0434\u043e\u0441\u0442\u044a\u043f\u043d\u0438.");
        return sb.toString();
    }

    public static void showPauseDialog(Activity activity, boolean finishOnClose) {
        // Nothing happens when no pause is running or the activity is finishing or destroyed,
        // since a dialog cannot be attached to a dead window.
        if (isPaused(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
            AlertDialog current = dialog;
            if (current != null) {
                current.dismiss();
            }
            shownPauseKey = activity.getSharedPreferences("driver_prefs", 0).getString("id", "") + ":"
                    + activity.getSharedPreferences("driver_prefs", 0).getLong("access_pause_until", 0L);
            messageView = new TextView(activity);
            messageView.setText(buildPauseMessage(activity));
            messageView.setTextSize(18.0f);
            // Padding is 20 dp converted to pixels, e.g. density 2.0 gives 40 px on every side.
            int padding = Math.round(activity.getResources().getDisplayMetrics().density * 20.0f);
            messageView.setPadding(padding, padding, padding, padding);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("\u0412\u0420\u0415\u041c\u0415\u041d\u041d\u041e \u041e\u0413\u0420\u0410\u041d\u0418\u0427\u0415\u041d \u0414\u041e\u0421\u0422\u042a\u041f");
            builder.setView(messageView);
            // Back presses and outside taps cannot close it; only the positive button does,
            // through FinishOnClickListener with the finishOnClose flag.
            builder.setCancelable(false);
            builder.setPositiveButton("\u0420\u0410\u0417\u0411\u0420\u0410\u0425", new FinishOnClickListener(activity, finishOnClose));
            dialog = builder.create();
            activityRef = new WeakReference<>(activity);
            dialog.show();
        }
    }

    /** Whether the stored access pause is still running, using the saved time offset. */
    public static boolean isPaused(Context context) {
        SharedPreferences preferences = getPrefs(context);
        {
            long pauseUntil = preferences.getLong("access_pause_until", 0L);
            long now = System.currentTimeMillis() / 1000L;
            // The comparison is strictly greater, so the pause is over at its exact end second.
            if (pauseUntil > getPrefs(context).getLong("access_time_offset", 0L) + now) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSignalRestricted(Context context, String type) {
        // The normalized type picks the feature flag: outgoing types need "signals_1", others
        // "signals_2". A missing flag restricts either kind, while a pause restricts only outgoing
        // types.
        if (!CurrentActivityHolder.isFeatureAllowed(context, SignalGroups.isOutgoingType(TaxiUtils.normalizeType(type)) ? "signals_1" : "signals_2")) {
            return true;
        }
        return isPaused(context) && SignalGroups.isOutgoingType(TaxiUtils.normalizeType(type));
    }

    /** Shows the pause dialog instead of opening a restricted screen while access is paused. */
    public static boolean blockIfPaused(BaseActivity activity, Intent intent) {
        // Only explicit intents can be checked; an intent with no component is never blocked.
        if (isPaused(activity) && intent.getComponent() != null) {
            try {
                Class<RestrictedActivity> restrictedClass = RestrictedActivity.class;
                Class targetClass = Class.forName(intent.getComponent().getClassName());
                // Any subclass of RestrictedActivity is blocked, but AdSlotsActivity only as that
                // exact class; the dialog is shown with finishOnClose false.
                if (restrictedClass.isAssignableFrom(targetClass) || targetClass == AdSlotsActivity.class) {
                    showPauseDialog(activity, false);
                    return true;
                }
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    public static void dismissFor(Activity activity) {
        // A call from any other activity is ignored, so its teardown cannot close a dialog shown
        // elsewhere.
        if (activityRef.get() != activity) {
            return;
        }
        activityRef.clear();
        handler.removeCallbacks(refreshTask);
        AlertDialog current = dialog;
        if (current != null) {
            current.dismiss();
            dialog = null;
        }
        messageView = null;
    }
}
