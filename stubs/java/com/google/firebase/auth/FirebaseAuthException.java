// Stand-in for Firebase Auth's FirebaseAuthException: a failure with an error code
// ("ERROR_INVALID_API_KEY", "ERROR_APP_NOT_AUTHORIZED" ...).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
