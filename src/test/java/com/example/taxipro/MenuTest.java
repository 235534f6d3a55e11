/*
 * Signs the seeded driver in through the login screen, then drives the home menu, the settings
 * menus and the screens they open under Robolectric, checking which activity each control starts,
 * what is stored in SharedPreferences and what the backend keeps. find() and click() locate views
 * by their visible text or content description, looking in the latest dialog while it is showing
 * and otherwise in the activity window, and opened() takes the next started intent. Some tests
 * call the backend directly through post() with the token that sign-in left in ApiSecrets, to
 * check its state. Tests also change static fields (AppVersionReporter, BatteryMonitor,
 * ReminderManager) and the backend.updates system property; the system property is cleared in a
 * finally block.
 */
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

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
    /**
     * The Robolectric application, used for SharedPreferences, permissions and the queues of
     * started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The first view under root whose text or content description is label. */
    private static View find(View v, String label) {
        // A TextView's non-empty text takes precedence over its content description; a view with
        // neither is compared as the string "null", because String.valueOf turns a null
        // description into that.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (label.contentEquals(text != null && text.length() > 0 ? text : String.valueOf(v.getContentDescription()))) {
            return v;
        }
        // Depth-first and in pre-order, so the first match wins, and a parent that matches hides
        // any children with the same label.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity a, String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed is not searched, so after it closes, labels are looked
        // up in the activity window again.
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        View v = find(root, label);
        assertNotNull("no view " + label, v);
        v.performClick();
        // Runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String opened(Activity a) {
        // getNextStartedActivity() consumes the intent, so each call reports the next start in the
        // queue, or null when it is empty.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Signs the seeded driver in through the login screen. */
    private void signIn() throws InterruptedException {
        MainActivity login = Device.submitLogin("0888123456", "2468");
        // peek leaves the login's intent in the queue; the clear then empties it, so later
        // opened() calls see only starts made by the test.
        assertTrue("no sign-in", Device.until(() -> shadowOf(login).peekNextStartedActivity() != null));
        shadowOf(app).clearNextStartedActivities();
    }

    private static JSONObject post(String endpoint, String body) throws Exception {
        // Each call opens its own connection and sends the bearer token left by the last sign-in.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendConfig.API + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + ApiSecrets.token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // A status below 400 reads the body and anything else reads the error stream; both are
        // parsed as JSON, so a body that is not JSON throws and fails the test.
        return new JSONObject(new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
                .readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void theMenuButtonsOpenTheirScreensAndTheLocationServiceStarts() throws Exception {
        signIn();
        // Granted before the menu is built, so the permissions are already present when the menu
        // is created.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        ActivityController<menu> c = Robolectric.buildActivity(menu.class).setup();
        menu home = c.get();
        // Only the head of the service queue is checked, so this passes only if LocationService is
        // the first service started.
        assertTrue("no LocationService", Device.until(() -> {
            Intent s = shadowOf(app).peekNextStartedService();
            return s != null && LocationService.class.getName().equals(s.getComponent().getClassName());
        }));
        // buttons[i] has to open screens[i]; the two arrays are matched by index and must stay the
        // same length.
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
        // The flag sits in a one-element array so that the anonymous receiver can set it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context c, Intent i) {
                        bubble[0] = true;
                    }
                }, new android.content.IntentFilter("com.example.taxipro.ACTION_SHOW_BUBBLE"));
        home.findViewById(R.id.lokBtn).performClick();
        // LocalBroadcastManager's asynchronous sendBroadcast delivers through a main-thread
        // handler, so the receiver runs only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bubble[0]);
        home.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(home.isFinishing());
        // PANIC is for TAXI and TRUCK only.
        app.getSharedPreferences("driver_prefs", 0).edit().putString("driving_role", "BUS").commit();
        // The role is changed after home was built, so a new menu is built to read it; its panic
        // button has to be disabled.
        assertFalse(Robolectric.buildActivity(menu.class).setup().get().findViewById(R.id.btnPanic).isEnabled());
    }

    @Test
    public void theFirstMenuVisitShowsTheButtonHoldTutorialOnce() throws Exception {
        signIn();
        // The tutorial is checked after window focus and half a second of looper time.
        ActivityController<menu> c = Robolectric.buildActivity(menu.class).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog practice = ShadowDialog.getLatestDialog();
        assertTrue(practice.isShowing());
        // The close button counts down 5 s before it works.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds have passed, more than the five-second countdown, so the close button
        // responds to this click.
        click(c.get(), "РАЗБРАХ");
        Dialog hint = ShadowDialog.getLatestDialog();
        // The hint has to be a new dialog that is showing, not the practice dialog again.
        assertTrue(hint != practice && hint.isShowing());
        // A long press on that label inside the hint closes the hint and stores 142, the installed
        // version code that the update test also relies on.
        find(hint.getWindow().getDecorView(), "ПРИЯТЕЛИ").performLongClick();
        assertFalse(hint.isShowing());
        assertEquals(142, app.getSharedPreferences("button_hold_tutorial", 0).getInt("acknowledged_version", -1));
        // The held button's hint has НАСТРОЙКИ, which opens the friends settings.
        Dialog info = ShadowDialog.getLatestDialog();
        // click() searches the latest dialog while it is showing, which here is the info dialog
        // that opened after the hold.
        click(c.get(), "НАСТРОЙКИ");
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(FriendsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("friends_settings", false));
        // Acknowledged: the next visit shows nothing.
        Robolectric.buildActivity(menu.class).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No new dialog appeared, so the latest one is still the info dialog from before.
        assertEquals(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void holdingFriendsInTheMenuShowsTheSettingsButtonWhichOpensTheFriendsSettings() throws Exception {
        signIn();
        ActivityController<menu> c = Robolectric.buildActivity(menu.class).setup();
        View friends = c.get().findViewById(R.id.btnFriends);
        // A hold is a DOWN with no UP; 1600 ms of looper time lets the long-press handling run
        // before the settings button is clicked.
        friends.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        click(c.get(), "НАСТРОЙКИ");
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(FriendsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("friends_settings", false));
    }

    @Test
    public void aNewerVersionInTheUpdateManifestIsOfferedAndAChangedDownloadIsRefused() throws Exception {
        signIn();
        // The temp file's name starts with taxipro-143, and the download URL is checked below
        // against that name.
        File apk = File.createTempFile("taxipro-143", ".apk");
        Files.write(apk.toPath(), "an update package".getBytes(StandardCharsets.UTF_8));
        File data = File.createTempFile("updates", ".json");
        // %d receives the versionCode; the apk path goes into the JSON as it stands.
        String entry = "{\"packages\": [{\"apk\": \"" + apk + "\", \"packageName\": \"com.example.taxipro\", "
                + "\"versionCode\": %d, \"versionName\": \"0.133.0\", \"notes\": \"Нови стоянки.\"}]}";
        // The installed version (142) is not newer: nothing is shown.
        Files.write(data.toPath(), String.format(entry, 142).getBytes(StandardCharsets.UTF_8));
        // Points the app at the update manifest for this test only; the finally block clears it.
        System.setProperty("backend.updates", data.getPath());
        try {
            Robolectric.buildActivity(menu.class).setup();
            // A real 1.5 s sleep and then an idle give the background check time to finish, so the
            // null dialog means no prompt and not a prompt that has not arrived yet.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());

            Files.write(data.toPath(), String.format(entry, 143).getBytes(StandardCharsets.UTF_8));
            menu home = Robolectric.buildActivity(menu.class).setup().get();
            // 143 is above the installed 142, so this time a prompt appears.
            assertTrue("no update prompt", Device.until(() -> ShadowDialog.getLatestDialog() != null));
            View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(find(prompt, "0.133.0"));
            assertNotNull(find(prompt, "Нови стоянки."));
            click(home, "ОБНОВИ");
            Intent update = shadowOf(home).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
            // The version code travels to UpdateActivity as a long extra named code.
            assertEquals(143L, update.getLongExtra("code", 0));

            ActivityController<UpdateActivity> updating = Robolectric.buildActivity(UpdateActivity.class, update).setup();
            UpdateActivity screen = updating.get();
            // The shadow DownloadManager keeps each enqueued request, looked up here by the
            // screen's downloadId.
            DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(
                    android.content.Context.DOWNLOAD_SERVICE)).getRequest(screen.downloadId);
            String url = shadowOf(request).getUri().toString();
            // The URL is BackendConfig.UPDATES_APK, then /updates/, then the file's name.
            assertEquals(BackendConfig.UPDATES_APK + "/updates/" + apk.getName(), url);

            // The file changes on its way (after the manifest gave its SHA-256): the device's download
            // service puts the server's bytes at the request's destination, and the check refuses them.
            Files.write(apk.toPath(), "another package".getBytes(StandardCharsets.UTF_8));
            // The test does the download service's job: it fetches the server's current bytes and
            // writes them to the request's destination.
            Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(),
                    new URL(url).openStream().readAllBytes());
            // Marking the request successful, then a second of looper time, lets the screen pick
            // up the completed download and check it.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(Device.until(() -> screen.statusText.getText().toString().startsWith("Актуализацията не може")));
            assertFalse(screen.readyToInstall);

            // A checked download outlives a rotation: the new screen resumes the same download and checks it again.
            File downloaded = new File(shadowOf(request).getDestination().getPath());
            // The original bytes are written back to the downloaded file, so it is expected to
            // pass the check on the recreated screen.
            Files.write(downloaded.toPath(), "an update package".getBytes(StandardCharsets.UTF_8));
            screen.downloadedApk = downloaded;
            updating.recreate();
            assertTrue(downloaded.exists());
            // The download id survives recreate(), so the new screen follows the same request
            // instead of enqueuing another.
            assertEquals(screen.downloadId, updating.get().downloadId);
        } finally {
            System.clearProperty("backend.updates");
        }
    }

    @Test
    public void theSettingsMenusOpenTheirScreensAndTheCarIsKept() throws Exception {
        signIn();
        ActivityController<SetingsMenu> sc = Robolectric.buildActivity(SetingsMenu.class).setup();
        // Paired by index, like the menu test's buttons and screens.
        int[] ids = {R.id.btnStandsUsage, R.id.btnQuickFeedback, R.id.btnFeedback};
        Class<?>[] screens = {SettingsMenuActivity.class, MessagesActivity.class, PriceListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            sc.get().findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), opened(sc.get()));
            sc.pause().resume();
        }
        // Flights need the arrivals_flight feature, which the seeded driver lacks; the exit menu's
        // Партньори does not.
        assertFalse(sc.get().findViewById(R.id.btnFlightInfo).isEnabled());
        // The flights button above is disabled, but this screen's settings button stays enabled
        // for the same driver.
        BrightnessActivity exit = Robolectric.buildActivity(BrightnessActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exit.findViewById(R.id.settingsButton).isEnabled());
        sc.get().findViewById(R.id.btnExit).performClick();
        assertTrue(sc.get().isFinishing());

        ActivityController<SettingsMenuActivity> tc = Robolectric.buildActivity(SettingsMenuActivity.class).setup();
        // Each label has to match a tile's text or content description exactly, since find()
        // compares whole strings.
        String[] tiles = {"ПАНИК OFF", "НАСТРОЙКИ ПОТРЕБИТЕЛ", "НАСТРОЙКИ АВТОМОБИЛ", "МОИТЕ РЕКЛАМИ",
                "Настройки на устройството"};
        Class<?>[] tileScreens = {PanicStopActivity.class, UserSettingsActivity.class, CarSettingsActivity.class,
                AdSlotsActivity.class, DeviceSettingsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(tc.get(), tiles[i]);
            assertEquals(tileScreens[i].getName(), opened(tc.get()));
            tc.pause().resume();
        }
        CarSettingsActivity car = Robolectric.buildActivity(CarSettingsActivity.class).setup().get();
        // Make index 2 and a lowercase, spaced plate are saved; after the round trip the plate
        // comes back as CA1234AB, uppercased with the spaces removed.
        car.makeSpinner.setSelection(2);
        car.plateInput.setText("ca 1234 ab");
        car.save();
        Device.await(car::isFinishing);
        // The car is the server's now: the app's next whoami brings it back.
        AppVersionReporter.lastReportedKey = "";
        AppVersionReporter.sendAppInfo(app, true);
        Device.await(() -> AppVersionReporter.pendingReport == null);
        CarSettingsActivity again = Robolectric.buildActivity(CarSettingsActivity.class).setup().get();
        assertEquals("CA1234AB", again.plateInput.getText().toString());
        assertEquals(2, again.makeSpinner.getSelectedItemPosition());
    }

    /** The profile form of UserSettingsActivity, as it works while the account module is not joined. */
    private UserSettingsActivity profileForm() throws InterruptedException {
        eu.lanlenor.authtest.ReminderManager.callbacks = null;
        UserSettingsActivity form = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // The form is ready once the profile has loaded and no save is running.
        assertTrue("profile not loaded", Device.until(() -> form.ready && !form.saving));
        return form;
    }

    @Test
    public void userSettingsLoadTheProfileSaveItWithTheRevisionAndCancelAPendingPhone() throws Exception {
        signIn();
        // Joined with the account module (as GlobalClass leaves it), the screen hands over to its profile page.
        UserSettingsActivity joined = Robolectric.buildActivity(UserSettingsActivity.class).create().get();
        assertTrue(joined.isFinishing());
        Intent handover = shadowOf(joined).getNextStartedActivity();
        assertEquals(eu.lanlenor.authtest.AuthTestActivity.class.getName(), handover.getComponent().getClassName());
        assertEquals("PROFILE", handover.getStringExtra("host_page"));

        UserSettingsActivity form = profileForm();
        assertEquals("359888123456", form.phoneField.getText().toString());
        assertEquals("Иван", form.firstNameField.getText().toString());
        // The revision is captured so the save can be recognised as done when the form's revision
        // goes above it.
        int revision = form.revision;
        form.lastNameField.setText("Георгиев");
        form.phoneField.setText("0888999000");
        form.currentPasswordField.setText("2468");
        form.regionSpinner.setSelection(3);
        // The listener is called by hand, so whatever the screen does for region 3 happens before
        // the municipality choice.
        form.regionSpinner.getOnItemSelectedListener().onItemSelected(form.regionSpinner, null, 3, 3);
        form.municipalitySpinner.setSelection(1);
        form.screen.actionButton.performClick();
        assertTrue(Device.until(() -> form.revision > revision && !form.saving));
        // The surname applies at once; the phone and the area wait 24 hours.
        SharedPreferences prefs = app.getSharedPreferences("driver_prefs", 0);
        assertEquals("Георгиев", prefs.getString("l_name", ""));
        // The phone field still holds the old number, and the two pending rows are the phone and
        // the area.
        assertEquals("359888123456", form.phoneField.getText().toString());
        assertTrue(form.pendingText.getText().toString().startsWith("Телефон: 0888999000"));
        assertEquals(2, form.pendingContainer.getChildCount());

        // A tap on the first row cancels the pending phone, leaving one row, the area.
        form.pendingContainer.getChildAt(0).performClick();
        assertTrue(Device.until(() -> form.pendingContainer.getChildCount() == 1 && !form.saving));
        assertTrue(form.pendingText.getText().toString().startsWith("Област / община: Варна"));
        // Shown again on a new visit, from the server.
        UserSettingsActivity again = profileForm();
        assertEquals("Георгиев", again.lastNameField.getText().toString());
        assertEquals(1, again.pendingContainer.getChildCount());
    }

    @Test
    public void aPhoneOfTheWrongLengthAndAWrongCurrentPasswordAreRefused() throws Exception {
        signIn();
        UserSettingsActivity form = profileForm();
        int revision = form.revision;
        // Eight digits is below the minimum of 9, so the form refuses locally and never starts
        // saving.
        form.phoneField.setText("08881234");
        form.screen.actionButton.performClick();
        assertEquals("Въведете от 9 до 15 цифри", String.valueOf(form.phoneField.getError()));
        assertFalse(form.saving);

        form.phoneField.setText("0888123456");
        form.regionSpinner.setSelection(3);
        form.regionSpinner.getOnItemSelectedListener().onItemSelected(form.regionSpinner, null, 3, 3);
        form.municipalitySpinner.setSelection(1);
        form.newPasswordField.setText("1357");
        form.confirmPasswordField.setText("1357");
        // The wrong current password is refused, and a new load shows the same revision, so
        // nothing was stored.
        form.currentPasswordField.setText("1111");
        form.screen.actionButton.performClick();
        assertTrue(Device.until(() -> !form.saving));
        assertTrue(form.statusView.getText().toString().startsWith("Грешна текуща парола."));
        assertEquals(revision, profileForm().revision);
    }

    @Test
    public void deviceSettingsAreStoredAndTheBootReceiverActsOnThem() throws Exception {
        signIn();
        ActivityController<DeviceSettingsActivity> dc = Robolectric.buildActivity(DeviceSettingsActivity.class).setup();
        DeviceSettingsActivity screen = dc.get();
        // Labels are English at first because of the test locale; once language bg is saved the
        // screen shows Bulgarian, which the later clicks use.
        click(screen, "Language");
        click(screen, "БЪЛГАРСКИ");
        click(screen, "Save");
        assertEquals("bg", app.getSharedPreferences("device", 0).getString("language", ""));
        assertNotNull("not in Bulgarian", find(screen.getWindow().getDecorView(), "Език"));

        click(screen, "Старт при включване");
        click(screen, "ON");
        click(screen, "Запази");
        assertTrue(app.getSharedPreferences("device_autostart", 0).getBoolean("enabled", false));
        click(screen, "Плаващ бутон");
        click(screen, "МАЛЪК");
        click(screen, "Запази");
        // The МАЛЪК choice is stored as size 2.
        assertEquals(2, app.getSharedPreferences("floating", 0).getInt("size", -1));
        click(screen, "START / STOP");
        // One click on that label turns android_auto on.
        click(screen, "Android Auto START / STOP OFF");
        assertTrue(app.getSharedPreferences("device_connections", 0).getBoolean("android_auto", false));
        // Shown again after a restart.
        DeviceSettingsActivity again = Robolectric.buildActivity(DeviceSettingsActivity.class).setup().get();
        assertNotNull(find(again.getWindow().getDecorView(), "Старт при включване"));

        // On boot, start-on-boot starts the location service for the signed-in driver.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Clearing the queue means the next started service has to come from the boot receiver.
        shadowOf(app).clearStartedServices();
        // The receiver is called directly with a boot intent instead of through a system
        // broadcast.
        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Bluetooth START / STOP: a chosen device connecting starts it too.
        app.getSharedPreferences("device_connections", 0).edit().putBoolean("bluetooth", true)
                .putStringSet("devices", java.util.Collections.singleton("00:11:22:33:44:55")).commit();
        // The connected device's address is in the stored set, so the connection starts the
        // service and sets the active flag.
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(
                android.bluetooth.BluetoothDevice.EXTRA_DEVICE,
                android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        assertTrue("not started on connect", Device.until(() -> shadowOf(app).peekNextStartedService() != null));
        assertTrue(app.getSharedPreferences("device_connections", 0).getBoolean("active", false));
    }

    @Test
    public void thePauseScreenDimsOpensSearchAndLogsOut() throws Exception {
        signIn();
        // Brightness is restored before the screen is built, so the dimmer clicks go 15%, then 5%,
        // then back to 100%.
        BatteryMonitor.restoreBrightness();
        ActivityController<BrightnessActivity> bc = Robolectric.buildActivity(BrightnessActivity.class).setup();
        BrightnessActivity pause = bc.get();
        View dimmer = pause.findViewById(R.id.brightnessButton);
        String[] levels = {"Димер: 15%", "Димер: 5%", "Димер: 100%"};
        for (String level : levels) {
            dimmer.performClick();
            assertEquals(level, dimmer.getContentDescription());
        }
        pause.findViewById(R.id.closeButton).performClick();
        assertEquals(SearchMenuActivity.class.getName(), opened(pause));
        bc.pause().resume();
        // That button logs out: MainActivity is started and the stored token is gone.
        pause.findViewById(R.id.filterButton).performClick();
        assertTrue("no logout", Device.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), opened(pause));
        assertFalse(ApiSecrets.hasToken());
    }

    @Test
    public void theAppVersionAndThePageCountsReachTheServer() throws Exception {
        signIn();
        AppVersionReporter.sendAppInfo(app, true);
        assertTrue("no whoami", Device.until(() -> AppVersionReporter.pendingReport == null));
        // The backend returns the version code as the string 142.
        JSONObject me = post("whoami.php", "{}");
        assertEquals("142", me.getJSONObject("driver").getString("app_version_code"));

        ActivityController<FriendsActivity> friends = Robolectric.buildActivity(FriendsActivity.class).setup();
        // Six seconds of looper time on the friends screen; the usage count is then acknowledged
        // under driver 101 in the preferences named after the install id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        String key = UsageTracker.getInstallId(app);
        assertTrue("no usage report", Device.until(() -> app.getSharedPreferences("usage_v1_" + key, 0)
                .getLong("ack_101_friends", 0) == 1));
        // A collect with empty counters returns the counters the backend keeps, where friends must
        // be 1.
        JSONObject kept = post("usage.php", "{\"action\": \"collect\", \"installation\": \"" + key
                + "\", \"counters\": {}}");
        assertEquals(1, kept.getJSONObject("counters").getInt("friends"));
        friends.pause();
    }
}
