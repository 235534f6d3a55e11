/*
 * Keeps ad images for numbered slots on disk, each version in its own directory named by a random
 * UUID and chosen by a small marker file. saveLocalAd copies both images into a pending directory,
 * renames it to its final name and hands marker writing to a callback run through the adapter;
 * loadLocalAd reads the marker and returns the two image files. prepareStorage removes pending
 * leftovers once per directory per process, and older versions are deleted after each save. The
 * static synchronized methods and the class-level blocks share one lock, so version selection and
 * cleanup do not interleave.
 */
package com.example.taxipro;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.UUID;

public abstract class LocalAdStore {

    // Storage directories that were already cleaned of leftovers in this process
    public static final HashSet registeredDirs = new HashSet();

    /**
     * Deletes each ad-<slot>-<uuid> directory except the kept and previous versions; empty strings
     * for both remove every version of the slot. The trailing dash keeps slot 1 from matching slot
     * 12's directories, and the 36-character pattern skips other names.
     */
    public static void deleteOldVersions(File dir, int slot, String keep, String previous) {
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            return;
        }
        String prefix = "ad-" + slot + "-";
        for (File child : listFiles) {
            String name = child.getName();
            if (name.startsWith(prefix)) {
                String version = name.substring(prefix.length());
                if (version.matches("[a-f0-9-]{36}") && !version.equals(keep) && !version.equals(previous)) {
                    deleteAdDir(child);
                }
            }
        }
    }

    public static synchronized void removeSlot(File dir, int slot, UploadRequestHandler uploadRequestHandler) throws IOException {
        prepareStorage(dir);
        // The callback work runs only if the adapter's account is valid; the deletions below run
        // either way.
        uploadRequestHandler.adapter.runIfAccountValid(new TaskCallback(slot, dir));
        deleteOldVersions(dir, slot, "", "");
        new File(dir, "slot_" + slot + "_portrait.jpg").delete();
        new File(dir, "slot_" + slot + "_landscape.jpg").delete();
    }

    public static File adsAccountDir(File root, String accountId) {
        // Accepts only 1 to 20 decimal digits; leading zeros are stripped so "007" and "7" share a
        // directory, and an all-zero id such as "000" yields null.
        if (root == null || accountId == null || !accountId.matches("[0-9]{1,20}")) {
            return null;
        }
        String trimmed = accountId.replaceFirst("^0+", "");
        if (trimmed.isEmpty()) {
            return null;
        }
        return new File(new File(new File(root, "ads"), "accounts"), trimmed);
    }

    public static void prepareStorage(File dir) throws IOException {
        // Fails when dir is null or is neither an existing directory nor creatable; the second
        // isDirectory check accepts a directory created elsewhere between the first check and
        // mkdirs.
        if (dir == null || !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Storage unavailable");
        }
        synchronized (LocalAdStore.class) {
            // add returns false for a path already seen, so the leftover scan runs at most once
            // per directory per process.
            if (registeredDirs.add(dir.getAbsolutePath())) {
                File[] listFiles = dir.listFiles();
                if (listFiles == null) {
                    return;
                }
                // Drop unfinished versions and markers left over from an interrupted write
                for (File child : listFiles) {
                    if (child.isDirectory() && child.getName().matches("pending-[a-f0-9-]{36}")) {
                        deleteAdDir(child);
                    }
                    if (child.isFile() && child.getName().startsWith("ad-marker-") && child.getName().endsWith(".tmp")) {
                        child.delete();
                    }
                }
            }
        }
    }

    public static File nonEmptyFileOrNull(File file) {
        // Zero-length files count as absent, so an empty image is never returned.
        if (!file.isFile() || file.length() <= 0) {
            return null;
        }
        return file;
    }

    public static String readCurrentVersion(File dir, int slot) throws IOException {
        File marker = new File(dir, "ad-" + slot + ".current");
        // An empty string means no marker was ever written; loadLocalAd then falls back to the
        // unversioned file layout.
        if (!marker.exists()) {
            return "";
        }
        try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(marker))) {
            String version = dataInputStream.readUTF();
            // Besides a UUID the marker may hold "deleted"; anything else is rejected as corrupt.
            if (!version.equals("deleted") && !version.matches("[a-f0-9-]{36}")) {
                throw new IOException("Invalid local ad version");
            }
            return version;
        }
    }

    public static void writeCurrentVersion(File dir, int slot, String version) throws IOException {
        // The marker goes to a temp file, is synced to disk and is then renamed over the real
        // marker, so a reader finds either the old or the new version, never a half-written one.
        File tempMarker = File.createTempFile("ad-marker-", ".tmp", dir);
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(tempMarker);
                 DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream)) {
                dataOutputStream.writeUTF(version);
                dataOutputStream.flush();
                fileOutputStream.getFD().sync();
            }
            if (!tempMarker.renameTo(new File(dir, "ad-" + slot + ".current"))) {
                throw new IOException("Cannot select local ad version");
            }
        } finally {
            // Only a marker that was not renamed is still there to remove
            tempMarker.delete();
        }
    }

    public static synchronized RouteSessionHolder loadLocalAd(File dir, int slot) throws IOException {
        if (dir == null) {
            return new RouteSessionHolder(10, null, null);
        }
        String version = readCurrentVersion(dir, slot);
        if (version.isEmpty()) {
            // Without a marker, reads slot_<n>_portrait.jpg and slot_<n>_landscape.jpg straight
            // from dir, each null if missing or empty.
            return new RouteSessionHolder(10, nonEmptyFileOrNull(new File(dir, "slot_" + slot + "_portrait.jpg")), nonEmptyFileOrNull(new File(dir, "slot_" + slot + "_landscape.jpg")));
        }
        if (version.equals("deleted")) {
            return new RouteSessionHolder(10, null, null);
        }
        File versionDir = new File(dir, "ad-" + slot + "-" + version);
        File portrait = nonEmptyFileOrNull(new File(versionDir, "portrait.jpg"));
        File landscape = nonEmptyFileOrNull(new File(versionDir, "landscape.jpg"));
        // A selected version must have both images; one missing is an error rather than a partial
        // result.
        if (portrait == null || landscape == null) {
            throw new IOException("Incomplete local ad version");
        }
        return new RouteSessionHolder(10, portrait, landscape);
    }

    public static void deleteAdDir(File dir) {
        // Only the two known image files are removed; dir.delete fails if anything else remains
        // inside.
        new File(dir, "portrait.jpg").delete();
        new File(dir, "landscape.jpg").delete();
        dir.delete();
    }

    public static void saveLocalAd(File dir, int slot, FileExportTarget portraitSource, FileExportTarget landscapeSource, AppCallbacks appCallbacks) throws IOException {
        prepareStorage(dir);
        // One UUID names both the pending and the final directory, so an interruption before the
        // rename leaves only a pending-<uuid> directory for prepareStorage to remove.
        String uuid = UUID.randomUUID().toString();
        File versionDir = new File(dir, "pending-" + uuid);
        if (!versionDir.mkdir()) {
            throw new IOException("Cannot create local ad version");
        }
        boolean published = false;
        try {
            File portrait = new File(versionDir, "portrait.jpg");
            File landscape = new File(versionDir, "landscape.jpg");
            portraitSource.copyTo(portrait);
            landscapeSource.copyTo(landscape);
            if (nonEmptyFileOrNull(portrait) == null || nonEmptyFileOrNull(landscape) == null) {
                throw new IOException("Incomplete images");
            }
            synchronized (LocalAdStore.class) {
                // Read before the new marker is written, so deleteOldVersions keeps both the new
                // and the previously selected version.
                String previousVersion = readCurrentVersion(dir, slot);
                File finalDir = new File(dir, "ad-" + slot + "-" + uuid);
                if (!versionDir.renameTo(finalDir)) {
                    throw new IOException("Cannot finish local ad version");
                }
                versionDir = finalDir;
                ActionCallback actionCallback = new ActionCallback(slot, 0, dir, uuid);
                // The marker is written only while the adapter's account is still the current one.
                AdSlotsAdapter adapter = (AdSlotsAdapter) appCallbacks.owner;
                adapter.runIfAccountValid(actionCallback);
                published = true;
                deleteOldVersions(dir, slot, uuid, previousVersion);
            }
        } catch (Throwable th) {
            // After publication the new directory is kept even if cleanup throws; before it,
            // versionDir points at the pending or renamed directory, which is removed.
            if (!published) {
                deleteAdDir(versionDir);
            }
            throw th;
        }
    }
}
