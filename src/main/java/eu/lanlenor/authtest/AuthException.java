/*
 * Checked exception type for authentication failures that carries only a message.
 */
package eu.lanlenor.authtest;

public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
