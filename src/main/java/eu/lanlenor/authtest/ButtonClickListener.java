/*
 * Dialog button handler whose behaviour depends on the action code. Codes 0 and 1 treat the target
 * as a SmsRegistrationActivity and the payload as a phone string. Any other code treats the target
 * as a RegistrationView list picker and the payload as the array of choices.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.Serializable;

public final class ButtonClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final KeyEvent.Callback target;
    public final Serializable payload;

    public ButtonClickListener(KeyEvent.Callback target, Serializable payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        var payload = this.payload;
        var target = this.target;
        switch (action) {
            case 0 -> {
                var activity = (SmsRegistrationActivity) target;
                // Action 0 reopens AuthTestActivity with the phone and an uncertain-registration
                // flag. CLEAR_TOP removes any activities above an existing instance in the task,
                // and this activity then finishes.
                activity.startActivity(new Intent(activity, AuthTestActivity.class)
                        .putExtra("phone", (String) payload)
                        .putExtra("registration_uncertain", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();
            }
            case 1 -> {
                var activity = (SmsRegistrationActivity) target;
                // Action 1 first drops the stored submission keys for this phone. It then resets
                // the flow to step 0 with no chosen phone before redrawing, so showCurrentStep
                // sees the cleared state.
                RequestSession.removeSubmissionKeys(activity.draftPrefs, (String) payload);
                // clear the registration flow state
                var flow = activity.flow;
                flow.phone = null;
                flow.phoneChosen = false;
                flow.step = 0;
                activity.registrationView.resetForm();
                activity.showCurrentStep();
            }
            // list picker: the first entry clears the field
            default -> ((RegistrationView) target).carMakeField.setText(w == 0 ? "" : ((String[]) payload)[w]);
        }
    }
}
