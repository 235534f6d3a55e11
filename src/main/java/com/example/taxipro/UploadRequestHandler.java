/*
 * Decides how an upload request proceeds, based on its generation count and the adapter's state,
 * and reports refusals to the callback's ReloadAction host. When generation is above 4, the upload
 * is submitted unless the driver is paused. Otherwise a first load starts on the IO executor,
 * guarded by the adapter's loaded flag.
 */
package com.example.taxipro;

import android.net.Uri;

public final class UploadRequestHandler {
    public final AdSlotsAdapter adapter;

    public UploadRequestHandler(AdSlotsAdapter adapter) {
        this.adapter = adapter;
    }

    public void handleRequest(SignalLocator request, CallbackTask callback) {
        AdSlotsAdapter adapter = this.adapter;
        Uri statusUri = Uri.parse((String) request.pollTask);
        Uri requestId = Uri.parse((String) request.locationListener);
        int pendingCount = request.generation;

        Object task = callback.task;
        SignalLocator payload = (SignalLocator) callback.payload;
        ReloadAction host = (ReloadAction) callback.host;

        // For example, generation 5 takes this branch, while 4 or less falls through to the load
        // below.
        if (pendingCount > 4) {
            if (DriverAccessGuard.isPaused(adapter.activity)) {
                host.onCommitFailed(payload, task, "Качването е временно недостъпно.");
            } else {
                adapter.submitUpload(request.generation, (String) request.handler,
                        (String) request.locationManager, statusUri, requestId, request, callback);
            }
            return;
        }

        if (adapter.isAccountValid(adapter.driverId, adapter.sessionToken) && !adapter.loaded) {
            // Set before the background work starts, so a second request arriving meanwhile is
            // refused with the wait message.
            adapter.loaded = true;
            DeferredAction action = new DeferredAction(adapter, request, statusUri, requestId, callback, 1);
            AdSlotsAdapter.ioExecutor.execute(action);
        } else {
            host.onCommitFailed(payload, task, "Изчакай записа на снимките.");
        }
    }
}
