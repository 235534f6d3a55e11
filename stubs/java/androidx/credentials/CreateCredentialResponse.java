// Stand-in for androidx.credentials' CreateCredentialResponse: a saved credential's answer.
package androidx.credentials;

import android.os.Bundle;

public abstract class CreateCredentialResponse {
    private final String type;
    private final Bundle data;

    protected CreateCredentialResponse(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
