package eu.lanlenor.authtest;

/**
 * Step callbacks. CallbackRunnable maps its kinds to onStart and onRetry.
 */
public interface StepCallbacks {
    void onStart();
    void onBack();
    void onRetry();
    void onDone();
    void next();

}
