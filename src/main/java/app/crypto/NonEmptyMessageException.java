/*
 * Exception whose constructor rejects an empty detail message through a Play services precondition
 * check.
 */
package app.crypto;

import com.google.android.gms.common.internal.Preconditions;

public class NonEmptyMessageException extends Exception {

    public NonEmptyMessageException(String message) {
        super(message);
        // The check runs after super, so an empty message makes construction itself fail.
        Preconditions.checkNotEmpty(message, "Detail message must not be empty");
    }
}
