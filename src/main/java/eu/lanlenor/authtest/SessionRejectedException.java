package eu.lanlenor.authtest;

/**
 * The server refused the session (HTTP 403); the caller ends it like an expired one.
 */
public final class SessionRejectedException extends AuthException {
    public SessionRejectedException(String message) {
        super(message);
    }
}
