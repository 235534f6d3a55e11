/*
 * Dialog button handler that hands the stored session and text to a task submitted on the
 * activity's loadTask.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Clears the input, marks the activity busy and queues the follow-up task.
 */
public final class ResendClickListener implements DialogInterface.OnClickListener {
    public final AuthTestActivity activity;
    public final EditText input;
    public final com.google.android.gms.internal.firebase_auth_api.StoredSession session;
    public final String text;

    public ResendClickListener(AuthTestActivity activity, EditText input, com.google.android.gms.internal.firebase_auth_api.StoredSession session, String text) {
        this.activity = activity;
        this.input = input;
        this.session = session;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AuthTestActivity a = this.activity;
        this.input.setText("");
        // updateUi(true) runs before submit, so the UI is already busy before the task starts.
        a.updateUi(true);
        // The text is the value captured when the listener was built, not the input's content,
        // which was just cleared.
        a.loadTask.submit(new com.google.android.recaptcha.internal.v_2(a, this.session, this.text));
    }
}
