/*
 * Shows one full-width system overlay banner at a time, for either a road signal or a new message,
 * and removes it. All state is static and shared. currentSignal.state holds the shown type and
 * acts as the one-at-a-time lock, overlayView and windowManager are what hide() removes, and
 * dismissTask is the 15-second auto-hide posted on the main-looper handler. show builds and fills
 * the layout, claims the lock, adds the view, then plays a sound and vibrates for signals. A
 * failure while adding the view calls hide, which resets every piece of that state.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public abstract class MessageSender {
    /**
     * Uses the main looper, so dismissTask always runs on the UI thread whatever thread posted it.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final DriverServiceHelper currentSignal = new DriverServiceHelper();
    public static ViewCleanupTask dismissTask;
    public static View overlayView;
    public static WindowManager windowManager;
    public static boolean newMessage;

    public static void hide() {
        // Cancels the pending auto-hide first, so it cannot fire later against a newer banner.
        if (dismissTask != null) {
            MessageSender.handler.removeCallbacks(dismissTask);
            dismissTask = null;
        }
        // The fields are cleared before the removal, so the state is reset even when
        // BannerOverlays.hide throws and the exception is swallowed.
        View old = overlayView;
        overlayView = null;
        newMessage = false;
        currentSignal.state = null;
        if (windowManager != null && old != null) {
            try {
                BannerOverlays.hide(windowManager, old);
            }
            catch (Exception ignored) {
            }
        }
    }

    public static boolean show(Context context, String type, float distanceMeters, String roadName, boolean isMessage, int roadNameColors) {
        // Non-message banners are refused for any type that TaxiUtils.isPolice accepts.
        if (!isMessage && TaxiUtils.isPolice(type)) {
            return false;
        }
        // While a banner is shown, the new request is refused with false, not queued.
        if (currentSignal.state != null) {
            return false;
        }
        if (!Settings.canDrawOverlays(context)) {
            return false;
        }
        // Static and overwritten on every call that gets this far, including calls that later
        // return false.
        windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager == null) {
            return false;
        }
        // Match-parent width and height. The window type is TYPE_APPLICATION_OVERLAY (2038) on API
        // 26+ and TYPE_PHONE (2002) below. Flags 264 are FLAG_NOT_FOCUSABLE |
        // FLAG_LAYOUT_IN_SCREEN, and -3 is PixelFormat.TRANSLUCENT.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, Build.VERSION.SDK_INT >= 26 ? 2038 : 2002, 264, -3);
        // 48 is Gravity.TOP.
        params.gravity = 48;
        View overlay = LayoutInflater.from(context).inflate(R.layout.signal_notice_overlay, null);
        ImageView imageView = overlay.findViewById(R.id.notice_image);
        TextView label = overlay.findViewById(R.id.notice_label);
        TextView distanceView = overlay.findViewById(R.id.notice_distance);
        SignalNoticePanel channelList = overlay.findViewById(R.id.notice_panel);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayMetrics screenMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(screenMetrics);
        // The card width is the smallest of the app width and the screen's shorter side, so
        // rotating the device does not widen it. For example, app width 2400 on a 2400x1080 screen
        // gives 1080.
        int cardWidth = Math.min(dm.widthPixels, Math.min(screenMetrics.widthPixels, screenMetrics.heightPixels));
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) channelList.getLayoutParams();
        // Subtracts a 24 dp margin, with a floor of 1 px: at density 2.75, 1080 - 66 = 1014.
        layout.width = Math.max(1, cardWidth - Math.round(24.0f * dm.density));
        channelList.setLayoutParams(layout);
        // Only the exact language code "en" selects English text.
        boolean english = "en".equals(context.getResources().getConfiguration().locale.getLanguage());
        String safeType = TaxiUtils.normalizeType(type);
        if (isMessage) {
            // First pass reads only the image size, so a sample size can be chosen before the real
            // decode.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.drawable.notice_message, bounds);
            // The target is 151/936 of the card width, at least 151 px: 1014 gives 164. The sample
            // size doubles while one more halving still meets the target. For a 1200 px image:
            // 1200/2 = 600, then 1200/4 = 300, then 1200/8 = 150 < 164, so it stops at 4 and
            // decodes at 300 px.
            int targetWidth = Math.max(151, Math.round((float) layout.width * 151.0f / 936.0f));
            bounds.inSampleSize = 1;
            while (bounds.outWidth / (bounds.inSampleSize * 2) >= targetWidth) {
                bounds.inSampleSize *= 2;
            }
            bounds.inJustDecodeBounds = false;
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.notice_message, bounds));
            channelList.alarmStyle = true;
            channelList.compact = false;
            channelList.title = "DABG - NEW MESSAGE";
            channelList.accentColor = -1851648;
            channelList.invalidate();
            label.setText(english ? "NEW MESSAGE" : "\u041d\u041e\u0412\u041e \u0421\u042a\u041e\u0411\u0429\u0415\u041d\u0418\u0415");
            distanceView.setTextColor(roadNameColors);
            distanceView.setText(roadName);
            // 8 is GONE and 0 is VISIBLE; roadName must be non-null here.
            distanceView.setVisibility(roadName.isEmpty() ? 8 : 0);
            channelList.setContentDescription("DABG - NEW MESSAGE. " + ((Object) label.getText()) + ". " + roadName);
        } else {
            int resourceId;
            // "sos" and "panic" share one icon, and any unlisted type gets the generic danger
            // icon.
            switch (TaxiUtils.normalizeType(safeType)) {
                case "test": {
                    resourceId = R.drawable.signal_test;
                    break;
                }
                case "police": {
                    resourceId = R.drawable.signal_police;
                    break;
                }
                case "dai": {
                    resourceId = R.drawable.notice_dai;
                    break;
                }
                case "daimov": {
                    resourceId = R.drawable.notice_dai_mov;
                    break;
                }
                case "camera": {
                    resourceId = R.drawable.notice_camera;
                    break;
                }
                case "closed": {
                    resourceId = R.drawable.notice_closed;
                    break;
                }
                case "strike": {
                    resourceId = R.drawable.notice_strike;
                    break;
                }
                case "fire": {
                    resourceId = R.drawable.signal_fire;
                    break;
                }
                case "flood": {
                    resourceId = R.drawable.signal_flood;
                    break;
                }
                case "repair": {
                    resourceId = R.drawable.notice_rep;
                    break;
                }
                case "ptp": {
                    resourceId = R.drawable.notice_ptp;
                    break;
                }
                case "sos": 
                case "panic": {
                    resourceId = R.drawable.notice_panic;
                    break;
                }
                case "hail": {
                    resourceId = R.drawable.notice_hail;
                    break;
                }
                case "led": {
                    resourceId = R.drawable.signal_led;
                    break;
                }
                default: {
                    resourceId = R.drawable.signal_danger;
                }
            }
            imageView.setImageResource(resourceId);
            channelList.setType(safeType);
            label.setText(RoadSignalParser.getKindLabel(safeType, english));
            // Formats in kilometres with one decimal, and Locale.ROOT keeps the '.' separator:
            // 1234 m gives "at 1.2 km". NaN, infinite or negative distances leave the text empty.
            distanceView.setText(Float.isFinite(distanceMeters) && distanceMeters >= 0.0f ? String.format(Locale.ROOT, english ? "at %.1f km" : "\u043d\u0430 %.1f \u043a\u043c", Float.valueOf(distanceMeters / 1000.0f)) : "");
            distanceView.setVisibility("daimov".equals(safeType) ? 8 : 0);
        }
        // The whole overlay gets ModeClickListener(2). The panel gets ZoneLabelClickListener,
        // which hides this banner and opens the messages or map screen.
        overlay.setOnClickListener(new ModeClickListener(2));
        channelList.setOnClickListener(new ZoneLabelClickListener(context, isMessage));
        // The lock is checked again after the layout work, just before claiming it.
        if (currentSignal.state != null) {
            return false;
        }
        // A null state would mean "no banner", so a null type is rejected before it can claim the
        // lock.
        if (safeType == null) {
            throw new IllegalArgumentException("type");
        }
        currentSignal.state = safeType;
        overlayView = overlay;
        newMessage = isMessage;
        try {
            BannerOverlays.show(context, windowManager, overlay, params);
            // Auto-hides after 15000 ms through ViewCleanupTask on the main handler.
            dismissTask = new ViewCleanupTask(overlay, 2);
            handler.postDelayed(dismissTask, 15000L);
            AppUtils.acquireScreenWake(context);
            if (!isMessage) {
                boolean voice;
                // Only the listed types play the audio alert; every signal banner vibrates for 200
                // ms.
                switch (TaxiUtils.normalizeType(safeType)) {
                    case "daimov":
                    case "dai":
                    case "sos":
                    case "panic":
                    case "camera":
                    case "hail": {
                        voice = true;
                        break;
                    }
                    default: {
                        voice = false;
                    }
                }
                if (voice) {
                    ApiErrorHelper.playAlert(context);
                }
                Vibrator vib = (Vibrator) context.getSystemService("vibrator");
                if (vib != null) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        vib.vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vib.vibrate(200L);
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            // Any exception releases the lock and removes the partly shown overlay before
            // returning false.
            hide();
            Log.w("SignalNotice", "Could not display signal notice", e);
            return false;
        }
    }
}
