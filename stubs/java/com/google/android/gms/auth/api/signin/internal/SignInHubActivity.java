// Stand-in for Play services' SignInHubActivity: the Google account chooser. No Google account
// exists here, so it finishes at once with RESULT_CANCELED, unless a run has handed it an account
// with offerAccount() (taken once) or names the device's account in the system property
// google.account ("id,email,name"), in which case it answers RESULT_OK with that account.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_NAME = "googleSignInAccount.displayName";
    private static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";

    private static GoogleSignInAccount offered;

    /** Hands the next sign-in an account (what a user picking one in the chooser would do). */
    public static synchronized void offerAccount(GoogleSignInAccount account) {
        offered = account;
    }

    private static synchronized GoogleSignInAccount takeOffered() {
        GoogleSignInAccount account = offered;
        offered = null;
        return account;
    }

    public static GoogleSignInAccount readAccount(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ID_TOKEN));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = takeOffered();
        String[] device = System.getProperty("google.account", "").split(",", 3);
        if (account == null && !device[0].isEmpty()) {
            account = new GoogleSignInAccount(device[0], device.length > 1 ? device[1] : null,
                    device.length > 2 ? device[2] : null, null);
        }
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_ID, account.getId());
            data.putExtra(EXTRA_EMAIL, account.getEmail());
            data.putExtra(EXTRA_NAME, account.getDisplayName());
            data.putExtra(EXTRA_ID_TOKEN, account.getIdToken());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
