/*
 * Subclass that only forwards both constructor arguments to ForegroundTracker.
 */
package app.urlloader;

public final class ConnectivityReceiver extends ForegroundTracker {

    public ConnectivityReceiver(Object obj, Object obj2) {
        super(obj, obj2);
    }
}
