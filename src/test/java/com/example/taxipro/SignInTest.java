/*
 * Drives the app's sign-in, session and Google sign-in flows under Robolectric against the backend
 * at BackendConfig.API, using the Device helpers to submit credentials and wait for the next
 * screen. Each test checks both what the user sees (which activity opens, which message shows) and
 * the stored state: the token in ApiSecrets and the driver id and isLoggedIn flag in the
 * driver_prefs preferences. Some tests call the backend directly over HttpURLConnection to change
 * server state that the app must then notice. The Google path runs the Play services sign-in hub
 * with an account added to the shadow AccountManager.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Phone and password sign-in against the stand-in backend (seeded from
 * src/test/resources/backend-seed.json), and logout.
 */
@RunWith(BackendTestRunner.class)
public class SignInTest {

    /**
     * Depth-first search of the view tree that returns the first TextView whose text equals the
     * given string exactly, checking a view before its children, or null if none matches;
     * contentEquals compares any CharSequence, so styled text still matches.
     */
    private static android.view.View findText(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aSeededDriverSignsInToTheWelcomeScreenAndStartOpensTheMenu() throws Exception {
        MainActivity login = Device.submitLogin("0888123456", "2468");
        Intent welcome = Device.nextStarted(login);
        assertNotNull("no screen after the login", welcome);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The token must be "tp1_" followed by 64 lowercase hex digits, which is the length of 32
        // bytes written as hex.
        assertTrue(ApiSecrets.token.matches("tp1_[a-f0-9]{64}"));
        // The server's driver id is stored as a string under "id"; the empty default makes a
        // missing key fail the assertion.
        assertEquals("101", login.getSharedPreferences("driver_prefs", 0).getString("id", ""));

        // The stored session goes straight on from the login screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh login screen reads the stored session and forwards to the welcome screen without
        // a new submit.
        assertEquals(WelcomeActivity.class.getName(), Device.nextStarted(again).getComponent().getClassName());

        Activity home = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        android.view.View start = findText(home.getWindow().getDecorView(), "СТАРТ");
        assertNotNull(start);
        start.performClick();
        // Runs the work the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(menu.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsPostedOnceAndRefusedWithTheServersMessage() throws Exception {
        // The stand-in's request log (backend.log) shows each login_driver.php that reaches it.
        java.io.PrintStream out = System.out;
        // Captures stdout so the lines printed by the backend's request log can be counted.
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(log, true, "UTF-8"));
        System.setProperty("backend.log", "true");
        MainActivity login;
        try {
            login = Device.submitLogin("0888123456", "1111");
            Device.await(() -> login.findViewById(R.id.editCityName).isEnabled());
        } finally {
            System.clearProperty("backend.log");
            System.setOut(out);
        }
        // Counts occurrences by splitting; with -1 trailing empty parts are kept, so one
        // occurrence gives 2 parts and 2 - 1 = 1, which proves the refused login was posted
        // exactly once.
        assertEquals(1, log.toString("UTF-8").split("POST /taxi_api/login_driver.php -> 401", -1).length - 1);
        assertEquals("Грешен телефон или парола.", ((TextView) login.findViewById(R.id.tvMessage)).getText().toString());
        assertFalse(login.getSharedPreferences("driver_prefs", 0).getBoolean("isLoggedIn", false));
    }

    @Test
    public void aSessionThatTheServerEndedSendsTheAppBackToTheLoginScreen() throws Exception {
        MainActivity login = Device.submitLogin("0888123456", "2468");
        Intent welcome = Device.nextStarted(login);
        Activity home = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // Drains anything the welcome screen started, so the polling below only sees the redirect
        // to login.
        shadowOf(home).getNextStartedActivity();
        // Another client ends the session on the server.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                BackendConfig.API + "logout.php").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + ApiSecrets.token);
        assertEquals(200, c.getResponseCode());

        // The app reports itself (whoami.php) every 15 s while a screen is in front.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent next = null;
        // Up to 400 rounds of 500 ms looper time, which covers many 15 s report intervals; the
        // short real sleep lets the background network reply arrive, and both the application and
        // the screen are checked because either may start the login screen.
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) next = shadowOf(home).getNextStartedActivity();
            Thread.sleep(25);
        }
        assertNotNull("the app stayed signed in", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ApiSecrets.hasToken());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheLoginScreen() throws Exception {
        MainActivity login = Device.submitLogin("0888123456", "2468");
        assertNotNull(Device.nextStarted(login));
        ExitAccount exit = Robolectric.buildActivity(ExitAccount.class).setup().get();
        exit.findViewById(R.id.close_button).performClick();
        Intent next = Device.nextStarted(exit);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so the flag must actually be stored as false for this to pass.
        assertFalse(exit.getSharedPreferences("driver_prefs", 0).getBoolean("isLoggedIn", true));
        assertFalse(ApiSecrets.hasToken());
    }

    /** Taps ВХОД С GOOGLE; the chooser (the Play services stand-in) answers with the device's Google account. */
    private static Intent signInWithGoogle(MainActivity login) throws InterruptedException {
        // The tapped view starts the Google chooser for a result.
        login.findViewById(R.id.editPoiName).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
        // Clears the same launch from the plain started list, so Device.nextStarted later returns
        // the screen opened after the result.
        shadowOf(login).getNextStartedActivity();
        Activity hub = Robolectric.buildActivity(
                com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class, chooser).setup().get();
        // Hands the hub's result back to the login screen as its activity result.
        shadowOf(login).receiveResult(chooser, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return Device.nextStarted(login);
    }

    @Test
    public void aGoogleAccountGoesIntoRegistrationUntilItIsLinkedToTheDriverThenSignsIn() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> first =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity login = first.get();
        // The hub picks this account as the device's Google account.
        shadowOf(android.accounts.AccountManager.get(login)).addAccount(
                new android.accounts.Account("maria.georgieva@gmail.com", "com.google"));
        assertEquals(RegistrationPhoneActivity.class.getName(), signInWithGoogle(login).getComponent().getClassName());
        String googleId = ((GlobalClass) login.getApplication()).googleId;
        assertFalse(googleId.isEmpty());
        // Shuts the first login screen down so it cannot react to the second sign-in.
        first.pause().stop().destroy();

        // The driver links the account with phone and password (registration's link step).
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                BackendConfig.API + "link_google.php").openConnection();
        c.setDoOutput(true);
        // Writing a body turns the request into a POST; the form links the Google id to a second
        // seeded driver.
        c.getOutputStream().write(("phone=0888654321&password=1357&google_id=" + googleId).getBytes());
        assertEquals(200, c.getResponseCode());

        Intent next = signInWithGoogle(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Preferences are shared by the whole app, so the old screen reads the id stored by the
        // second sign-in.
        assertEquals("102", login.getSharedPreferences("driver_prefs", 0).getString("id", ""));
    }
}
