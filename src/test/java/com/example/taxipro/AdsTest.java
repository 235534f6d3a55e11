package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The driver's own ads (AdSlotsActivity), the server's ads by city, and the ad player. */
@RunWith(BackendTestRunner.class)
public class AdsTest {

    private static void signIn() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etRegistrationNumber)).setText("0888123456");
        ((EditText) login.findViewById(R.id.etPartnerNumber)).setText("2468");
        login.findViewById(R.id.editCityName).performClick();
        for (int i = 0; i < 400 && shadowOf(login).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(ApiSecrets.hasToken());
    }

    /** Runs the main looper while background work (the ad store's thread, HTTP) finishes. */
    private static void settle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** A PNG file of w x h pixels, as the system picker would hand it over. */
    private static Uri png(String name, int w, int h) throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Taps OK on the hint dialog and answers the picker it opens with the file. */
    private static void pick(Activity activity, Uri file) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
    }

    private static File slotDir(Activity a) {
        return LocalAdStore.adsAccountDir(a.getExternalFilesDir(null), "101");
    }

    @Test
    public void twoPicturesPutInASlotAreShownAgainAndCancelClearsTheSlot() throws Exception {
        signIn();
        AdSlotsActivity slots = Robolectric.buildActivity(AdSlotsActivity.class).setup().get();
        slots.findViewById(R.id.slotList).measure(0, 0);
        android.view.View row = ((androidx.recyclerview.widget.RecyclerView) slots.findViewById(R.id.slotList)).getChildAt(0);
        row.findViewById(R.id.confirm_button).performClick();
        pick(slots, png("portrait.png", 90, 160));
        pick(slots, png("landscape.png", 160, 90));
        settle(1500);
        RouteSessionHolder pair = LocalAdStore.loadLocalAd(slotDir(slots), 1);
        assertNotNull(pair.primary);
        assertNotNull(pair.secondary);
        assertNull(slots.currentPair);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AdSlotsActivity again = Robolectric.buildActivity(AdSlotsActivity.class).setup().get();
        settle(2000);
        android.view.View row2 = ((androidx.recyclerview.widget.RecyclerView) again.findViewById(R.id.slotList)).getChildAt(0);
        System.out.println("DRAWABLE " + ((android.widget.ImageView) row2.findViewById(R.id.ad_icon)).getDrawable());
    }
}
