/*
 * Sends the registration form's navigation taps to a StepCallbacks. Actions 0 and 1 both advance
 * with next(), each only while its own button (nextButton or countdownButton) is enabled. Any
 * other action goes back with onBack(), unless the form is busy.
 */
package eu.lanlenor.authtest;

import android.view.View;

public final class FormNavigationListener implements View.OnClickListener {
    public final int action;
    public final RegistrationView form;
    public final StepCallbacks navigator;

    public FormNavigationListener(RegistrationView form, StepCallbacks callbacks, int action) {
        this.action = action;
        this.form = form;
        navigator = callbacks;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                if (!form.nextButton.isEnabled()) break;
                navigator.next();
                break;
            case 1:
                if (!form.countdownButton.isEnabled()) break;
                navigator.next();
                break;
            default:
                if (form.busy) break;
                navigator.onBack();
                break;
        }
    }
}
