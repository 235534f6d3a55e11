/*
 * Counts visits to a fixed set of app pages per driver, in preferences named after a persistent
 * install id, and schedules a delayed flush after each count. The install id sits in the no-backup
 * files directory and is cached in a static field after the first read or write. getInstallId,
 * recordUsage and scheduleFlush are synchronized on the class, so the static fields change under
 * one lock.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class UsageTracker {
    /**
     * Only these names are counted; recordUsage ignores any other page.
     */
    public static final String[] trackedPages = {"map", "stands", "friends", "pricelist", "ads", "taximeter", "ad_cycles"};
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static BackgroundWorker flushTask;
    public static String installId;
    public static boolean installIdChecked;
    public static com.android.volley.RequestQueue recaptchaHandle;

    // Returns the cached install id, reads it from disk, or creates and persists a new one.
    public static synchronized String getInstallId(Context context) {
        if (installId != null) {
            return installId;
        }
        AtomicFile atomicFile = new AtomicFile(new File(context.getNoBackupFilesDir(), "usage_install_v1"));
        try {
            String stored = new String(atomicFile.readFully(), StandardCharsets.US_ASCII);
            // Only a lowercase UUID string is accepted. Anything else, or a missing file, leads to
            // a new id.
            if (stored.matches("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}")) {
                installId = stored;
                return stored;
            }
        } catch (Exception ignored) {
        }
        String newId = java.util.UUID.randomUUID().toString();
        FileOutputStream fos = null;
        try {
            fos = atomicFile.startWrite();
            fos.write(newId.getBytes(StandardCharsets.US_ASCII));
            atomicFile.finishWrite(fos);
            installId = newId;
            return newId;
        } catch (Exception ignored) {
            if (fos != null) {
                // failWrite discards the partial write, so the file's previous contents stay
                // intact.
                atomicFile.failWrite(fos);
            }
            // An empty result makes recordUsage skip counting. installId stays null, so the next
            // call tries again.
            return "";
        }
    }

    public static void trackActivity(Activity activity, Bundle savedInstanceState) {
        String page;
        // A recreated activity is not counted, so rotation or restore does not add visits.
        if (savedInstanceState != null) {
            return;
        }
        if (activity instanceof Map) {
            page = "map";
        } else if (activity instanceof StandListActivity) {
            page = "stands";
        } else if (activity instanceof FriendsActivity) {
            page = "friends";
        } else {
            page = activity instanceof PriceListActivity ? "pricelist" : null;
        }
        if (page != null) {
            recordUsage(activity, page);
        }
    }

    public static synchronized void recordUsage(Context context, String page) {
        String driverId = TaxiUtils2.getDriverId(context);
        // Counting needs a token, a driver id, an install id and a listed page.
        if (ApiSecrets.hasToken() && !driverId.isEmpty() && !getInstallId(context).isEmpty() && Arrays.asList(trackedPages).contains(page)) {
            SharedPreferences prefs = context.getSharedPreferences("usage_v1_" + getInstallId(context), 0);
            String key = driverId + "_" + page;
            long value = prefs.getLong(key, 0L);
            // The counter stops at 2147483647, the largest int. commit writes synchronously before
            // the flush is scheduled.
            prefs.edit().putLong(key, Math.min(2147483647L, value + 1)).commit();
            scheduleFlush(context, 5000L);
        }
    }

    public static synchronized void scheduleFlush(Context context, long delayMillis) {
        Context appContext = context.getApplicationContext();
        if (flushTask != null) {
            // Only the latest flush stays scheduled. For example, three visits 2 s apart leave one
            // flush, 5 s after the third.
            mainHandler.removeCallbacks(flushTask);
        }
        flushTask = new BackgroundWorker(appContext, 2);
        mainHandler.postDelayed(flushTask, delayMillis);
    }
}
