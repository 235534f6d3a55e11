// Stand-in for androidx.credentials' CreateCredentialException: why a credential was not saved.
package androidx.credentials.exceptions;

public abstract class CreateCredentialException extends Exception {
    private final String type;
    private final CharSequence errorMessage;

    public CreateCredentialException(String type, CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public String getType() {
        return type;
    }

    public CharSequence getErrorMessage() {
        return errorMessage;
    }
}
