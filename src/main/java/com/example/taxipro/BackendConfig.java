package com.example.taxipro;

/**
 * The backend's address, one setting for every backend URL of the app: the system property
 * taxipro.backend (scheme, host and port), by default the app's own server.
 */
public final class BackendConfig {
    public static final String ORIGIN = System.getProperty("taxipro.backend", "https://203.0.113.10");
    /** Base of the API's *.php endpoints. */
    public static final String API = ORIGIN + "/taxi_api/";
    /** The update manifest's host (system property taxipro.updates), by default the app's update host. */
    public static final String UPDATES = System.getProperty("taxipro.updates", "https://taxi-updates.example");
    /** The only origin that update APKs may come from (system property taxipro.updates.apk). */
    public static final String UPDATES_APK = System.getProperty("taxipro.updates.apk", "https://updates.example");
    /** The weather service (MET Norway's locationforecast): the system property taxipro.weather. */
    public static final String WEATHER = System.getProperty("taxipro.weather", "https://api.met.no");
    /** Avinor's flight feeds (airport names, OSL arrivals): the system property taxipro.avinor. */
    public static final String AVINOR = System.getProperty("taxipro.avinor", "https://asrv.avinor.no");

    private BackendConfig() {
    }
}
