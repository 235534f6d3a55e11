/*
 * Runs one of three background jobs, picked by the mode passed to the constructor. Mode 0
 * refreshes a cached startup photo against the server's revision, mode 1 deletes leftover
 * speed-limit database files, and any other mode uploads per-page usage counters that grew past
 * their acknowledged values. The upload runs under the UsageTracker class lock and sets
 * UsageTracker.installIdChecked before queuing, so later runs skip it while that flag stays set.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public final class BackgroundWorker implements Runnable {
    /**
     * Chooses the job in run(): 0 is the photo refresh, 1 the file cleanup, and every other value
     * the usage upload.
     */
    public final int mode;
    public final Context context;

    public BackgroundWorker(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Context context = this.context;
                // Stays empty if reading the cache or decoding the photo throws, and the empty
                // value is then sent to fetchStartupPhoto.
                String cachedRevision = "";
                try {
                    JSONObject cached = StartupPhotoUtils.readCachedPhoto(context);
                    Bitmap bitmap = StartupPhotoUtils.decodePhoto(cached);
                    if (bitmap != null) {
                        // The decoded bitmap is not kept, so recycling frees its pixel memory at
                        // once.
                        bitmap.recycle();
                    }
                    cachedRevision = cached.getString("revision");
                } catch (Exception ignored) {
                    // No usable cache: fetch without a known revision.
                }
                try {
                    JSONObject result = StartupPhotoUtils.fetchStartupPhoto(cachedRevision);
                    if (result.optBoolean("unchanged")) {
                        // An "unchanged" reply is accepted only when a cached revision exists and
                        // equals the returned one. Otherwise the thrown IOException is caught
                        // below and the cache is left as it was.
                        if (cachedRevision.isEmpty() || !cachedRevision.equals(result.getString("revision"))) {
                            throw new IOException("revision");
                        }
                    } else {
                        // New content from the server replaces the cached photo.
                        StartupPhotoUtils.cachePhoto(context, result);
                    }
                    result.getString("revision");
                } catch (Exception e) {
                    if (e instanceof StandFetchException) {
                        e.getMessage();
                    }
                }
                break;
            }
            case 1: {
                File root = this.context.getNoBackupFilesDir();
                // Covers the database file itself plus its temp, journal, WAL and shared-memory
                // companion files.
                String[] variants = {"", ".tmp", "-journal", "-wal", "-shm"};
                for (int variant = 0; variant < variants.length; variant++) {
                    File stale = new File(root, "bg_speed_limits_v1.sqlite" + variants[variant]);
                    // Missing files are skipped, and a failed delete is only logged while the loop
                    // goes on.
                    if (stale.exists() && !stale.delete()) {
                        Log.w("TaxiPro", "Old speed database could not be removed");
                    }
                }
                break;
            }
            default: {
                Context context = this.context;
                synchronized (UsageTracker.class) {
                    // The upload is skipped if it was already started, if the app is in the
                    // background, or if no token is held.
                    if (!UsageTracker.installIdChecked && GlobalClass.isAppInForeground() && ApiSecrets.hasToken()) {
                        String driverId = TaxiUtils2.getDriverId(context);
                        String apiKey = ApiSecrets.token;
                        String installation = UsageTracker.getInstallId(context);
                        if (!driverId.isEmpty() && !installation.isEmpty()) {
                            SharedPreferences prefs =
                                    context.getSharedPreferences("usage_v1_" + UsageTracker.getInstallId(context), 0);
                            JSONObject counters = new JSONObject();
                            HashMap<String, Long> reported = new HashMap<>();
                            try {
                                // Only counters that grew past their acknowledged value are sent.
                                // Only the first seven tracked pages are read, so trackedPages
                                // needs at least seven entries.
                                String[] pages = UsageTracker.trackedPages;
                                for (int i = 0; i < 7; i++) {
                                    String page = pages[i];
                                    String key = driverId + "_" + page;
                                    long count = prefs.getLong(key, 0L);
                                    // For example, count 12 with ack 9 sends 12, while count 9
                                    // with ack 9 is skipped.
                                    if (count > prefs.getLong("ack_" + key, 0L)) {
                                        counters.put(page, count);
                                        reported.put(key, count);
                                    }
                                }
                                if (reported.isEmpty()) {
                                    // Leaves the switch, releasing the lock, with nothing sent and
                                    // the flag unchanged.
                                    break;
                                }
                                JSONObject body = new JSONObject()
                                        .put("action", "collect")
                                        .put("installation", installation)
                                        .put("counters", counters);
                                // The request queue is fetched once and then reused by later runs.
                                if (UsageTracker.recaptchaHandle == null) {
                                    UsageTracker.recaptchaHandle = RequestQueueHolder.getRequestQueue(context);
                                }
                                // Set before queuing so that runs waiting on the lock do not send
                                // the same counters twice.
                                UsageTracker.installIdChecked = true;
                                // The success callback gets the preferences and the exact values
                                // that were sent.
                                ApiRequest usageRequest = new ApiRequest(body,
                                        new AckSaveCallback(prefs, reported, context, apiKey, driverId),
                                        new CallbackTask(context, apiKey, driverId, 3),
                                        apiKey, driverId, context);
                                usageRequest.setShouldCache(false);
                                // Uses a 10-second timeout, no retries and a backoff multiplier of
                                // 1.
                                usageRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 0, 1f));
                                UsageTracker.recaptchaHandle.add(usageRequest);
                            } catch (Exception ignored) {
                                // Clears the flag so a later run can try again after building or
                                // queuing the request fails.
                                UsageTracker.installIdChecked = false;
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
