/*
 * Reports a sign-in outcome as either a token string or an error message; implementers may leave
 * onStart empty.
 */
package eu.lanlenor.authtest;

public interface AuthCallback {
    default void onStart() {
    }

    void onToken(String str);

    void onError(String str);
}
