/*
 * Holds helpers for update and access handling: write eligibility based on driver role, a feature
 * flag and a cached access answer, plus string normalizers and APK file housekeeping. cacheAccess
 * stores an answer only for the current access revision and owner. isEligible reuses that answer
 * only while both still match, so a revision bump or a driver change invalidates it without any
 * explicit clearing. Both methods are synchronized on the class, which keeps the three cache
 * fields consistent.
 */
package com.example.taxipro;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class UpdateUtils {
    public static RouteSessionHolder cachedAccess;
    public static long cachedRevision;
    public static boolean cachedAllowed;

    public static synchronized boolean isEligible(Context context) {
        if (!hasDriverId(context)) return false;
        // A cached access answer only counts while the revision and driver still match.
        Boolean allowed = cachedAccess != null
                && cachedRevision == context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
                        .getLong("access_revision", 0L)
                && cachedAccess.matchesOwner(TaxiUtils2.getDriverId(context), ApiSecrets.token)
                ? cachedAllowed : null;
        String role = context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
                .getString("role", "");
        boolean writeAllowed = CurrentActivityHolder.isFeatureAllowed(context, "write_dabg");
        // The role must be one of four exact, case-sensitive values; an empty or missing role
        // fails.
        return ("USER".equals(role) || "PRO".equals(role) || "ADMIN".equals(role)
                || "ADMIN_PRO".equals(role))
                && writeAllowed
                && !Boolean.FALSE.equals(allowed);
    }

    public static boolean hasDriverId(Context context) {
        if (!ApiSecrets.hasToken()) return false;
        return !TaxiUtils2.getDriverId(context).isEmpty();
    }

    /**
     * Commas become dots, and only digits-dot-two-decimals values lose leading zeros, keeping one
     * digit before the dot: "007,50" gives "7.50", "00.50" gives "0.50", and "1.5" comes back
     * unchanged.
     */
    public static String normalizePrice(String value) {
        String price = value.replace(',', '.');
        if (!price.matches("[0-9]+\\.[0-9]{2}")) return price;
        int dot = price.indexOf('.');
        int start = 0;
        while (start < dot - 1 && price.charAt(start) == '0') start++;
        return price.substring(start);
    }

    public static boolean isKnownAlertType(String value) {
        return value != null && Arrays.asList(
                "camera", "ptp", "dai", "police", "danger", "daimov").contains(value);
    }

    /** Cleans a display name; keeps only the first word unless includeSurname is set. */
    public static String sanitizeDriverName(String value, boolean includeSurname) {
        // Control and format characters become spaces before whitespace runs collapse, so a tab
        // between two words ends up as one space.
        String sanitized = value == null ? "" : value
                .replaceAll("[\\p{Cc}\\p{Cf}]", " ")
                .trim()
                .replaceAll("\\s+", " ");
        // Null, empty or whitespace-only input gets a fixed fallback name.
        if (sanitized.isEmpty()) return "Приятел";
        String name = includeSurname ? sanitized : sanitized.split(" ", 2)[0];
        // Truncation counts code points, so surrogate pairs are never split; names up to 100 code
        // points stay whole.
        int length = Math.min(100, name.codePointCount(0, name.length()));
        return name.substring(0, name.offsetByCodePoints(0, length));
    }

    /**
     * Stores an access answer only while the driver identity and revision still match the current
     * local state.
     */
    public static synchronized void cacheAccess(Context context, RouteSessionHolder answered,
                                                long countedRevision, boolean allowed) {
        long current = context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
                .getLong("access_revision", 0L);
        // An answer from an older revision or for another owner is dropped, so it cannot overwrite
        // the cache.
        if (countedRevision != current || !answered.matchesOwner(TaxiUtils2.getDriverId(context), ApiSecrets.token)) return;
        cachedAccess = answered;
        cachedRevision = countedRevision;
        cachedAllowed = allowed;
    }

    public static void deleteStaleFiles(File directory, long now) {
        File[] files = directory.listFiles(new UpdateApkFilter(1));
        if (files == null) return;
        for (File file : files) {
            long modified = file.lastModified();
            // Deletes only regular files older than 604800000 ms (7 days); zero or future
            // timestamps are skipped.
            if (file.isFile() && modified > 0 && now > modified
                    && now - modified > 604800000L) {
                file.delete();
            }
        }
    }

    /**
     * Copies the APK into a new temporary file inside destinationDirectory; the copy is deleted
     * when anything fails.
     */
    public static File stageVerifiedApk(File source, File destinationDirectory) throws IOException {
        // Checks isDirectory again after a failed mkdirs, in case the directory was created
        // concurrently.
        if (!destinationDirectory.isDirectory() && !destinationDirectory.mkdirs()
                && !destinationDirectory.isDirectory()) {
            throw new IOException("Cannot create private update directory");
        }
        File copy = File.createTempFile("verified-update-", ".apk", destinationDirectory);
        try (FileInputStream input = new FileInputStream(source);
             FileOutputStream output = new FileOutputStream(copy)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // Checked on each 64 KiB chunk, so a cancelled staging stops early and the partial
                // copy is removed.
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("Update staging interrupted");
                }
                output.write(buffer, 0, read);
            }
            return copy;
        } catch (Throwable e) {
            copy.delete();
            throw e;
        }
    }
}
