/*
 * Keeps the panic overlay and notifications in line with the panic and contact JSON passed in.
 * dismissOverlay tears down the overlay and clears activeId. updatePanicNotification posts or
 * cancels the single ongoing notification with id 899999. syncPanicNotifications cancels tagged
 * notifications, and dismisses the overlay, when the matching contact is no longer active.
 */
package com.example.taxipro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PanicNotifier {

    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static WindowManager windowManager;
    public static View overlay;
    public static String activeId = "";

    public static void dismissOverlay() {
        // Drops every pending callback on the shared main-thread handler, not only the overlay's.
        handler.removeCallbacksAndMessages(null);
        if (overlay != null) {
            BannerOverlays.hide(windowManager, overlay);
            overlay = null;
            // The alert is stopped only when an overlay was actually showing.
            ApiErrorHelper.stopAlert();
        }
        activeId = "";
    }

    public static void updatePanicNotification(Context context, JSONObject panic) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // A null object or the state "closed" cancels the notification instead of posting it.
        if (panic == null || "closed".equals(panic.optString("state"))) {
            manager.cancel(899999);
            return;
        }
        // Channels exist only from Android O onward, and creating a channel again with the same id
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("dabg_panic_own_v1", "ПАУЗА", NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 899999, new Intent(context, PanicStopActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posting can throw SecurityException when notification permission is missing; the
        // exception is ignored so the caller continues.
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dabg_panic_own_v1");
            builder.setSmallIcon(android.R.drawable.ic_lock_lock);
            builder.setContentTitle("ПАУЗА");
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            builder.setSilent(true);
            manager.notify(899999, builder.build());
        } catch (SecurityException ignored) {
        }
    }

    public static void syncPanicNotifications(Context context, JSONArray activeContacts) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Only notifications tagged panic_v1 are considered. One is kept when some contact
            // with the same numeric id has the state active, so an empty array cancels all of
            // them.
            for (StatusBarNotification status : manager.getActiveNotifications()) {
                if (!"panic_v1".equals(status.getTag())) {
                    continue;
                }
                boolean active = false;
                for (int i = 0; i < activeContacts.length(); i++) {
                    JSONObject contact = activeContacts.optJSONObject(i);
                    if (contact != null && contact.optInt("id") == status.getId()
                            && "active".equals(contact.optString("state"))) {
                        active = true;
                    }
                }
                if (!active) {
                    manager.cancel(status.getTag(), status.getId());
                }
            }
        }
        if (overlay != null) {
            // activeId is compared to the contact id as a string; with no active match the overlay
            // is dismissed.
            for (int i = 0; i < activeContacts.length(); i++) {
                JSONObject contact = activeContacts.optJSONObject(i);
                if (contact != null && activeId.equals(contact.optString("id"))
                        && "active".equals(contact.optString("state"))) {
                    return;
                }
            }
            dismissOverlay();
        }
    }
}
