/*
 * Passes every received broadcast to ReminderManager.refreshReminderNotification, ignoring the
 * intent's action and extras.
 */
package eu.lanlenor.authtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ReminderReceiver extends BroadcastReceiver {

    @Override

    public final void onReceive(Context context, Intent intent) {

        ReminderManager.refreshReminderNotification(context);

    }

}
