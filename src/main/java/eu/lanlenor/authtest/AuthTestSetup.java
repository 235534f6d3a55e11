package eu.lanlenor.authtest;

import android.app.Application;

import bridge.AppBridge;

/**
 * Joins the account module to the app at start-up: with the bridge set (ReminderManager.isReady),
 * the app's old profile and reminders screens hand over to AuthTestActivity and the module's
 * session clears reach the app's data; pending account deletions and the document reminders resume.
 */
public final class AuthTestSetup {
    private AuthTestSetup() {
    }

    public static void init(Application application) {
        ReminderManager.callbacks = new AppBridge();
        AccountDeletions.scheduleDeletion(application);
        ReminderManager.refreshReminderNotification(application);
    }
}
