package callback;

import android.widget.EditText;

import eu.lanlenor.authtest.RegistrationView;
import eu.lanlenor.authtest.StepCallbacks;

/**
 * One Runnable for several callers; kind decides what first and second are.
 * Kind 9: the end of a ColdCaptchaService request (first is the cleanup that unbinds the service,
 * second the shared result reference); the cleanup runs once, however many paths call it.
 * Kind 10: a date or reminder field of a RegistrationView (first) changed (second is the field):
 * its outline is recomputed and the buttons follow the new input.
 * Kind 11: the phone field of a RegistrationView (first) changed; second is its StepCallbacks.
 */
public final class CompletionCallback implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    private boolean done;

    public CompletionCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                synchronized (this) {
                    if (done) {
                        return;
                    }
                    done = true;
                }
                ((Runnable) first).run();
                break;
            case 10: {
                RegistrationView view = (RegistrationView) first;
                EditText field = (EditText) second;
                view.updateFieldHighlight(field, field.isFocused());
                view.updateEnabledState();
                break;
            }
            default: {
                RegistrationView view = (RegistrationView) first;
                view.updateEnabledState();
                ((StepCallbacks) second).onInputChanged();
                break;
            }
        }
    }
}
