package eu.lanlenor.authtest;

/**
 * The server answered success, but the driver record does not belong to the expected phone.
 */
public final class ResponseValidationException extends AuthException {
    public ResponseValidationException(String message) {
        super(message);
    }
}
