package app.io;

/**
 * Provides a value when requested.
 */
public interface Supplier2 {
    /**
     * Untyped, so callers cast the result to the type they expect.
     */
    Object get();
}
