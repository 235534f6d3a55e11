package com.example.taxipro;

import backend.BackendServer;

import java.io.File;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric with the stand-in backend (stubs/backend) running on 127.0.0.1: it starts once per JVM,
 * before any app class loads, seeded from -Dbackend.seed (default src/test/resources/backend-seed.json),
 * and points the app's backend and weather settings (taxipro.backend, taxipro.weather, taxipro.avinor) at it; this JVM trusts its certificate, as a
 * device would after installing it. The device has Play services (ShadowGoogleApiAvailabilityLight)
 * and a geocoder that knows the run's places (ShadowGeocoder).
 */
public class BackendTestRunner extends RobolectricTestRunner {
    private static BackendServer server;

    public BackendTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (BackendTestRunner.class) {
            if (server != null) return;
            try {
                server = new BackendServer()
                        .seed(new File(System.getProperty("backend.seed", "src/test/resources/backend-seed.json")))
                        .start(new File("target/backend"));
                server.trustInThisProcess();
                DeviceKeyStore.install();
                System.setProperty("taxipro.backend", server.origin());
                System.setProperty("taxipro.updates", server.origin());
                System.setProperty("taxipro.updates.apk", server.origin());
                System.setProperty("taxipro.weather", server.origin());
                System.setProperty("taxipro.avinor", server.origin());
                // One request before Robolectric installs Conscrypt: the JDK's TLS classes set up
                // their curves with the JDK's own providers (Conscrypt can't).
                ((java.net.HttpURLConnection) new java.net.URL(server.origin() + "/taxi_api/whoami.php")
                        .openConnection()).getResponseCode();
            } catch (Exception e) {
                throw new InitializationError(e);
            }
        }
    }

    @Override
    protected Class<?>[] getExtraShadows(org.junit.runners.model.FrameworkMethod method) {
        return new Class<?>[] {ShadowGoogleApiAvailabilityLight.class, ShadowGeocoder.class};
    }
}
