/*
 * Runnable that carries a fixed action index and, when run, performs one AuthTestActivity
 * operation: 0 starts a RefreshTask through runAsync, 1 reloads the profile, 2 shows the logout
 * dialog, and any other index requests notification permission.
 */
package eu.lanlenor.authtest;

import eu.lanlenor.authtest.RefreshTask;

public final class AuthTestTask implements Runnable {
    public final int action;
    public final AuthTestActivity activity;

    public AuthTestTask(AuthTestActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AuthTestActivity a = activity;
        switch (action) {
            case 0:
                a.runAsync(new RefreshTask(a));
                break;
            case 1:
                a.reloadProfile();
                break;
            case 2:
                a.showLogoutDialog();
                break;
            default:
                a.requestNotificationPermission(true);
                break;
        }
    }
}
