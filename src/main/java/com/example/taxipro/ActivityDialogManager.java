/*
 * Holds process-wide state for one dialog tied to an activity: a main-looper handler, a weak
 * reference to the owning activity, two runnables that may be posted on that handler, and the
 * dialog itself. dismissDialogFor tears all of this down, but only for the activity currently
 * referenced.
 */
package com.example.taxipro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import app.cronet.StartupTask;

public abstract class ActivityDialogManager {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static WeakReference activityRef = new WeakReference(null);
    public static final ActionRunnable2 dismissRunnable = new ActionRunnable2(2);
    public static final StartupTask timeoutRunnable = new StartupTask(3);
    public static AlertDialogView dialog;

    public static void dismissDialogFor(Activity activity) {
        // The identity check means teardown from a stale activity leaves a newer activity's dialog
        // alone, and clearing the reference first makes a repeated call for the same activity do
        // nothing.
        if (activityRef.get() == activity) {
            activityRef.clear();
            mainHandler.removeCallbacks(timeoutRunnable);
            mainHandler.removeCallbacks(dismissRunnable);
            AlertDialogView fullScreenDialog = dialog;
            if (fullScreenDialog != null) {
                fullScreenDialog.dismiss();
            }
        }
    }
}
