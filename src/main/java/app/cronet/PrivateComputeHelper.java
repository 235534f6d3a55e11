/*
 * Asks the platform's private compute sandbox manager whether a uid belongs to private compute
 * services, answering false when the manager is unavailable from the application context.
 */
package app.cronet;

import android.app.privatecompute.PccSandboxManager;

import core.ApplicationHolder;

public abstract class PrivateComputeHelper {
    public static final boolean isPrivateComputeUid(int i) {
        PccSandboxManager manager = getSandboxManager();
        if (manager != null) {
            return manager.isPrivateComputeServicesUid(i);
        }
        return false;
    }

    public static final PccSandboxManager getSandboxManager() {
        return ApplicationHolder.context.getSystemService(PccSandboxManager.class);
    }
}
