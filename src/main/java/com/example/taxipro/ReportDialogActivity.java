/*
 * Base screen for sending a road report; subclasses supply the layout, the back and close button
 * ids and the report type. It keeps the request, position, zone, scope and centre across
 * recreation through the saved-instance bundle. On each resume it may ask the fused location
 * provider for one fresh fix when the type is camera. Results appear in a borderless square status
 * dialog held by a RoadEventCache helper, whose stored action runs early on pause. onDestroy
 * cancels the location request, the helper's pending work and any Volley requests tagged with
 * lock.
 */
package com.example.taxipro;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;

public abstract class ReportDialogActivity extends BaseActivity {

    /**
     * Shared Volley queue; onDestroy cancels only the requests in it that are tagged with lock.
     */
    public static com.android.volley.RequestQueue verifier;
    public final Object lock = new Object();
    /**
     * While this is set, checkCameraLocation starts no new request.
     */
    public CancellationTokenSource pendingRequest;
    public RoadEventCache dialogHelper;
    public String reportRequest, reportScope = "";
    /**
     * -1 means no zone. It is also the value used when the saved bundle lacks the key.
     */
    public int reportZone = -1;
    public double reportLat, reportLon, reportCentreLat, reportCentreLon;
    public boolean dialogShown;

    public final void checkCameraLocation() {
        // Any one of these ends the check: a non-camera report, a fix that SessionGate counts as
        // recent, a request already pending, or no fine-location permission (0 is
        // PERMISSION_GRANTED).
        if (!"camera".equals(getReportType())
                || SessionGate.isRecentFix(this)
                || pendingRequest != null
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            return;
        }
        final String key = SessionGate.computeKey(this);
        // An empty key means no request is made; otherwise the key is passed with the result to
        // AppCallbacks.
        if (key.isEmpty()) {
            return;
        }
        // Creating the token source before the call marks the request as pending and lets
        // onDestroy cancel it.
        pendingRequest = new CancellationTokenSource();
        int configValue = Priority.PRIORITY_HIGH_ACCURACY;
        LocationServices.getFusedLocationProviderClient(this)
                .getCurrentLocation(configValue, pendingRequest.getToken())
                .addOnCompleteListener(new AppCallbacks(this, key));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Centre coordinates fall back to the restored position when absent. For example, a bundle
        // with report_lat 42.7 but no centre key gives reportCentreLat 42.7.
        if (savedInstanceState != null) {
            reportRequest = savedInstanceState.getString("report_request");
            reportLat = savedInstanceState.getDouble("report_lat");
            reportLon = savedInstanceState.getDouble("report_lon");
            reportZone = savedInstanceState.getInt("report_zone", -1);
            reportScope = savedInstanceState.getString("report_scope", "");
            reportCentreLat = savedInstanceState.getDouble("report_centre_lat", reportLat);
            reportCentreLon = savedInstanceState.getDouble("report_centre_lon", reportLon);
        }
        EdgeToEdge.enable(this);
        setContentView(getContentLayout());
        View root = findViewById(R.id.main);
        InsetsListener listener = new InsetsListener(24);
        ViewCompat.setOnApplyWindowInsetsListener(root, listener);
        ImageButton backButton = findViewById(getBackButtonId());
        // Back and close share one listener class, told apart by kinds 0 and 1.
        backButton.setOnClickListener(new OrderClickListener(this, 0));
        ImageButton closeButton = findViewById(getCloseButtonId());
        closeButton.setOnClickListener(new OrderClickListener(this, 1));
    }

    public abstract int getContentLayout();
    public abstract int getBackButtonId();
    public abstract int getCloseButtonId();
    public abstract String getReportType();

    public final void showDialog(boolean success, boolean popBackStack) {
        // popBackStack picks a FinishActivityRunnable bound to this activity; otherwise the action
        // is an ActionRunnable2 of kind 6, which holds no reference to it.
        Runnable onDismiss = popBackStack
                ? new FinishActivityRunnable(this, 1)
                : new ActionRunnable2(6);
        showStatusDialog(onDismiss, success);
    }

    public final void showStatusDialog(Runnable onDismiss, boolean success) {
        // Marks the dialog as shown and disables the close button while the status is up.
        dialogShown = true;
        findViewById(getCloseButtonId()).setEnabled(false);
        if (dialogHelper == null) dialogHelper = new RoadEventCache(this);
        RoadEventCache helper = dialogHelper;
        TaskRunnable onDone = new TaskRunnable(10, this, onDismiss);
        // Earlier pending work in the helper is cancelled before the new dialog and action are
        // stored.
        helper.cancelPending();
        ReportDialogActivity activity = (ReportDialogActivity) helper.context;
        // A finishing or destroyed activity gets no dialog, and onDone is neither stored nor run.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View view = new PanicIconView(activity, success);
        view.setContentDescription(success
                ? "Сигналът е публикуван"
                : "Сигналът не е потвърден");
        AlertDialogView dialog = new AlertDialogView(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Neither back nor taps outside the dialog dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // Without a window no dialog is shown, and the helper keeps no reference to it.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Falls back to the display metrics when the visible frame is empty. For example, a 1080
        // by 2200 frame gives a side of round(604.8) = 605.
        int width = rect.width() > 0 ? rect.width() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = rect.height() > 0 ? rect.height() : activity.getResources().getDisplayMetrics().heightPixels;
        // Квадратен прозорец, центриран на 29.5% от височината на екрана.
        int size = Math.max(1, Math.round(Math.min(width * 0.56F, height * 0.56F)));
        WindowManager.LayoutParams attributes = window.getAttributes();
        int decorHeight = activity.getWindow().getDecorView().getHeight();
        // For example, a decor height of 2000, a frame top of 100 and a size of 600 give round(590
        // - 100 - 300) = 190. An unmeasured decor uses rect.top plus height instead.
        attributes.y = Math.max(0,
                Math.round((decorHeight <= 0 ? rect.top + height : decorHeight) * 0.295F - rect.top - size / 2.0F));
        window.setAttributes(attributes);
        // onPause reads cachedDriverId back as the action to run early.
        helper.cachedPhone = dialog;
        helper.cachedDriverId = onDone;
        dialog.show();
        window.setLayout(size, size);
        ((Handler) helper.cachePrefs).postDelayed((ActionRunnable) helper.cacheName, 1000L);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume retries the camera location check, so a permission granted while paused
        // takes effect on return.
        checkCameraLocation();
    }

    @Override
    public final void onPause() {
        if (dialogHelper != null) {
            // Отложеното действие се изпълнява веднага, ако диалогът е още отворен.
            TaskRunnable pendingAction = (TaskRunnable) dialogHelper.cachedDriverId;
            // The action is captured before cancelPending, so it can still run after the helper's
            // pending work is cancelled.
            dialogHelper.cancelPending();
            if (pendingAction != null) {
                Activity activity = (ReportDialogActivity) dialogHelper.context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    pendingAction.run();
                }
            }
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Cancelling the token stops the fused location request, and clearing the field lets a
        // later check start again.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        if (dialogHelper != null) {
            dialogHelper.cancelPending();
        }
        if (verifier != null) {
            verifier.cancelAll(lock);
        }
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Report fields are saved only when reportRequest is set; otherwise onCreate keeps the
        // defaults, with zone -1 and an empty scope.
        if (reportRequest != null) {
            outState.putString("report_request", reportRequest);
            outState.putDouble("report_lat", reportLat);
            outState.putDouble("report_lon", reportLon);
            outState.putInt("report_zone", reportZone);
            outState.putString("report_scope", reportScope);
            outState.putDouble("report_centre_lat", reportCentreLat);
            outState.putDouble("report_centre_lon", reportCentreLon);
        }
    }
}
