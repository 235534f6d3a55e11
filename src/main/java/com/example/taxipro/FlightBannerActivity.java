package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Full-screen poster for an important flight that has landed or was diverted (FlightBannerView).
 * It shows over the lock screen and turns the screen on; a tap anywhere closes it.
 */
public class FlightBannerActivity extends BaseActivity {
    /**
     * True while a flights screen is in the foreground (set by SearchBaseActivity on resume,
     * cleared on pause). Then the banner may be started at once; otherwise it needs the app in the
     * foreground or the "display over other apps" permission.
     */
    public static volatile boolean overlayGranted;

    public FlightBannerView bannerView;

    /**
     * The flight travels as extras, since Flight is a plain holder. Without permission to start
     * an activity from the background the banner is skipped; the ongoing notification stays.
     */
    public static void launch(Context context, Flight flight) {
        if (!overlayGranted && !GlobalClass.isAppInForeground()
                && Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(context)) {
            return;
        }
        Intent intent = new Intent(context, FlightBannerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("code", flight.code)
                .putExtra("plate", flight.plate)
                .putExtra("status", flight.status)
                .putExtra("message", flight.message)
                .putExtra("origin", flight.driverName)
                .putExtra("start", flight.startTime)
                .putExtra("scheduled", flight.scheduledTime);
        context.startActivity(intent);
    }

    public static Flight readFlight(Intent intent) {
        Flight flight = new Flight();
        flight.code = stringExtra(intent, "code");
        flight.plate = stringExtra(intent, "plate");
        flight.status = stringExtra(intent, "status");
        flight.message = stringExtra(intent, "message");
        flight.driverName = stringExtra(intent, "origin");
        flight.startTime = intent.getLongExtra("start", 0L);
        flight.scheduledTime = intent.getLongExtra("scheduled", 0L);
        return flight;
    }

    public static String stringExtra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value == null ? "" : value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showBanner(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newer landing or diversion replaces the poster on screen.
        setIntent(intent);
        showBanner(intent);
    }

    public final void showBanner(Intent intent) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        bannerView = new FlightBannerView(this, readFlight(intent));
        root.addView(bannerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.setOnClickListener(new ClickActionListener(this, 1));
        setContentView(root);
    }

    public final void dismiss() {
        if (!isFinishing()) {
            finish();
        }
    }
}
