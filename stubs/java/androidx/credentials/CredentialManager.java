// Stand-in for androidx.credentials' CredentialManager. Credentials come from a provider (Google
// Play services' credentials module, or Android 14's framework service). The one provider here is
// Sign in with Google: a request with a GetSignInWithGoogleOption gets the device's first Google
// account (AccountManager, type com.google; the same account and id as Google sign-in's chooser,
// SignInHubActivity) as a Google ID token credential for the option's server client id; with no
// such account the chooser is closed (cancellation). Other requests (passwords) end, on the given
// executor, with the provider-configuration error that the real library gives when no provider is found.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import java.util.concurrent.Executor;

public final class CredentialManager {
    private final Context context;

    private CredentialManager(Context context) {
        this.context = context;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            return;
        }
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption) {
                final String clientId = ((com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption) option)
                        .getServerClientId();
                android.accounts.Account[] accounts = android.accounts.AccountManager.get(context).getAccountsByType("com.google");
                final android.accounts.Account account = accounts.length == 0 ? null : accounts[0];
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (account == null) {
                            callback.onError(new androidx.credentials.exceptions.GetCredentialCancellationException(
                                    "activity is cancelled by the user."));
                            return;
                        }
                        String id = com.google.android.gms.auth.api.signin.internal.SignInHubActivity.accountId(account.name);
                        android.os.Bundle data = new android.os.Bundle();
                        data.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID", account.name);
                        data.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN", clientId + ":" + id);
                        callback.onResult(new GetCredentialResponse(new CustomCredential(
                                com.google.android.libraries.identity.googleid.GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
                    }
                });
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(new GetCredentialProviderConfigurationException(
                        "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
            }
        });
    }

    public void createCredentialAsync(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                      Executor executor,
                                      final CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(new CreateCredentialProviderConfigurationException(
                        "createCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
            }
        });
    }
}
