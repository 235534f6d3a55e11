package com.google.android.gms.internal.firebase_auth_api;

/**
 * The app's own stored session: the driver's phone (i) and the backend session token (j,
 * "tp1_" plus 64 hex digits). SessionStore encrypts it; every authtest request sends j as bearer.
 */
public final class StoredSession {
    public final String i;
    public final String j;

    public StoredSession(String phone, String token) {
        this.i = phone;
        this.j = token;
    }
}
