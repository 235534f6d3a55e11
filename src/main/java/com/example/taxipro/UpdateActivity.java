/*
 * Downloads an update APK with the system DownloadManager, verifies it and hands it to the package
 * installer through a FileProvider content URI. onCreate checks the intent extras, then either
 * reuses a download id saved in the "apk_update" preferences or queues a new download. While the
 * activity is resumed, pollRunnable is posted on the main handler to read the download's progress;
 * a finished download goes to verification on a single background thread. The flags
 * readyToInstall, autoInstall, checking, installing, awaitingPermission and resumed are shared by
 * the lifecycle callbacks, the poll and the install path, and together they decide when the
 * installer may open. Three of these flags survive activity recreation through the saved instance
 * state.
 */
package com.example.taxipro;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.view.ViewCompat;

import okhttp3.HttpUrl;

//activity for downloading and validating the own self update apk
public final class UpdateActivity extends BaseActivity {
    public TextView statusText;
    public ProgressBar progressBar;
    public Button actionButton;
    /**
     * Every UI change and every poll runs on this main-thread handler; removing pollRunnable
     * before each repost keeps at most one poll pending.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so verification runs never overlap; onDestroy shuts it down with
     * shutdownNow.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public DownloadManager downloadManager;
    public SharedPreferences prefs;
    public File targetFile;
    public File downloadedApk;
    /**
     * -1 means no download is queued; pollDownload does nothing while the id is negative.
     */
    public long downloadId = -1L;
    /**
     * Read from the "code" extra; zero or below makes onCreate reject the update.
     */
    public long targetVersionCode;
    public String updateUrl, versionName, expectedSha256;
    /**
     * resumed mirrors onResume and onPause so the installer is opened only while this screen is in
     * the foreground.
     */
    public boolean autoInstall = true, checking, readyToInstall, resumed;
    /**
     * Both flags block tryInstall while a settings screen or the installer is open, so repeated
     * polls cannot launch it twice.
     */
    public boolean awaitingPermission, installing;

    /**
     * The two request codes tell the permission screen's result apart from the installer's in
     * onActivityResult.
     */
    private static final int REQUEST_UNKNOWN_APPS = 8041;
    private static final int REQUEST_INSTALL_PACKAGE = 8042;
    /**
     * Zero, passed both as getPackageInfo flags and to the old-APK filter in startDownload.
     */
    public static final int defaultFlags = 0;

    /**
     * Posted by onResume and by pollDownload, and removed by showStatus, isUpToDate, onPause,
     * onDestroy and pollDownload itself.
     */
    public final TaskRunnable3 pollRunnable = new TaskRunnable3(22, this);

    public final void showStatus(String message) {
        // Any status message ends polling, because it marks an idle or failed state.
        mainHandler.removeCallbacks(pollRunnable);
        statusText.setText(message);
        progressBar.setIndeterminate(false);
        if (readyToInstall) {
            actionButton.setText("ИНСТАЛИРАЙ");
            actionButton.setEnabled(true);
            actionButton.setOnClickListener(new UpdateClickListener(this, 4));
        } else {
            actionButton.setText("ОПИТАЙ ОТНОВО");
            // Retry is enabled only when onCreate got as far as obtaining the DownloadManager and
            // the target file; after invalid extras both stay null and the button stays disabled.
            actionButton.setEnabled(downloadManager != null && targetFile != null);
            actionButton.setOnClickListener(new UpdateClickListener(this, 5));
        }
    }

    //installs the downloaded apk using a FileProvider uri and the package installer intent
    public final void tryInstall() {
        // Runs only when verification has passed, the screen is in the foreground and no settings
        // screen or installer is already open.
        if (readyToInstall && resumed && !installing && !awaitingPermission) {
            // The verified file must still exist and be non-empty; otherwise the code falls
            // through to verify again.
            if (downloadedApk != null && downloadedApk.isFile() && downloadedApk.length() != 0L) {
                // Cleared so later polls no longer open the installer by themselves; from here on
                // the user starts the install with the button.
                autoInstall = false;
                try {
                    // From API 26 the app needs the per-app unknown-sources permission; the user
                    // is sent to settings, and awaitingPermission holds off installs until
                    // onResume or onActivityResult clears it.
                    if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
                        statusText.setText("Разрешете инсталиране от Northcab и се върнете тук.");
                        actionButton.setText("РАЗРЕШИ ИНСТАЛИРАНЕТО");
                        actionButton.setOnClickListener(new UpdateClickListener(this, 0));
                        awaitingPermission = true;
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + getPackageName())), REQUEST_UNKNOWN_APPS);
                        return;
                    }
                    // The button is set up before launching, so it still offers the install when
                    // the user comes back from a closed installer.
                    actionButton.setText("ИНСТАЛИРАЙ");
                    actionButton.setEnabled(true);
                    actionButton.setOnClickListener(new UpdateClickListener(this, 1));
                    // The authority must match a provider declared by the app; getUriForFile
                    // throws IllegalArgumentException for a file outside its paths, which the
                    // RuntimeException branch catches.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", downloadedApk);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                            .setDataAndType(uri, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The URI is also put in ClipData alongside the read flag so the grant reaches
                    // the installer activity.
                    intent.setClipData(ClipData.newRawUri("Northcab update", uri));
                    // Set before launching so onDestroy keeps the APK while the installer reads it
                    // through the URI.
                    installing = true;
                    startActivityForResult(intent, REQUEST_INSTALL_PACKAGE);
                    return;
                } catch (ActivityNotFoundException e) {
                    awaitingPermission = false;
                    installing = false;
                    showStatus("Инсталаторът не е достъпен на това устройство.");
                    return;
                } catch (RuntimeException e) {
                    awaitingPermission = false;
                    installing = false;
                    Log.w("UPD", "Installer could not open", e);
                    showStatus("Инсталирането не можа да започне. Опитайте отново.");
                    return;
                }
            }
            // The verified file is gone, so the ready state is dropped and the file goes back
            // through verification with automatic install turned on again.
            readyToInstall = false;
            autoInstall = true;
            startVerification();
        }
    }

    //checks whether the installed versionCode is >= the update's targetVersionCode
    public final boolean isUpToDate() {
        // Long.MAX_VALUE marks "version unknown": if the lookup fails, the value stays and the
        // method reports not up to date.
        long current = Long.MAX_VALUE;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), defaultFlags);
            current = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) { }
        // With a target of 42, an installed 41 returns false and an installed 42 or 43 returns
        // true; a non-positive target is never up to date.
        if (targetVersionCode <= 0L || current == Long.MAX_VALUE || current < targetVersionCode) {
            return false;
        }
        // Once up to date, every pending install state and the poll are cleared and the only
        // action left is closing.
        readyToInstall = false;
        autoInstall = false;
        installing = false;
        awaitingPermission = false;
        mainHandler.removeCallbacks(pollRunnable);
        statusText.setText("Приложението вече е обновено.");
        progressBar.setVisibility(View.GONE);
        actionButton.setEnabled(true);
        actionButton.setText("ЗАТВОРИ");
        actionButton.setOnClickListener(new UpdateClickListener(this, 6));
        return true;
    }

    //queues the download via DownloadManager scoped to the app's external downloads directory
    public final void startDownload() {
        // A fresh download always invalidates any earlier verification.
        readyToInstall = false;
        autoInstall = true;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        actionButton.setEnabled(false);
        statusText.setText("Сваляне на актуализацията…");
        try {
            // The previously saved download is removed from the DownloadManager before its id is
            // forgotten, so the old file cannot be picked up as this one.
            long previousId = prefs.getLong("id", -1L);
            if (previousId >= 0) {
                downloadManager.remove(previousId);
            }
            // The id is cleared both in memory and in preferences first, so if a later step
            // throws, no stale id remains.
            downloadId = -1L;
            prefs.edit().remove("id").apply();
            // Earlier update APKs in the same directory are deleted; one that cannot be deleted
            // and still exists aborts the download through the catch block.
            File[] old = targetFile.getParentFile()
                    .listFiles(new UpdateApkFilter(defaultFlags));
            if (old != null) {
                for (File file : old) {
                    if (!file.delete() && file.exists()) {
                        throw new IOException("Cannot remove previous update");
                    }
                }
            }
            // The destination name is targetFile's name in the app's external Downloads directory,
            // so the finished file lands at targetFile.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl))
                    .setTitle("Northcab · актуализация")
                    .setDescription("Сваляне на версия " + versionName)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS,
                            targetFile.getName());
            downloadId = downloadManager.enqueue(request);
            // The id is saved together with the code, URL and hash so a later onCreate reuses it
            // only for the same update.
            prefs.edit().putLong("id", downloadId).putLong("code", targetVersionCode)
                    .putString("url", updateUrl).putString("sha256", expectedSha256).apply();
        } catch (Exception e) {
            Log.w("UPD", "Download could not start", e);
            showStatus("Неуспешно сваляне. Проверете връзката и свободното място.");
        }
    }

    //SHA-256 checks, then package, version and signer checks
    public final void verifyApk(File file) throws PackageManager.NameNotFoundException, IOException {
        // A hash that is not exactly 64 hex characters fails before reading the file; the empty
        // string onCreate substitutes for a missing extra fails here.
        if (!file.isFile() || file.length() == 0L
                || expectedSha256 == null || !expectedSha256.matches("(?i)[0-9a-f]{64}")) {
            throw new IOException("Missing or mismatched APK");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (FileInputStream stream = new FileInputStream(file)) {
                // The file is hashed in 64 KiB chunks instead of being loaded whole.
                byte[] buffer = new byte[65536];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder actual = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each of the 32 digest bytes becomes two lowercase hex digits, 64 characters in
                // all; equalsIgnoreCase also accepts an expected hash written in upper case.
                actual.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            if (!actual.toString().equalsIgnoreCase(expectedSha256)) {
                throw new IOException("Missing or mismatched APK");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        // From API 28, signing certificates are requested as well as the older signatures.
        int flags = Build.VERSION.SDK_INT >= 28
                ? PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES
                : PackageManager.GET_SIGNATURES;
        PackageManager manager = getPackageManager();
        PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), flags);
        // Throws NameNotFoundException to the caller if this app's own package cannot be read.
        PackageInfo installed = manager.getPackageInfo(getPackageName(), flags);
        // The archive must be this package, exactly the target version and strictly newer than the
        // installed one; with target 42, an archive 42 over installed 41 passes, while the same
        // archive over installed 42 fails.
        if (archive == null
                || !getPackageName().equals(archive.packageName)
                || (Build.VERSION.SDK_INT >= 28
                    ? archive.getLongVersionCode() : archive.versionCode) != targetVersionCode
                || (Build.VERSION.SDK_INT >= 28
                    ? archive.getLongVersionCode() : archive.versionCode)
                    <= (Build.VERSION.SDK_INT >= 28
                    ? installed.getLongVersionCode() : installed.versionCode)) {
            throw new IOException("Package/version mismatch");
        }
        // From API 28 the signers come from signingInfo, which may be null; older releases read
        // the signatures array.
        Signature[] installedSignatures = Build.VERSION.SDK_INT >= 28
                ? installed.signingInfo == null ? null
                    : installed.signingInfo.getApkContentsSigners()
                : installed.signatures;
        Signature[] archiveSignatures = Build.VERSION.SDK_INT >= 28
                ? archive.signingInfo == null ? null
                    : archive.signingInfo.getApkContentsSigners()
                : archive.signatures;
        // When the first lookup yields no signers, both sides fall back to a plain GET_SIGNATURES
        // query.
        if (installedSignatures == null || installedSignatures.length == 0) {
            installedSignatures = manager.getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        }
        if (archiveSignatures == null || archiveSignatures.length == 0) {
            PackageInfo legacy = manager.getPackageArchiveInfo(
                    file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (legacy != null) {
                archiveSignatures = legacy.signatures;
            }
        }
        // Both signer lists must be non-empty and equal as sets, so order and duplicates do not
        // matter.
        if (installedSignatures == null || archiveSignatures == null
                || installedSignatures.length == 0 || archiveSignatures.length == 0
                || !new HashSet<>(Arrays.asList(installedSignatures))
                    .equals(new HashSet<>(Arrays.asList(archiveSignatures)))) {
            throw new IOException("APK signer mismatch");
        }
    }

    /**
     * Converts dp to pixels: at density 2.75, 16 dp becomes 44 px.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the unknown-sources screen: automatic install resumes only if the permission
        // is now granted.
        if (requestCode == REQUEST_UNKNOWN_APPS) {
            awaitingPermission = false;
            autoInstall = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && getPackageManager().canRequestPackageInstalls();
        }
        // The installer has closed; isUpToDate switches to the close state if the installed
        // version now meets the target, otherwise the user is told they can try again.
        if (requestCode == REQUEST_INSTALL_PACKAGE) {
            installing = false;
            autoInstall = false;
            if (!isUpToDate()) {
                statusText.setText("Инсталаторът е затворен. Можете да опитате отново.");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // -1 when the extra is missing, which is rejected below.
        targetVersionCode = getIntent().getLongExtra("code", -1L);
        updateUrl = getIntent().getStringExtra("url");
        versionName = getIntent().getStringExtra("name");
        expectedSha256 = getIntent().getStringExtra("sha256");
        if (expectedSha256 == null) {
            // An empty string instead of null keeps the later equals and matches calls from
            // failing; it never passes the hash check.
            expectedSha256 = "";
        }
        // Only the three saved flags are restored; readyToInstall and checking start over and are
        // rebuilt by polling.
        if (savedInstanceState != null) {
            awaitingPermission = savedInstanceState.getBoolean("permission");
            installing = savedInstanceState.getBoolean("installing");
            autoInstall = savedInstanceState.getBoolean("auto", true);
        }
        android.widget.LinearLayout card = UiHelpers.createCard(this);
        UiHelpers.addTitleSection(card, "АКТУАЛИЗАЦИЯ", versionName);
        statusText = UiHelpers.createLabel(18, 0xffbbbbbb, this, "Подготовка за сваляне…");
        statusText.setPadding(0, dp(24), 0, dp(20));
        card.addView(statusText, new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
        statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setProgressTintList(ColorStateList.valueOf(0xff035eb9));
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xff035eb9));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(0xff1a2530));
        card.addView(progressBar, new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dp(12)));
        actionButton = UiHelpers.createButton(card, "СВАЛЯНЕ…", true);
        actionButton.setEnabled(false);
        Button laterButton = UiHelpers.createButton(card, "ПО-КЪСНО", false);
        laterButton.setOnClickListener(new UpdateClickListener(this, 3));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        android.widget.ScrollView scrollView = new android.widget.ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.setClipToPadding(false);
        scrollView.addView(card, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        scrollParams.setMargins(dp(16), dp(16), dp(16), dp(16));
        root.addView(scrollView, scrollParams);
        setContentView(root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(26));
        if (targetVersionCode <= 0L) {
            showStatus("Невалидни данни за актуализация.");
        } else {
            if (!isUpToDate()) {
                boolean validUrl = false;
                // A null URL becomes empty, which HttpUrl.parse rejects by returning null, as it
                // does for any non-HTTP(S) address.
                String trustedUrl = updateUrl == null ? "" : updateUrl;
                try {
                    validUrl = HttpUrl.parse(trustedUrl) != null;
                } catch (IllegalArgumentException e) {
                    validUrl = false;
                }
                if (!validUrl || expectedSha256 == null || !expectedSha256.matches("(?i)[0-9a-f]{64}")) {
                    showStatus("Невалиден адрес за актуализация.");
                } else {
                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    prefs = getSharedPreferences("apk_update", MODE_PRIVATE);
                    File directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (downloadManager != null && directory != null) {
                        // The version code in the name keeps files of different updates apart.
                        targetFile = new File(directory,
                                "taxipro-update-" + targetVersionCode + ".apk");
                        // A saved id is reused only when code, URL and hash all match; saved code
                        // 41 with a new target of 42 leaves downloadId at -1 and starts a new
                        // download.
                        if (prefs.getLong("code", -1L) == targetVersionCode
                                && updateUrl.equals(prefs.getString("url", ""))
                                && expectedSha256.equals(prefs.getString("sha256", ""))) {
                            downloadId = prefs.getLong("id", -1L);
                        }
                        // Also true when the matching saved entry has no id left after an earlier
                        // failure.
                        if (downloadId < 0L) {
                            startDownload();
                        }
                    } else {
                        showStatus("Свалянето не е достъпно на това устройство.");
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Stops polling and interrupts any running verification before the activity goes away.
        mainHandler.removeCallbacks(pollRunnable);
        ioExecutor.shutdownNow();
        // The APK is kept while an install is in progress, since the installer reads it through
        // the content URI, and across a configuration change, whose new instance resumes the same
        // download id and checks the same file again.
        if (!installing && !isChangingConfigurations() && downloadedApk != null) {
            downloadedApk.delete();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // With resumed false, tryInstall does nothing until the activity returns to the
        // foreground.
        resumed = false;
        mainHandler.removeCallbacks(pollRunnable);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // An up-to-date app needs no polling.
        if (!isUpToDate()) {
            if (awaitingPermission) {
                awaitingPermission = false;
                // Returning from settings may not deliver onActivityResult, so the permission
                // state is read again here.
                autoInstall = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && getPackageManager().canRequestPackageInstalls();
            }
            // Posted rather than run directly, so the first poll runs after onResume has finished.
            mainHandler.post(pollRunnable);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate.
        outState.putBoolean("permission", awaitingPermission);
        outState.putBoolean("installing", installing);
        outState.putBoolean("auto", autoInstall);
    }

    /**
     * One look at the queued download: running, it shows the progress and looks again in a
     * second; finished, it starts the verification; failed or gone, it offers a retry.
     */
    public final void pollDownload() {
        // Any pending repost is dropped so this call is the only poll in flight.
        mainHandler.removeCallbacks(pollRunnable);
        // After verification the download is no longer queried; the installer opens only while
        // autoInstall is set.
        if (readyToInstall) {
            if (autoInstall) {
                tryInstall();
            }
            return;
        }
        // Skips while a verification is running, when onCreate never obtained a DownloadManager or
        // when no download is queued.
        if (checking || downloadManager == null || downloadId < 0L) {
            return;
        }
        // -1 stays when the cursor is empty, meaning the DownloadManager no longer knows the id.
        int status = -1;
        long done = 0L;
        long total = -1L;
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            startVerification();
        } else if (status == DownloadManager.STATUS_FAILED || status == -1) {
            // A failed or vanished download is forgotten, so a retry starts afresh.
            downloadId = -1L;
            prefs.edit().remove("id").apply();
            showStatus("Неуспешно сваляне. Проверете връзката и свободното място.");
        } else {
            // Progress is in tenths of a percent: 3,000,000 of 12,000,000 bytes gives 250 of 1000;
            // an unknown total of -1 leaves the bar indeterminate.
            if (total > 0L) {
                progressBar.setIndeterminate(false);
                progressBar.setMax(1000);
                progressBar.setProgress((int) (done * 1000L / total));
            }
            // Pending, running and paused downloads are all checked again one second later.
            mainHandler.postDelayed(pollRunnable, 1000L);
        }
    }

    public final void startVerification() {
        // checking makes pollDownload return early until the background run ends, so a finished
        // download is not handed to the worker twice.
        checking = true;
        progressBar.setIndeterminate(true);
        statusText.setText("Проверка на актуализацията…");
        ioExecutor.execute(new ActionRunnable(17, this));
    }

}
