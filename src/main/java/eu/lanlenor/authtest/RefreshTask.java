package eu.lanlenor.authtest;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

/**
 * Checks the remembered session with the server (whoami) and reloads the driver record.
 */
public final class RefreshTask implements RequestCall {
    public final StoredSession account;

    public RefreshTask(AuthTestActivity activity) {
        this.account = activity.account;
    }

    @Override
    public RegistrationState run() throws AuthException {
        return AuthTestActivity.loadDriverSession(account, false);
    }
}
