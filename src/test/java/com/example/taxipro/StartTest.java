/*
 * Starts the app the way its manifest declares: the application class, then the launcher activity
 * found through the package manager. It checks that the launcher is the login screen and that one
 * layout request settles in a single pass. It then checks that the registration button starts the
 * phone step.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts through its manifest: GlobalClass, then the launcher, the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsToTheLoginScreenWhoseRegistrationButtonOpensThePhoneStep() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        assertTrue(app instanceof GlobalClass);
        // Taken from the manifest, so the test follows whatever activity is declared as the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(MainActivity.class, login.getClass());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etRegistrationNumber).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etPartnerNumber).getVisibility());
        // One request lays the screen out once: its resize listener sets only what changed.
        View root = login.findViewById(R.id.main);
        // A one-element array, because the lambda can only change a value held in an effectively
        // final variable.
        int[] passes = {0};
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // Stops a layout loop after 10 passes instead of letting the idle below spin without
            // end.
            if (++passes[0] > 10) throw new AssertionError("the login screen relayouts without end");
        });
        root.requestLayout();
        // Idling the main looper runs the requested layout; exactly one pass must happen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, passes[0]);

        login.findViewById(R.id.editCountName).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationPhoneActivity.class.getName(), next.getComponent().getClassName());
    }
}
