package eu.lanlenor.authtest;

/** Runs the view's change callback or updates its enabled state. */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final RegistrationView owner;

    public ActionRunnable(RegistrationView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Kind 0 runs the notification-permission action. Every other kind only recomputes the enabled state, so
        // a new kind must be added before default.
        switch (kind) {
            case 0:
                owner.reminderPermissionAction.run();
                break;
            default:
                owner.updateEnabledState();
        }
    }
}
