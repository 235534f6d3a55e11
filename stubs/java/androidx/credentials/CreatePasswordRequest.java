// Stand-in for androidx.credentials' CreatePasswordRequest: an id (here the phone) and password to
// save in the user's password manager.
package androidx.credentials;

public class CreatePasswordRequest extends CreateCredentialRequest {
    private final String id;
    private final String password;

    public CreatePasswordRequest(String id, String password) {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL");
        if (password == null || password.isEmpty()) {
            throw new IllegalArgumentException("password should not be empty");
        }
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
