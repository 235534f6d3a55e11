// Stand-in for androidx.credentials' CreateCredentialProviderConfigurationException: no credential
// provider is installed or configured.
package androidx.credentials.exceptions;

public final class CreateCredentialProviderConfigurationException extends CreateCredentialException {
    public static final String TYPE_CREATE_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION =
            "androidx.credentials.TYPE_CREATE_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION";

    public CreateCredentialProviderConfigurationException(CharSequence errorMessage) {
        super(TYPE_CREATE_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION, errorMessage);
    }
}
