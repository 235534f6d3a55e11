/*
 * Wraps platform calls that need API level 26: notification channels and channel-bound builders,
 * autofill flags, uniform text auto-sizing, clipping out a rectangle and starting a foreground
 * service. The class-wide NewApi suppression turns off lint's check for these calls, so each
 * caller has to test the SDK level first.
 */
package com.example.taxipro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.lanlenor.authtest.RegistrationView;

/** Thin wrappers around newer platform APIs: notification channels, autofill, auto-size text and canvas clipping. */
@SuppressLint("NewApi")
public abstract class NotificationHelper {

    /**
     * The builder is bound to the expiry channel id, the same id used by getExpiryChannel and
     * createExpiryChannel; posting needs that channel to be registered.
     */
    public static Notification.Builder createDabgNotificationBuilder(Context context) {
        return new Notification.Builder(context, "dabg_expiry_reminders");
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * The availability channel is created with high importance, and its visible name comes from
     * the caller.
     */
    public static NotificationChannel createAvailabilityChannel(String uninstallStreams) {
        return new NotificationChannel("com.google.android.gms.availability",
                uninstallStreams, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void clipCanvasOut(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    public static void disableAutofill(EditText view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public static void setAutoSizeUniform(TextView view, int maxValue) {
        // Text sizes run from 8 to maxValue in steps of 1, with unit 0, which is
        // TypedValue.COMPLEX_UNIT_PX, so the bounds are in pixels.
        view.setAutoSizeTextTypeUniformWithConfiguration(8, maxValue, 1, 0);
    }

    public static void startServiceForeground(BaseActivity activity, Intent service) {
        // A service started this way must call startForeground soon after it starts.
        activity.startForegroundService(service);
    }

    public static void resetAutofill(RegistrationView view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_AUTO);
    }

    public static NotificationChannel getExpiryChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("dabg_expiry_reminders");
    }

    public static NotificationChannel createExpiryChannel(String name) {
        return new NotificationChannel(
                "dabg_expiry_reminders",
                name,
                NotificationManager.IMPORTANCE_LOW
        );
    }

    public static void enableAutofill(EditText view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
