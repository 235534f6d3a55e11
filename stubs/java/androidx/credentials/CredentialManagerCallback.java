// Stand-in for androidx.credentials' CredentialManagerCallback: receives one result or one error.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
