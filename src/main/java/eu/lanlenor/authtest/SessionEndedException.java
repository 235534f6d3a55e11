/*
 * Authentication failure for an ended session that keeps the session's identifier for callers to
 * read.
 */
package eu.lanlenor.authtest;

public final class SessionEndedException extends AuthException {
    public final String sessionId;

    public SessionEndedException(String sessionId) {
        super("Session ended");
        this.sessionId = sessionId;
    }
}
