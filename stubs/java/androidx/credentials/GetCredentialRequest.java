// Stand-in for androidx.credentials' GetCredentialRequest: the credential options to ask for.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions;

    /**
     * Unlike the library, takes no origin or preference arguments.
     */
    public GetCredentialRequest(List<CredentialOption> credentialOptions) {
        if (credentialOptions == null || credentialOptions.isEmpty()) {
            throw new IllegalArgumentException("credentialOptions should not be empty");
        }
        this.credentialOptions = new ArrayList<>(credentialOptions);
    }

    public List<CredentialOption> getCredentialOptions() {
        return credentialOptions;
    }
}
