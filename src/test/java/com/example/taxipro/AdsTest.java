/*
 * Exercises the driver's ad slots end to end: a sign-in, then AdSlotsActivity fed with picture
 * files through the system picker, the slot files kept on external storage, a multipart upload to
 * the backend, and AdPlayerActivity playing what both sources give. The helpers share the main
 * looper. settle alternates idling it with short real sleeps so that work on other threads can
 * land, choose drives the two picker rounds of one slot, and shown tells which picture an
 * ImageView holds by the colour of its centre pixel. Each test signs in first, and upload sends
 * the token that sign-in leaves in ApiSecrets.
 */
package com.example.taxipro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The driver's own ads (AdSlotsActivity: the system picker, the local ad store), the ads that the
 * stand-in backend keeps per city, and the player that shows them to passengers. Pictures are decoded
 * for real (native graphics), as on a device.
 */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    /** Runs the main looper while background work (the ad store's thread, HTTP, Glide) finishes. */
    private static void settle(int ms) throws InterruptedException {
        // One round per 25 ms asked for, each idling the main looper and then sleeping 25 ms of
        // real time: settle(1500) makes 60 rounds, and any value under 25 makes none.
        for (int i = 0; i < ms / 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Signs in through Device and opens a fresh AdSlotsActivity once ApiSecrets holds a token.
     */
    private static AdSlotsActivity signInAndOpenSlots() throws Exception {
        MainActivity login = Device.submitLogin("0888123456", "2468");
        // Polls for the token in 25 ms rounds and gives up after 400 of them, about 10 s; the
        // extra settle gives the main looper 100 ms more before the activity is built.
        for (int i = 0; i < 400 && !ApiSecrets.hasToken(); i++) settle(25);
        settle(100);
        return Robolectric.buildActivity(AdSlotsActivity.class).setup().get();
    }

    /**
     * Returns the list row of a 1-based slot number, so slot 1 is child 0.
     */
    private static View row(AdSlotsActivity slots, int slot) {
        RecyclerView list = slots.findViewById(R.id.slotList);
        // Measured with zero specs and then laid out 320 by 2000 pixels, the RecyclerView binds
        // its rows; only rows inside that height exist as children, so the slots asked for must
        // fit in it.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.getChildAt(slot - 1);
    }

    /**
     * Colours far enough apart for shown: GREEN has much more green than red or blue, RED much
     * more red than the other two.
     */
    private static final int GREEN = 0xff33cc66;
    private static final int RED = 0xffcc3333;

    /** A picture file, as the system picker hands it over (a file the test writes): green portraits, red landscapes. */
    private static Uri picture(String name, boolean readable) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An unreadable file holds plain text instead of image bytes; otherwise a name
            // starting with p gets a 90 by 160 green PNG and any other name a 160 by 90 red one.
            out.write(!readable ? "not a picture".getBytes() : name.startsWith("p")
                    ? image(90, 160, GREEN, Bitmap.CompressFormat.PNG) : image(160, 90, RED, Bitmap.CompressFormat.PNG));
        }
        return Uri.fromFile(f);
    }

    private static byte[] image(int w, int h, int color, Bitmap.CompressFormat format) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value; only the JPEG pictures of upload use it.
        b.compress(format, 90, out);
        return out.toByteArray();
    }

    /** ИЗБЕРИ on the slot, then OK on each hint and the picker answered with the two files. */
    private static void choose(AdSlotsActivity slots, int slot, Uri portrait, Uri landscape) throws Exception {
        // Pressing the row's confirm button starts the flow that shows a hint dialog before each
        // of the two picker requests, portrait first.
        row(slots, slot).findViewById(R.id.confirm_button).performClick();
        for (Uri file : new Uri[] {portrait, landscape}) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling lets the OK handler start the picker before the started intent is read back.
            shadowOf(Looper.getMainLooper()).idle();
            Intent picker = shadowOf(slots).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            // The answer carries the read and persistable grant flags, as a document picker
            // returns them with its URI.
            shadowOf(slots).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        }
        // 1.5 s for the ad store's background work to finish before the caller checks the slot.
        settle(1500);
    }

    /** What an image view shows: the "portrait" (green) or "landscape" (red) picture, else a "placeholder". */
    private static String shown(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel decides. GREEN gives red 51, green 204, blue 102: 204 exceeds 51 + 80
        // and 102 + 40, so portrait. RED gives 204, 51, 51, so landscape. Any other colour counts
        // as placeholder.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
        return g > r + 80 && g > bl + 40 ? "portrait" : r > g + 80 && r > bl + 80 ? "landscape" : "placeholder";
    }

    private static String shown(View row, int id) {
        return shown((ImageView) row.findViewById(id));
    }

    /**
     * The slot files of account "101", the same driver id that upload sends and that prefixes the
     * usage counters.
     */
    private static File slotDir(Activity a) {
        return LocalAdStore.adsAccountDir(a.getExternalFilesDir(null), "101");
    }

    @Test
    public void twoPicturesPutInASlotAreShownAgainAfterARestartCancelClearsTheSlotAndSaveCloses() throws Exception {
        AdSlotsActivity slots = signInAndOpenSlots();
        choose(slots, 1, picture("p.png", true), picture("l.png", true));
        // Once both pictures are taken, the activity holds no half-finished pair.
        assertNull(slots.currentPair);

        // A second instance reads the slots back from the store, as after a restart.
        AdSlotsActivity again = Robolectric.buildActivity(AdSlotsActivity.class).setup().get();
        settle(1500);
        assertEquals("portrait", shown(row(again, 1), R.id.ad_icon));
        assertEquals("landscape", shown(row(again, 1), R.id.ad_status_icon));
        assertEquals("placeholder", shown(row(again, 2), R.id.ad_icon));

        row(again, 1).findViewById(R.id.cancel_button).performClick();
        settle(1000);
        // Cancel empties slot 1 in the store itself, not only in the row.
        assertNull(LocalAdStore.loadLocalAd(slotDir(again), 1).primary);
        assertEquals("placeholder", shown(row(again, 1), R.id.ad_icon));

        java.util.ArrayList<View> save = new java.util.ArrayList<>();
        // The save control is found by its content description, the only lookup flag given.
        again.getWindow().getDecorView().findViewsWithText(save, "ЗАПАМЕТИ", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        save.get(0).performClick();
        settle(500);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeReadIsRefusedAndTheUnconfirmedPairCanBeDropped() throws Exception {
        AdSlotsActivity slots = signInAndOpenSlots();
        choose(slots, 2, picture("p.png", false), picture("l.png", true));
        // Slot 2 stays empty because the first picture cannot be decoded.
        assertNull(LocalAdStore.loadLocalAd(slotDir(slots), 2).primary);
        AlertDialog retake = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retake.isShowing());
        assertTrue(((android.widget.TextView) retake.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Записът на двете снимки няма потвърждение."));

        // The negative button drops the unconfirmed pair: nothing stays in the activity and no
        // draft is left in the files directory.
        retake.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertNull(slots.currentPair);
        assertNull(ApiErrorHelper.readDraft(slots.getFilesDir()));
    }

    /** Puts a server ad up for the driver's city, as a client of upload_ad.php (multipart). */
    private static int upload(int slot) throws Exception {
        // Each part opens with --boundary, here ads6 for slot 6; the body ends with --boundary--
        // after the last part.
        String boundary = "ads" + slot;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Four plain form fields first, then the two file parts.
        for (String[] f : new String[][] {{"driver_id", "101"}, {"slot", "" + slot}, {"city", "София"}, {"region", "София-град"}}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n"
                    + f[1] + "\r\n").getBytes("UTF-8"));
        }
        for (String name : new String[] {"portrait", "landscape"}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name
                    + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            // JPEG here, so the bytes match the image/jpeg type each file part declares.
            body.write(name.equals("portrait") ? image(90, 160, GREEN, Bitmap.CompressFormat.JPEG)
                    : image(160, 90, RED, Bitmap.CompressFormat.JPEG));
            body.write("\r\n".getBytes());
        }
        body.write(("--" + boundary + "--\r\n").getBytes());
        // The endpoint name is appended to BackendConfig.API; setDoOutput makes the request a
        // POST.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendConfig.API + "upload_ad.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + ApiSecrets.token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        // Only the status is returned; the test expects 200.
        return c.getResponseCode();
    }

    /** Taps Реклами on the stand list and returns the player it opens, shown with focus, or null. */
    private static AdPlayerActivity openPlayer() throws Exception {
        Activity stands = Robolectric.buildActivity(StandListActivity.class).setup().get();
        // Clears the activities recorded as started so far, so the poll below sees what the click
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        stands.findViewById(R.id.logoutButton).performClick();
        Intent next = null;
        // Waits up to 200 rounds of 25 ms for a started activity; none means null.
        for (int i = 0; i < 200 && next == null; i++) {
            settle(25);
            next = shadowOf(stands).getNextStartedActivity();
        }
        if (next == null) return null;
        assertEquals(AdPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The player is built from the very intent the stand list started and is given window
        // focus, as on screen.
        return Robolectric.buildActivity(AdPlayerActivity.class, next).setup().windowFocusChanged(true).get();
    }

    @Test
    public void thePlayerShowsTheServerAndLocalAdsInTurnCountsAFullCycleAndClosesOnATapOrTheBroadcast() throws Exception {
        AdSlotsActivity slots = signInAndOpenSlots();
        // With no slot filled and nothing uploaded, the tap starts no player.
        assertNull("no ads, no player", openPlayer());
        choose(slots, 1, picture("p.png", true), picture("l.png", true));
        // Slot 6 comes from the server, slot 1 from the device.
        assertEquals(200, upload(6));

        AdPlayerActivity player = openPlayer();
        // The server ad plays before the local one.
        assertArrayEquals(new int[] {6, 1}, (int[]) player.adState.order);
        android.content.SharedPreferences usage = player.getSharedPreferences(
                "usage_v1_" + UsageTracker.getInstallId(player), 0);
        // Each slot shows its portrait picture in turn; 15 s of looper time moves the player on to
        // the next.
        for (int slot : new int[] {6, 1}) {
            settle(1000);
            assertEquals(slot, player.adState.currentSlot);
            assertEquals("portrait", shown(player.adImage));
            // The usage counter stays at 0 until the whole order has been shown.
            assertEquals(0, usage.getLong("101_ads", 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        }
        // After both slots, one ad count and one full cycle are recorded.
        assertEquals(1, usage.getLong("101_ads", 0));
        assertEquals(1, usage.getLong("101_ad_cycles", 0));

        ((View) player.adImage.getParent()).performClick();
        assertTrue(player.isFinishing());
        // Turned sideways, the player shows the landscape pictures.
        RuntimeEnvironment.setQualifiers("+land");
        // A new player, opened under the landscape qualifier, shows the landscape picture.
        AdPlayerActivity second = openPlayer();
        settle(1000);
        assertEquals("landscape", shown(second.adImage));
        // The close broadcast is limited to the app's own package.
        second.sendBroadcast(new Intent("ACTION_CLOSE_ADS").setPackage(second.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }
}
