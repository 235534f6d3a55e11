// Stand-in for googleid's GoogleIdTokenCredential: the Google ID token inside a CustomCredential.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;
import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    private static final String KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String id;
    private final String idToken;

    private GoogleIdTokenCredential(String id, String idToken, Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    /** Throws IllegalArgumentException when data holds no Google ID token. */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data == null ? null : data.getString(KEY_ID_TOKEN);
        // The googleid library reports a bundle without a token with
        // GoogleIdTokenParsingException; this stub throws IllegalArgumentException instead.
        if (idToken == null || idToken.isEmpty()) {
            throw new IllegalArgumentException("The bundle does not hold a Google ID token credential");
        }
        return new GoogleIdTokenCredential(data.getString(KEY_ID), idToken, data);
    }
}
