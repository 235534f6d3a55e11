/*
 * Adapts an Activity to java.util.concurrent.Executor so that asynchronous callbacks, such as
 * Credential Manager results and Firebase task listeners, run their work on that Activity's UI
 * thread.
 */
package eu.lanlenor.authtest;

import android.app.Activity;

import java.util.concurrent.Executor;

public final class ActivityExecutor implements Executor {
    public final int mode;
    public final Activity activity;

    public ActivityExecutor(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void execute(Runnable command) {
        // Any mode other than 0 casts to AuthTestActivity, so that mode needs an AuthTestActivity
        // or execute throws ClassCastException.
        switch (this.mode) {
            case 0:
                this.activity.runOnUiThread(command);
                break;
            default:
                AuthTestActivity authActivity = (AuthTestActivity) this.activity;
                authActivity.runOnUiThread(command);
                break;
        }
    }
}
