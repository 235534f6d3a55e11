/*
 * Exception type that hands its message and cause unchanged to its superclass constructor.
 */
package app.cronet;

public final class CronetInitException extends org.chromium.net.c_2 {
    public CronetInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
