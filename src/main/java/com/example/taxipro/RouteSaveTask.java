/*
 * Runs one PanicState job chosen by an int. Action 1 passes the current alerts to PanicNotifier
 * and then broadcasts an update, while 0, 2 and every other value call syncWithServer.
 */
package com.example.taxipro;

import org.json.JSONArray;

public final class RouteSaveTask implements Runnable {
    public final int action;
    public final PanicState owner;

    public RouteSaveTask(PanicState panicState, int action) {
        this.action = action;
        this.owner = panicState;
    }

    @Override
    public final void run() {
        PanicState owner = this.owner;
        switch (this.action) {
            case 0:
                owner.syncWithServer();
                break;
            case 1:
                JSONArray alerts = owner.getAlerts();
                // Notifications are synced from the same alerts array before the update broadcast
                // goes out.
                PanicNotifier.syncPanicNotifications(owner.context, alerts);
                owner.broadcastUpdate();
                break;
            case 2:
                owner.syncWithServer();
                break;
            default:
                owner.syncWithServer();
                break;
        }
        return;
    }
}
