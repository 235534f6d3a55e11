/*
 * Drives the inbox, compose, friends and partner screens under Robolectric against a live test
 * backend, checking both what each screen shows and what the server recorded. Before every test
 * the driver that the server records as sender 101 signs in. backend() plays the other party over
 * plain HTTP, find() picks one JSON record by a field, findText() searches a view tree, and
 * openInbox() builds MessagesActivity and waits for its first load. Server state carries over
 * between tests and runs, so message texts get a System.nanoTime() suffix to tell them apart, and
 * a test that leaves an unread message marks it read before it ends.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/**
 * Messages to the dispatch team (DABG) with its answers from the stand-in's dispatch side
 * (dispatch.php), the new-message notice, friends with their phones, and the partner screens.
 */
@RunWith(BackendTestRunner.class)
public class MessagesTest {

    /**
     * Submits the login form and blocks until the login screen starts its next activity, which the
     * tests take as a completed sign-in.
     */
    @Before
    public void signIn() throws Exception {
        MainActivity login = Device.submitLogin("0888123456", "2468");
        Device.await(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** Asks the stand-in as another party would: POST with a form, GET without; the reply's JSON. */
    private static JSONObject backend(String file, String form, String bearer) throws Exception {
        // The URL is BackendConfig.API plus the file name; the bearer header is sent only when a
        // token is given, so the dispatch.php calls go without one and the messages.php calls
        // carry the app's token.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendConfig.API + file).openConnection();
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        // Writing a body makes HttpURLConnection send a POST; with form null nothing is written
        // and the request stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Error statuses (400 and up) still carry a JSON body, so it is read from the error stream
        // instead of letting getInputStream throw.
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Returns the first object whose field, read as a string, equals value, or null. Because
     * optString turns numbers into text, a numeric sender_id of 101 still matches "101".
     */
    private static JSONObject find(JSONArray list, String field, String value) {
        for (int i = 0; i < list.length(); i++) if (value.equals(list.optJSONObject(i).optString(field))) return list.optJSONObject(i);
        return null;
    }

    /**
     * Depth-first search where a view is checked before its children, by text first and then by
     * content description. Matching on containment lets a timed answer be found inside a longer
     * row or read-screen text.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return v;
        if (v.getContentDescription() != null && v.getContentDescription().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A null intent gives a plain start; the call blocks until the loading flag clears, so callers
     * see the list as fetched from the server.
     */
    private static ActivityController<MessagesActivity> openInbox(Intent intent) throws InterruptedException {
        ActivityController<MessagesActivity> c = Robolectric.buildActivity(MessagesActivity.class, intent).setup();
        Device.await(() -> !c.get().loading);
        return c;
    }

    @Test
    public void aMessageReachesDispatchAndItsAnswerComesFirstInTheInboxAndIsMarkedRead() throws Exception {
        MessagesActivity inbox = openInbox(null).get();
        inbox.screen.actionButton.performClick();
        assertEquals("compose", inbox.screenName);
        // An empty message is refused on the screen and sent nowhere.
        inbox.draftInput.setText("   ");
        inbox.screen.actionButton.performClick();
        assertEquals("Въведете текст.", String.valueOf(inbox.draftInput.getError()));
        // The blank draft is refused before any request starts, which is why loading stays false.
        assertFalse(inbox.loading);

        // The nanoTime suffix keeps this text unique on the server, because find() returns the
        // first match only.
        String text = "Опашка на летището " + System.nanoTime();
        inbox.draftInput.setText(text);
        inbox.screen.actionButton.performClick();
        // A successful send takes the screen back to the inbox, and the wait also covers the
        // refresh that follows.
        Device.await(() -> "inbox".equals(inbox.screenName) && !inbox.loading);
        JSONObject sent = find(backend("dispatch.php", null, null).getJSONArray("messages"), "text", text);
        assertNotNull("the message did not reach the server", sent);
        // Sender 101 ties the stored message to the signed-in driver rather than to dispatch.
        assertEquals("101", sent.getString("sender_id"));

        String answer = "Изпращаме колега " + System.nanoTime();
        // Posting driver_id and text to dispatch.php answers as dispatch. The text is URL-encoded
        // because it holds Cyrillic letters and spaces.
        backend("dispatch.php", "driver_id=101&text=" + java.net.URLEncoder.encode(answer, "UTF-8"), null);
        // A fresh inbox is opened so the answer is fetched anew instead of read from the first
        // screen's list.
        ActivityController<MessagesActivity> again = openInbox(null);
        ViewGroup rows = again.get().screen.topContent;
        // The newest message must be the first row, and its description must start with the unread
        // marker and the DABG sender.
        assertTrue(rows.getChildAt(0).getContentDescription().toString().startsWith("Непрочетено, DABG"));
        rows.getChildAt(0).performClick();
        assertNotNull("the read screen shows another message", findText(again.get().screen, answer));
        // The token is read into a local before the polling lambda so that every poll uses the
        // same value.
        String token = ApiSecrets.token;
        // Marking as read happens after the tap and off the main path, so this polls messages.php
        // until the answer's read flag is true. Any exception, including find() returning null,
        // counts as not yet.
        Device.await(() -> {
            try {
                return find(backend("messages.php", null, token).getJSONArray("messages"), "text", answer).getBoolean("read");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theDraftOutlivesTheScreenAndComposingFollowsTheDriversRights() throws Exception {
        ActivityController<MessagesActivity> first = openInbox(null);
        first.get().screen.actionButton.performClick();
        first.get().draftInput.setText("Недовършено");
        // The first screen is fully destroyed, so the draft can only come back from storage that
        // outlives the activity.
        first.pause().stop().destroy();
        // The messages_open_compose extra opens the new screen straight into compose, where the
        // kept draft must reappear.
        MessagesActivity reopened = openInbox(new Intent().putExtra("messages_open_compose", true)).get();
        assertEquals("compose", reopened.screenName);
        assertEquals("Недовършено", reopened.draftInput.getText().toString());

        // write_dabg turned off for the driver: no composing.
        reopened.getSharedPreferences("driver_prefs", 0).edit()
                .putString("access_settings", "{\"capability.TAXI.write_dabg\":\"false\"}").commit();
        // A new screen reads the access_settings just committed. With write_dabg false, the action
        // button is disabled.
        MessagesActivity barred = openInbox(null).get();
        assertFalse(barred.screen.actionButton.isEnabled());
        // performClick calls the listener even on a disabled view, so this checks that the
        // listener itself refuses to switch to compose.
        barred.screen.actionButton.performClick();
        assertEquals("inbox", barred.screenName);
    }

    @Test
    public void aNewDispatchMessageShowsItsNoticeOnceFor15Seconds() throws Exception {
        // Overlays must be allowed, or the notice could not be drawn over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        String answer = "Нова заявка " + System.nanoTime();
        // The message id is kept so the message can be marked read at the end of the test.
        String id = backend("dispatch.php", "driver_id=101&text=" + java.net.URLEncoder.encode(answer, "UTF-8"), null).getString("message_id");
        // The location service's message watchdog reads the inbox at its start and every 30 s.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // startCommand(0, 1) starts the service the way the app does, which also starts the
        // message watchdog.
        org.robolectric.android.controller.ServiceController<LocationService> service =
                Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Device.await(() -> MessageSender.overlayView != null);
        // The device's language is English here, so the card reads NEW MESSAGE.
        assertNotNull(findText(MessageSender.overlayView, "DABG - NEW MESSAGE. NEW MESSAGE. ЛИЧНО · DABG"));
        // After 15 s of main-looper time the notice has removed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(null, MessageSender.overlayView);
        // The next round finds it still unread, but it was shown once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The message is still unread, yet no notice comes back: each message is announced only
        // once.
        assertEquals(null, MessageSender.overlayView);
        service.destroy();
        // Read, so that no later test's location service shows it.
        backend("messages.php", "action=read&message_id=" + id, ApiSecrets.token);
    }

    @Test
    public void aFriendsOnlineStateShowsAndHoldingTheRowDialsThroughTheServer() throws Exception {
        // Driver 102 (who lets 0888123456 see her status) signs in on her phone.
        backend("login_driver.php", "phone=0888654321&password=1357", null);
        // Waits until the list has loaded and holds at least one row. The first row is the friend
        // who has just signed in.
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        Device.await(() -> !friends.busy && friends.contactsLayout.getChildCount() > 0);
        View row = friends.contactsLayout.getChildAt(0);
        // The row's description gives the name, the online state and the hint to hold for one
        // second.
        assertEquals("Мария Георгиева, Online, задръжте 1 секунда за обаждане", row.getContentDescription().toString());
        // The click starts a dial intent whose number is in international form without a plus
        // sign. The server also logs the call under driver 101's id, which is what the dials list
        // from dispatch.php shows.
        row.performClick();
        Device.await(() -> shadowOf(friends).peekNextStartedActivity() != null);
        Intent dial = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:359888654321", dial.getDataString());
        assertNotNull(find(backend("dispatch.php", null, null).getJSONArray("dials"), "driver_id", "101"));

        // The current sound setting is read first, defaulting to true, so the check holds
        // whichever value the previous test left behind.
        boolean sound = friends.getSharedPreferences("friend_online_sound", 0).getBoolean("enabled", true);
        friends.soundButton.performClick();
        assertEquals(!sound, friends.getSharedPreferences("friend_online_sound", 0).getBoolean("enabled", true));
    }

    @Test
    public void aFriendWhoSignsInShowsHerBadgeOverTheLocationServiceUntilTapped() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.android.controller.ServiceController<LocationService> service =
                Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // The StatusPoller sits in the service's overlayController field. The wait lets it finish
        // one poll (lastUpdate > 0) and go idle, so the sign-in below can only be found by a later
        // poll.
        StatusPoller poller = service.get().overlayController;
        Device.await(() -> poller.lastUpdate > 0 && !poller.active);
        // Driver 102 (who lets 0888123456 see her status) signs in; the next poll, 30 s on, finds her.
        backend("login_driver.php", "phone=0888654321&password=1357", null);
        // 30 s of looper time brings the next poll due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The friend badge is drawn by the service's signalNotifier card, not by the poller.
        CameraOverlayController card = service.get().signalNotifier;
        Device.await(() -> card.overlayView != null);
        View badge = card.overlayView.getChildAt(0);
        assertEquals("NOVA - FRIENDS ON. Мария Георгиева. Докосни за затваряне.", badge.getContentDescription().toString());
        // Tapping the badge removes the card at once, with no looper time needed.
        badge.performClick();
        assertEquals(null, card.overlayView);
        service.destroy();
    }

    @Test
    public void phonesAreSavedWithTheRevisionAndAStaleRevisionIsAConflict() throws Exception {
        // The friends_settings extra opens the phone-list editor rather than the friends list.
        Intent settings = new Intent().putExtra("friends_settings", true);
        FriendsActivity older = Robolectric.buildActivity(FriendsActivity.class, settings).setup().get();
        // Both screens load the same list and so hold the same revision.
        FriendsActivity newer = Robolectric.buildActivity(FriendsActivity.class, settings).setup().get();
        Device.await(() -> older.editable && newer.editable && !older.busy && !newer.busy);
        assertTrue(newer.phoneFields[0].isEnabled());
        int revision = newer.revision;
        newer.phoneFields[0].setText("0888654321");
        // The root view's child at index 2 is clicked to save. The save carries the revision the
        // screen loaded.
        newer.rootView.getChildAt(2).performClick();
        Device.await(() -> !newer.busy);
        // A save that succeeds raises the revision by exactly one.
        assertEquals(revision + 1, newer.revision);
        assertTrue(newer.statusView.getText().toString().startsWith("Запаметено"));

        // The older screen still holds the old revision, so its save is sent with a stale value.
        older.phoneFields[1].setText("0888777666");
        older.rootView.getChildAt(2).performClick();
        // The wait ends once the status no longer shows that a save is in progress, whatever the
        // outcome.
        Device.await(() -> !older.statusView.getText().toString().startsWith("Запаметяване"));
        assertTrue(older.statusView.getText().toString().startsWith("Списъкът е променен от друго устройство."));
        // After the conflict the fields are locked, so the stale list cannot be sent again.
        assertFalse(older.phoneFields[1].isEnabled());
    }

    @Test
    public void partnersOpenTheirPageWithTheImageAndItsMenuAndBackButtonsUnlessAccessIsRestrictedAndViberOpensItsLink() throws Exception {
        // The server grants partner access (test code only: the stand-in grants it to no driver).
        long now = System.currentTimeMillis();
        // The test builds a reply that grants active TAXI access, evaluated one minute ago (now −
        // 60000 ms) and valid one hour on (now + 3600000 ms), so the window covers the present.
        PartnerAccessManager.applyPartnerAccess(org.robolectric.RuntimeEnvironment.getApplication(), "101", new JSONObject(
                "{\"status\":\"success\",\"partner_access\":{\"active\":true,\"role\":\"TAXI\",\"evaluated_at_ms\":"
                        + (now - 60000) + ",\"valid_until_ms\":" + (now + 3600000) + "}}"));
        MyPartner partners = Robolectric.buildActivity(MyPartner.class).setup().get();
        // The second partner button leads to PartnerList. The recorded intent is then used to
        // build that page.
        partners.findViewById(R.id.btnPartnerSecond).performClick();
        Intent page = shadowOf(partners).getNextStartedActivity();
        assertEquals(PartnerList.class.getName(), page.getComponent().getClassName());
        ActivityController<PartnerList> page1 = Robolectric.buildActivity(PartnerList.class, page).setup();
        PartnerList list = page1.get();
        // The page's image must come from exactly this resource id.
        assertEquals(2131165820, shadowOf(list.imageView.getDrawable()).getCreatedFromResId());
        // The page's buttons open the menu and, once back on the page, the partner screen.
        findText(list.getWindow().getDecorView(), "МЕНЮ").performClick();
        assertEquals(menu.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming stands for coming back to the page from the menu, so the back
        // button is clicked on a live page.
        page1.pause().resume();
        findText(list.getWindow().getDecorView(), "НАЗАД").performClick();
        assertEquals(MyPartner.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // profile.php's reply, as the profile form loads it, tells the access as not active.
        eu.lanlenor.authtest.ReminderManager.callbacks = null;
        // Loading the profile form fetches profile.php. Its reply reports partner access as not
        // active, and that replaces the access applied above.
        UserSettingsActivity form = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        Device.await(() -> form.ready);
        // A new partner screen then shows the not-yet-active message, and its second button is not
        // in the layout at all.
        MyPartner locked = Robolectric.buildActivity(MyPartner.class).setup().get();
        assertNotNull(findText(locked.getWindow().getDecorView(), "Достъпът до партньорите още не е активен."));
        assertEquals(null, locked.findViewById(R.id.btnPartnerSecond));

        ViberChat viber = Robolectric.buildActivity(ViberChat.class).setup().get();
        // On the ViberChat screen, the button with this id starts an ACTION_VIEW intent for a link
        // instead of returning to the main screen.
        viber.findViewById(R.id.btn_back_to_main).performClick();
        Intent link = shadowOf(viber).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://connect.viber.com/business/VIBER_BUSINESS_ID", link.getDataString());
    }
}
