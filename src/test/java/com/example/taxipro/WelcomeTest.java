package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The welcome screen's weather backdrop, from the forecasts of src/test/resources/backend-seed.json that the
 * stand-in backend serves as the weather service.
 */
@RunWith(BackendTestRunner.class)
public class WelcomeTest {

    private static void await(BooleanSupplier done, Duration step) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(25);
        }
    }

    private static WelcomeActivity signedInWelcome() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity login = Device.submitLogin("0888123456", "2468");
        await(() -> login.getSharedPreferences("driver_prefs", 0).getBoolean("isLoggedIn", false), Duration.ofMillis(10));
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void aFixShowsTheForecastForThePlaceAndAStaleForecastSaysSo() throws Exception {
        // The places the device's geocoder knows (ShadowGeocoder): Sofia, and a spot out of town that has no
        // locality, only its municipality.
        System.setProperty("device.places", "42.6977,23.3219,София,Столична;42.7500,23.4500,,Столична");
        Device.fix(42.6980, 23.3220);
        WelcomeActivity welcome = signedInWelcome();
        WeatherView2 text = welcome.headerView;
        await(() -> !text.windText.isEmpty(), Duration.ofMillis(100));
        assertEquals("София", text.locationName);
        // The entry nearest now: 5.5 °C, 3.2 m/s, rain.
        assertEquals("6°C", text.temperatureText);
        assertEquals("Вятър 12 км/ч", text.windText);
        assertEquals("Дъжд", text.conditionText);
        assertEquals("rain", welcome.getSharedPreferences("weather_scene", 0).getString("symbol", ""));

        // Out of town the place is the municipality.
        Device.fix(42.7500, 23.4500);
        await(() -> "Столична".equals(text.locationName), Duration.ofSeconds(5));
        assertEquals("Столична", text.locationName);

        // Varna's forecast in the run's data ended four hours ago.
        Device.fix(43.2140, 27.9150);
        await(() -> "Прогнозата е остаряла".equals(text.conditionText), Duration.ofSeconds(5));
        assertEquals("Прогнозата е остаряла", text.conditionText);
    }

    @Test
    public void aSignalWithinTenKilometresLightsTheMapButtonAndOneFartherOrNoFixDoesNot() throws Exception {
        // The data file's police signal 9101 stands at 42.1354, 24.7453 (Plovdiv).
        Device.fix(42.1624, 24.7453); // 3 km north of it
        WelcomeActivity welcome = signedInWelcome();
        BooleanSupplier lit = () -> "Карта — активни сигнали до 10 км".contentEquals(welcome.messageButton.getContentDescription());
        await(lit, Duration.ofMillis(100));
        assertEquals(true, lit.getAsBoolean());

        Device.fix(42.3154, 24.7453); // 20 km: the server still lists it, the app's 10 km rule leaves it out
        await(() -> !lit.getAsBoolean(), Duration.ofSeconds(1));
        assertEquals("Карта", welcome.messageButton.getContentDescription().toString());

        Device.fix(42.1624, 24.7453);
        await(lit, Duration.ofSeconds(1));
        assertEquals(true, lit.getAsBoolean());
        // No fix for over two minutes turns it off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        await(() -> !lit.getAsBoolean(), Duration.ofSeconds(1));
        assertEquals("Карта", welcome.messageButton.getContentDescription().toString());
    }
}
