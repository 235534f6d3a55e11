package com.google.android.gms.internal.firebase_auth_api;

/**
 * The app's own stored session: the driver's phone and the backend session token
 * ("tp1_" plus 64 hex digits). SessionStore encrypts it; every authtest request sends the token as
 * bearer.
 */
public final class StoredSession {
    public final String phone;
    public final String token;

    public StoredSession(String phone, String token) {
        this.phone = phone;
        this.token = token;
    }
}
