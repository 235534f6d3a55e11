package app.io;

import app.task.TaskPriority;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments.
 */
public abstract class Preconditions {
    public static final TaskPriority STATE_PRIORITY = new TaskPriority(3);
    public static final TaskPriority ERROR_PRIORITY = new TaskPriority(2);

    /**
     * Throws IllegalArgumentException with the given message when expression is false. The message
     * is built by the caller even when the check passes.
     */
    public static void checkArgument(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNull(Object reference) {
        // Uses a fixed message for null arguments.
        checkNotNullMessage("Argument must not be null", reference);
    }

    public static void checkNotNullMessage(String errorMessage, Object reference) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }
}
