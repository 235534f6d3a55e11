package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The driver's home menu and the settings screens, against the stand-in backend (seeded driver 101).
 */
@RunWith(BackendTestRunner.class)
public class MenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper (and lets background requests finish) until the condition holds. */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The first view under root whose text or content description is label. */
    private static View find(View v, String label) {
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (label.contentEquals(text != null && text.length() > 0 ? text : String.valueOf(v.getContentDescription()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity a, String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        View v = find(root, label);
        assertNotNull("no view " + label, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Signs the seeded driver in through the login screen. */
    private void signIn() throws InterruptedException {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etRegistrationNumber)).setText("0888123456");
        ((TextView) login.findViewById(R.id.etPartnerNumber)).setText("2468");
        login.findViewById(R.id.editCityName).performClick();
        assertTrue("no sign-in", until(() -> shadowOf(login).peekNextStartedActivity() != null));
        shadowOf(app).clearNextStartedActivities();
    }

    private static JSONObject post(String endpoint, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendConfig.API + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + ApiSecrets.token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
                .readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void theMenuButtonsOpenTheirScreensAndTheLocationServiceStarts() throws Exception {
        signIn();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        ActivityController<menu> c = Robolectric.buildActivity(menu.class).setup();
        menu home = c.get();
        assertTrue("no LocationService", until(() -> {
            Intent s = shadowOf(app).peekNextStartedService();
            return s != null && LocationService.class.getName().equals(s.getComponent().getClassName());
        }));
        int[] buttons = {R.id.btnFriends, R.id.btnPanic, R.id.simulateStandard, R.id.cityBtn, R.id.kwtoBtn,
                R.id.btnShift, R.id.portboxBtn};
        Class<?>[] screens = {FriendsActivity.class, PanicActivateActivity.class, BrightnessActivity.class,
                SignalActivity.class, Map.class, StandListActivity.class, SetingsMenu.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(home));
            c.pause().resume();
        }
        // Minimize shows the floating button and sends the app to the background; back does nothing.
        boolean[] bubble = {false};
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context c, Intent i) {
                        bubble[0] = true;
                    }
                }, new android.content.IntentFilter("com.example.taxipro.ACTION_SHOW_BUBBLE"));
        home.findViewById(R.id.lokBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bubble[0]);
        home.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(home.isFinishing());
    }

    @Test
    public void theFirstMenuVisitShowsTheButtonHoldTutorialOnce() throws Exception {
        signIn();
        ActivityController<menu> c = Robolectric.buildActivity(menu.class).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog practice = ShadowDialog.getLatestDialog();
        assertTrue(practice.isShowing());
        // The close button counts down 5 s before it works.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        click(c.get(), "РАЗБРАХ");
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint != practice && hint.isShowing());
        find(hint.getWindow().getDecorView(), "ПРИЯТЕЛИ").performLongClick();
        assertFalse(hint.isShowing());
        assertEquals(142, app.getSharedPreferences("button_hold_tutorial", 0).getInt("acknowledged_version", -1));
        // Acknowledged: the next visit shows nothing.
        Dialog info = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(menu.class).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionInTheUpdateManifestIsOfferedAndDownloadedFromTheServer() throws Exception {
        signIn();
        File apk = File.createTempFile("taxipro-143", ".apk");
        Files.write(apk.toPath(), "an update package".getBytes(StandardCharsets.UTF_8));
        File data = File.createTempFile("updates", ".json");
        String entry = "{\"packages\": [{\"apk\": \"" + apk + "\", \"packageName\": \"com.example.taxipro\", "
                + "\"versionCode\": %d, \"versionName\": \"0.133.0\", \"notes\": \"Нови стоянки.\"}]}";
        // The installed version (142) is not newer: nothing is shown.
        Files.write(data.toPath(), String.format(entry, 142).getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.updates", data.getPath());
        try {
            Robolectric.buildActivity(menu.class).setup();
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());

            Files.write(data.toPath(), String.format(entry, 143).getBytes(StandardCharsets.UTF_8));
            menu home = Robolectric.buildActivity(menu.class).setup().get();
            assertTrue("no update prompt", until(() -> ShadowDialog.getLatestDialog() != null));
            assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    "Налична е версия 0.133.0.\n\nНови стоянки."));
            click(home, "ОБНОВИ");
            Intent update = shadowOf(home).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
            assertEquals(143L, update.getLongExtra("code", 0));

            UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
            DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(
                    android.content.Context.DOWNLOAD_SERVICE)).getRequest(screen.downloadId);
            String url = shadowOf(request).getUri().toString();
            assertEquals(BackendConfig.UPDATES_APK + "/updates/" + apk.getName(), url);
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(apk.toPath()),
                    new URL(url).openStream().readAllBytes()));
        } finally {
            System.clearProperty("backend.updates");
        }
    }
}
