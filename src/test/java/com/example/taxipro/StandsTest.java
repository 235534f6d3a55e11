package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BackendTestRunner.class)
public class StandsTest {
    private Application app;
    private LocationService service;

    @Before
    public void signInAndStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etRegistrationNumber)).setText("0888123456");
        ((EditText) login.findViewById(R.id.etPartnerNumber)).setText("2468");
        login.findViewById(R.id.editCityName).performClick();
        for (int i = 0; i < 400 && shadowOf(login).getNextStartedActivity() == null; i++) pump(25);
        Robolectric.buildActivity(menu.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
    }

    private static void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    private void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void nearbyStandsShowWithTheirQueues() throws Exception {
        fix(42.6880, 23.3200);
        pump(500);
        StandListActivity list = Robolectric.buildActivity(StandListActivity.class).setup().get();
        pump(2000);
        RecyclerView rv = list.findViewById(R.id.standList);
        System.out.println("DBG stands=" + list.stands.size() + " rv=" + rv.getWidth() + "x" + rv.getHeight() + " children=" + rv.getChildCount()
            + " vis=" + rv.getVisibility() + " adapterCount=" + rv.getAdapter().getItemCount());
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0,0,320,400);
        System.out.println("DBG2 children=" + rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) System.out.println("DBG row " + rv.getChildAt(i).getHeight() + " " + ((android.widget.TextView) rv.getChildAt(i).findViewById(2131296998)).getText());
    }
}
