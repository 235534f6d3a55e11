// Stand-in for Play services' SignInHubActivity: the Google account chooser. It offers the device's
// Google accounts (AccountManager, type com.google) and picks the first one; with none it finishes
// with RESULT_CANCELED, as a closed chooser does. The account's id is a stable number made from its
// name, as Google's ids are stable per account.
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

    private GoogleSignInAccount pickDeviceAccount() {
        android.accounts.Account[] accounts = android.accounts.AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return null;
        }
        String name = accounts[0].name;
        String id = accountId(name);
        String serverClientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        return new GoogleSignInAccount(id, name, name.substring(0, Math.max(1, name.indexOf('@'))),
                serverClientId == null ? null : serverClientId + ":" + id);
    }

    /** The Google account's stable id, made from its name. */
    public static String accountId(String name) {
        return new java.math.BigInteger(1, name.toLowerCase(java.util.Locale.ROOT).getBytes(
                java.nio.charset.StandardCharsets.UTF_8)).mod(java.math.BigInteger.TEN.pow(21)).toString();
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
        GoogleSignInAccount account = pickDeviceAccount();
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
