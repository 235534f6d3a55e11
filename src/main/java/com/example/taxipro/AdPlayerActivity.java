/*
 * Plays a full-screen rotation of partner ad images over a small meter overlay while the driver
 * session still matches the one captured in onCreate. onCreate filters and orders the shared ad
 * list into adState, and showCurrentAd loads the current ad through Glide with an AdImageListener
 * tagged with a fresh adToken. Every lifecycle or focus change bumps adToken and clears handler
 * callbacks, so isAdActive only accepts the most recent token while the activity is resumed,
 * focused and alive. The close broadcast receiver is registered in onStart and released in onStop.
 */
package com.example.taxipro;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.internal.firebase_auth_api.AdRotationState;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;


public class AdPlayerActivity extends BaseActivity {

    private static final int ZERO_INDEX = 0;

    /**
     * Rotation bookkeeping; every reset writes nextIndex and currentSlot as 0 and shownAt as -1.
     */
    public final AdRotationState adState = new AdRotationState();

    /**
     * Index into ads of the ad that showCurrentAd loads.
     */
    public int adIndex = ZERO_INDEX;

    public ArrayList<AdCallback> ads;

    public boolean resumed;

    public ImageView adImage;

    public Runnable advanceRunnable;

    /**
     * Generation counter: each display or teardown increments it, so a token captured earlier
     * stops matching in isAdActive.
     */
    public int adToken;

    /**
     * Driver id and key captured in onCreate; isAdActive compares them with the current values on
     * every check.
     */
    public String accountId;

    public String expectedKey;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final LongPressRunnable resumeTask = new LongPressRunnable(ZERO_INDEX, this);

    public TaxiMeterView overlayView;

    public AdPlayerActivity() {
        adState.order = new int[0];
        adState.shownAt = -1L;
    }

    /**
     * A changed key or driver id ends the activity instead of just rejecting the token. Otherwise
     * the token must equal adToken, so a callback from a superseded load (token 4 after adToken
     * became 5) is refused.
     */
    public static boolean isAdActive(AdPlayerActivity activity, int token) {

        if (!Objects.equals(activity.expectedKey, ApiSecrets.token)
                || !activity.accountId.equals(TaxiUtils2.getDriverId(activity))) {

            activity.finish();

            return false;

        }

        return activity.resumed
                && activity.hasWindowFocus()
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && (token == activity.adToken);
    }

    /**
     * Restarts the rotation from the first ad; the token bump makes any image load still in flight
     * stale.
     */
    public final void resetAdState() {

        adToken++;

        if (advanceRunnable != null) {
            handler.removeCallbacks(advanceRunnable);
        }

        adIndex = ZERO_INDEX;
        adState.nextIndex = 0;
        adState.currentSlot = 0;
        adState.shownAt = -1L;

        if (ads != null && !ads.isEmpty()) {
            showCurrentAd();
        }
    }

    public final void showCurrentAd() {

        // Nothing is shown until onResume has set resumed, which also covers calls from focus
        // changes that arrive early.
        if (ads == null || ads.isEmpty() || !resumed || isFinishing()) {
            return;
        }

        if (advanceRunnable != null) {
            handler.removeCallbacks(advanceRunnable);
        }

        // The pre-incremented value is handed to the listener so it can later check it against
        // adToken through isAdActive.
        final int expectedToken = ++adToken;

        final AdCallback ad = ads.get(adIndex);

        boolean isLandscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        String photo = isLandscape
                ? ad.landscapeImage
                : ad.portraitImage;

        // Fall back to the other orientation when the preferred image is missing.
        if (!PartnerAccessManager.isRealAdUrl(photo)) {

            photo = isLandscape
                    ? ad.portraitImage
                    : ad.landscapeImage;

        }

        // The same drawable serves as placeholder and error image, matched to the orientation.
        final int imageSlot = isLandscape
                ? R.drawable.ic_tablet
                : R.drawable.ic_phone;

        Object model = photo;

        if (!photo.startsWith("http")
                && !photo.startsWith("android.resource://")) {

            model = new File(photo);
        }

        Glide.with(this)
                .load(model)
                .placeholder(imageSlot)
                .error(imageSlot)
                .addListener(new AdImageListener(this, expectedToken, ad))
                .into(adImage);
    }

    public final void updateOverlay() {

        if (overlayView == null) {
            return;
        }

        // With startTime 0 no fare is running, so the overlay is hidden and left unchanged.
        Fare state = MeterStore.getInstance(this).getState();

        overlayView.setVisibility(
                state.startTime == 0L
                        ? View.GONE
                        : View.VISIBLE);

        if (state.startTime == 0L) {
            return;
        }

        overlayView.setValue(state.formatAmount());

        // Mode is 1 when the status equals one fixed string, 2 when it starts with another, and 0
        // otherwise or when the meter is disabled.
        int mode = 0;

        if (state.enabled) {
            mode = "\u0414\u0412\u0418\u0416\u0415\u041d\u0418\u0415".equals(state.status)
                    ? 1
                    : state.status.startsWith("\u041f\u0420\u0415\u0421\u0422\u041e\u0419") ? 2 : 0;
        }

        // Redraws only when the indicator actually changes.
        if (overlayView.indicatorType != mode) {
            overlayView.indicatorType = mode;
            overlayView.invalidate();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        accountId = TaxiUtils2.getDriverId(this);
        expectedKey = ApiSecrets.token;

        // Without a driver id and key the player closes before building any view.
        if (accountId.isEmpty() || expectedKey == null || expectedKey.isEmpty()) {

            finish();

            return;
        }

        FrameLayout layout = new FrameLayout(this);

        adImage = new ImageView(this);

        adImage.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        layout.addView(adImage);

        adImage.setClickable(false);
        adImage.setFocusable(false);

        overlayView = new TaxiMeterView(this);
        overlayView.compact = true;
        overlayView.invalidate();
        overlayView.setClickable(false);
        overlayView.setFocusable(false);

        // The overlay starts at 1x1 pixels in the bottom-right corner, with a layout-change
        // listener attached to the container.
        FrameLayout.LayoutParams meterParams = new FrameLayout.LayoutParams(
                1,
                1,
                Gravity.BOTTOM | Gravity.RIGHT);

        layout.addView(overlayView, meterParams);

        layout.addOnLayoutChangeListener(new OverlayLayoutListener(2, this));

        updateOverlay();

        setContentView(layout);

        ads = UiHelpers.items;

        ArrayList<AdCallback> source = ads;

        ArrayList<AdCallback> ordered = new ArrayList<>();

        if (source != null) {

            // One ad per slot, taken in this fixed rotation order.
            int[] order = {6, 1, 7, 2, 8, 5, 9, 3, 10, 4};

            // For each wanted slot, the first non-null ad with at least one real image URL and
            // that slot is taken. If the source holds slots 1, 6 and 6, the result is [6, 1]; the
            // second 6 and slots outside the order are dropped.
            for (int wanted : order) {

                for (AdCallback ad : source) {

                    if (ad == null) {
                        continue;
                    }

                    if (!PartnerAccessManager.isRealAdUrl(ad.portraitImage)
                            && !PartnerAccessManager.isRealAdUrl(ad.landscapeImage)) {

                        continue;
                    }

                    if (ad.slot == wanted) {

                        ordered.add(ad);

                        break;
                    }

                }

            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FrameLayout root = layout;

        root.setOnClickListener(new PlayerClickListener(0, this));

        ads = ordered;

        // An empty rotation closes the player at once.
        if (ads.isEmpty()) {

            finish();

            return;
        }

        int[] ids = new int[ads.size()];

        for (int i = ZERO_INDEX; i < ads.size(); i++) {
            ids[i] = ads.get(i).slot;
        }

        // Slot numbers must be unique and within 1..10.
        boolean[] seen = new boolean[11];

        for (int i = ZERO_INDEX; i < ids.length; i++) {

            int id = ids[i];

            if (id < 1 || id > 10 || seen[id]) {
                throw new IllegalArgumentException("Invalid ad inventory");
            }

            seen[id] = true;
        }

        adState.order = ids.clone();
        adState.nextIndex = 0;
        adState.currentSlot = 0;
        adState.shownAt = -1L;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Losing focus stops the rotation and invalidates its token; regaining focus restarts only
        // while resumed.
        if (!hasFocus) {

            adToken++;

            if (advanceRunnable != null) {
                handler.removeCallbacks(advanceRunnable);
            }

            adState.nextIndex = 0;
            adState.currentSlot = 0;
            adState.shownAt = -1L;

        } else if (resumed) {

            resetAdState();
        }
    }

    @Override
    public final void onResume() {

        super.onResume();

        resumed = true;

        // onResume and the focus gain can both call resetAdState; each one bumps the token, so
        // only the latest display stays valid.
        handler.post(resumeTask);

        if (hasWindowFocus()) {

            resetAdState();
        }
    }

    @Override
    public final void onPause() {

        adToken++;
        resumed = false;

        // Passing null removes every pending runnable and message, resumeTask included.
        handler.removeCallbacksAndMessages(null);

        adState.nextIndex = 0;
        adState.currentSlot = 0;
        adState.shownAt = -1L;

        super.onPause();
    }

    public final androidx.appcompat.app.AppBroadcastReceiver closeReceiver =
            new androidx.appcompat.app.AppBroadcastReceiver(1, this);

    @Override
    public final void onStart() {

        super.onStart();

        handler.removeCallbacksAndMessages(null);

        // Registered in onStart and unregistered in onStop so each registration is paired.
        // Not exported: only the app itself may close the player.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE_ADS"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE_ADS"));
        }
    }

    @Override
    public final void onStop() {

        super.onStop();

        handler.removeCallbacksAndMessages(null);

        unregisterReceiver(closeReceiver);
    }

    @Override
    public final void onDestroy() {

        // The token is bumped before teardown so late image callbacks fail isAdActive.
        adToken++;

        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }
}
