/*
 * Handles clicks in a report dialog, with the behaviour picked by the mode given at construction.
 * Mode 0 closes: it either restarts SignalActivity and finishes the dialog, or shows a status
 * dialog whose runnable finishes it. Every other mode submits a report. It needs a driver id and
 * token, and reuses a pending request id while the SessionGate key is unchanged. It picks a
 * location from a session target for camera reports, or from the application's last coordinates
 * otherwise, and validates it. It then locks the dialog and queues an AddSignalRequest on a queue
 * shared through a static field of ReportDialogActivity.
 */
package com.example.taxipro;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.android.volley.RequestQueue;

import java.util.UUID;

public final class OrderClickListener implements View.OnClickListener {
    /**
     * Zero selects the close behaviour; any other value selects submission.
     */
    public final int mode;
    public final ReportDialogActivity activity;

    public OrderClickListener(ReportDialogActivity reportDialogActivity, int i) {
        this.mode = i;
        this.activity = reportDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ReportDialogActivity reportDialogActivity = this.activity;
                // dialogShown is set by the submit branch just before queueing, so once a send has
                // started, closing goes to SignalActivity instead of the status dialog.
                if (reportDialogActivity.dialogShown) {
                    Intent intent = new Intent(reportDialogActivity, SignalActivity.class);
                    intent.setFlags(335544320);
                    reportDialogActivity.startActivity(intent);
                    reportDialogActivity.finish();
                    return;
                }
                reportDialogActivity.showStatusDialog(new FinishActivityRunnable(reportDialogActivity, 0), false);
                return;
            default:
                ReportDialogActivity reportDialogActivity2 = this.activity;
                if (reportDialogActivity2.dialogShown || reportDialogActivity2.isFinishing()) return;
                String driverId = TaxiUtils2.getDriverId(reportDialogActivity2);
                String str = ApiSecrets.token;
                if (driverId.isEmpty() || str == null || str.isEmpty()) return;
                String currentKey = SessionGate.computeKey(reportDialogActivity2);
                // A pending request id belongs to the session key it was made under. While the key
                // is unchanged, a later click resends the same id and coordinates. When the key
                // changes, the id and zone are cleared so both are recomputed.
                if (reportDialogActivity2.reportRequest != null && !currentKey.equals(reportDialogActivity2.reportScope)) {
                    reportDialogActivity2.reportRequest = null;
                    reportDialogActivity2.reportZone = -1;
                }
                if (reportDialogActivity2.reportRequest == null) {
                    reportDialogActivity2.reportScope = currentKey;
                    if ("camera".equals(reportDialogActivity2.getReportType())) {
                        LocationFix2 target;
                        // The SessionGate class lock is held while the session is ensured and its
                        // state is queried.
                        synchronized (SessionGate.class) {
                            target = SessionGate.ensureSession(reportDialogActivity2) ? SessionGate.state.findTarget(SystemClock.elapsedRealtime()) : null;
                        }
                        // With no target, no request id is created, so the next click runs the
                        // lookup again.
                        if (target == null) {
                            reportDialogActivity2.checkCameraLocation();
                            return;
                        }
                        reportDialogActivity2.reportLat = target.lat;
                        reportDialogActivity2.reportLon = target.lon;
                        reportDialogActivity2.reportZone = target.signalId;
                        reportDialogActivity2.reportCentreLat = target.centreLat;
                        reportDialogActivity2.reportCentreLon = target.centreLon;
                    } else {
                        // For non-camera reports the centre equals the point itself and the zone
                        // is -1.
                        GlobalClass globalClass = (GlobalClass) reportDialogActivity2.getApplicationContext();
                        double d = globalClass.latitude;
                        reportDialogActivity2.reportLat = d;
                        double d2 = globalClass.longitude;
                        reportDialogActivity2.reportLon = d2;
                        reportDialogActivity2.reportZone = -1;
                        reportDialogActivity2.reportCentreLat = d;
                        reportDialogActivity2.reportCentreLon = d2;
                    }
                    // Rejects NaN or infinite values, latitude beyond ±90 or longitude beyond ±180
                    // (for example lat 91.2), and exactly 0,0. reportRequest then stays null.
                    if (!Double.isFinite(reportDialogActivity2.reportLat) || !Double.isFinite(reportDialogActivity2.reportLon) || Math.abs(reportDialogActivity2.reportLat) > 90.0 || Math.abs(reportDialogActivity2.reportLon) > 180.0 || (reportDialogActivity2.reportLat == 0.0 && reportDialogActivity2.reportLon == 0.0)) {
                        return;
                    }
                    reportDialogActivity2.reportRequest = UUID.randomUUID().toString();
                }
                String reportType = reportDialogActivity2.getReportType();
                String str2 = reportDialogActivity2.reportRequest;
                double d3 = reportDialogActivity2.reportLat;
                double d4 = reportDialogActivity2.reportLon;
                double d5 = reportDialogActivity2.reportCentreLat;
                double d6 = reportDialogActivity2.reportCentreLon;
                int i = reportDialogActivity2.reportZone;
                // The close button stays disabled after this, so the dialog cannot be closed while
                // the send is in flight.
                reportDialogActivity2.dialogShown = true;
                reportDialogActivity2.findViewById(reportDialogActivity2.getCloseButtonId()).setEnabled(false);
                com.android.volley.Request request = new AddSignalRequest(reportDialogActivity2, new SignalPostCallback(reportDialogActivity2, driverId, str, reportType, d5, d6), new CallbackTask(reportDialogActivity2, driverId, str, 1), driverId, str, reportType, d3, d4, str2, i);
                request.setShouldCache(false);
                // Tagging with the activity's lock object lets Volley cancel these requests as a
                // group by that tag.
                request.setTag(reportDialogActivity2.lock);
                // 15 s timeout and zero retries, so Volley never resends a failed report on its
                // own.
                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 0, 1f));
                RequestQueue queue;
                // The queue is created once, under the class lock, and then shared by every
                // instance.
                synchronized (ReportDialogActivity.class) {
                    if (ReportDialogActivity.verifier == null) {
                        ReportDialogActivity.verifier = RequestQueueHolder.getRequestQueue(reportDialogActivity2.getApplicationContext());
                    }
                    queue = ReportDialogActivity.verifier;
                }
                queue.add(request);
                return;
        }
    }
}
