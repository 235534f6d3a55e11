// Stand-in for androidx.credentials' GetCredentialProviderConfigurationException: no credential
// provider is installed or configured.
package androidx.credentials.exceptions;

public final class GetCredentialProviderConfigurationException extends GetCredentialException {
    public static final String TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION =
            "androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION";

    public GetCredentialProviderConfigurationException(CharSequence errorMessage) {
        super(TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION, errorMessage);
    }
}
