package state;

/**
 * Something whose state is set later from a posted runnable (DeferredActionRunnable2's default
 * kind hands it the state to apply).
 */
public interface StateController {
    void applyState(int state);
}
