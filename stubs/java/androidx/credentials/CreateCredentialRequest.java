// Stand-in for androidx.credentials' CreateCredentialRequest: a credential to save.
package androidx.credentials;

public abstract class CreateCredentialRequest {
    private final String type;

    protected CreateCredentialRequest(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
