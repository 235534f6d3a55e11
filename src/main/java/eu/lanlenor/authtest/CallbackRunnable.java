package eu.lanlenor.authtest;

/** One-statement callback adapters. */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final StepCallbacks step;

    public CallbackRunnable(StepCallbacks step, int kind) {
        this.kind = kind;
        this.step = step;
    }

    @Override
    public void run() {
        // Kind 0 calls onRequestCode. Every other kind calls onRetry, so a new kind must be added before
        // default.
        switch (kind) {
            case 0:
                step.onRequestCode();
                break;
            default:
                step.onRetry();
        }
    }
}
