// Stand-in for androidx.credentials' CredentialManager. Credentials come from a provider (Google
// Play services' credentials module, or Android 14's framework service); neither exists here, so
// every request ends, on the given executor, with the provider-configuration error that the real
// library gives when no provider is found.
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
