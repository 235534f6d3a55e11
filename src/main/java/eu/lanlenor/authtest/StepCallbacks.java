package eu.lanlenor.authtest;

/**
 * Step callbacks. CallbackRunnable maps its kinds to onRequestCode and onRetry.
 */
public interface StepCallbacks {
    void onRequestCode();
    void onBack();
    void onRetry();
    void onDone();
    void next();

    default void onInputChanged() {
    }

}
