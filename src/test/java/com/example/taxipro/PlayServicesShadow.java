package com.example.taxipro;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services on the device (a device service that can't be had here): the real
 * GooglePlayServicesUtilLight asks for the Google-signed com.google.android.gms package and answers
 * SERVICE_INVALID (9). Under this shadow Play services are there (0) when the device has a Google
 * account, named by the system property google.account ("id,email,name", which the sign-in stand-in
 * SignInHubActivity hands back), else missing (1). Used by runs (AppRunner) and RegistrationTest.
 */
@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
public class PlayServicesShadow {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return System.getProperty("google.account", "").isEmpty() ? 1 : 0;
    }
}
