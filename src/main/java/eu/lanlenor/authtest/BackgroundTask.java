/*
 * Runs one of three jobs chosen by mode, each casting obj to the type that job needs. Mode 0 walks
 * the stored pending account-deletion records, finishes confirmed ones on the main handler and
 * checks the server status of the rest. It then clears AccountDeletions.scheduled under the class
 * lock whether the pass succeeded or threw. Mode 1 shuts down a ColdCaptchaService, and any other
 * mode scrolls an AuthScreenView's error text into view.
 */
package eu.lanlenor.authtest;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    public final Object obj;
    public final int mode;

    public BackgroundTask(int mode, Object obj) {
        this.mode = mode;
        this.obj = obj;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Context context = (Context) this.obj;
                try {
                    ArrayList pendingDeletions = AccountDeletions.journal(context).loadRecords();
                    Iterator it = pendingDeletions.iterator();
                    while (it.hasNext()) {
                        AccountDeletedListener auth = (AccountDeletedListener) it.next();
                        // Records with confirmed set skip the status request and are finished
                        // through PendingActionRunner mode 0.
                        boolean isLegacyTokenWithoutAccountId = auth.confirmed;
                        if (isLegacyTokenWithoutAccountId) {
                            AccountDeletions.mainHandler.post(new PendingActionRunner(context, auth, 0));
                        } else {
                            try {
                                JSONObject response = AccountDeletions.fetchStatus(auth);
                                // A record is confirmed only when status is "success" and
                                // deleted_id equals its accountId; any exception for one record is
                                // swallowed so the loop continues with the next.
                                if ("success".equals(response.optString("status")) && auth.accountId.equals(response.optString("deleted_id"))) {
                                    AccountDeletions.confirmReceipt(context, auth, auth.accountId);
                                }
                            } catch (Exception unused) {
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Resetting the flag on both paths lets a later pass be scheduled again; the
                    // failure path rethrows after the reset.
                    synchronized (AccountDeletions.class) {
                        AccountDeletions.scheduled = false;
                        throw th;
                    }
                }
                synchronized (AccountDeletions.class) {
                    AccountDeletions.scheduled = false;
                    return;
                }
            case 1:
                AtomicBoolean atomicBoolean = ColdCaptchaService.started;
                ((ColdCaptchaService) this.obj).shutdown();
                return;
            default:
                AuthScreenView authScreenView = (AuthScreenView) this.obj;
                View errorView = authScreenView.errorText;
                // A hidden error view is left alone; true asks for an immediate, non-animated
                // scroll to the view's full bounds.
                if (errorView.isShown()) {
                    Rect rect = new Rect(0, 0, errorView.getWidth(), errorView.getHeight());
                    errorView.requestRectangleOnScreen(rect, true);
                    return;
                }
                return;
        }
    }
}
