package app.crypto;

import check.Checks;

public class NonEmptyMessageException extends Exception {

    public NonEmptyMessageException(String message) {
        super(message);
        // A Java constructor must call super first, so the message is checked afterwards.
        Checks.checkNotEmpty(message, "Detail message must not be empty");
    }
}
