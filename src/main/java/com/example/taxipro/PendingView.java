package com.example.taxipro;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * State of the fixed-camera activation prompt (a CameraActivationView shown through
 * BannerOverlays): the card on screen (shownLayout / activePrompt), its prompt number
 * (activeIndex) and camera (activeId), how many confirmations that camera already has
 * (activeCount: with any, a "yes" needs no speed limit), and whether the limit form replaced the
 * buttons. An unanswered card goes away by itself after a minute.
 */
public final class PendingView {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static LinearLayout shownLayout;
    public static CameraActivationView activePrompt;
    public static int activeIndex;
    public static int activeId;
    public static int activeCount;
    public static boolean limitInputShown;
    public static Button backButton;

    private static final Runnable autoHide = PendingView::hide;

    private PendingView() {
    }

    /** Takes the prompt card down, wherever it is shown, and forgets it. */
    public static void hide() {
        handler.removeCallbacks(autoHide);
        View shown = shownLayout;
        shownLayout = null;
        activePrompt = null;
        limitInputShown = false;
        backButton = null;
        if (shown == null) return;
        OverlayWindow entry = BannerOverlays.banners.get(shown);
        if (entry != null) {
            try {
                BannerOverlays.hide(entry.windowManager, shown);
            } catch (RuntimeException ignored) {
                // The window was already gone.
            }
        }
    }

    /** The card stays until answered: its one-minute timeout is dropped (the limit form needs time). */
    public static void clearPending() {
        handler.removeCallbacks(autoHide);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sends the driver's answer ("yes" / "no", with an optional speed limit) for the prompt's
     * camera to confirm_fixed_camera.php. requestId makes a repeated send of the same answer
     * idempotent on the server. Only the prompt still on screen may answer; its buttons stay off
     * until the reply.
     */
    public static void sendResponse(Context context, int index, String answer, String requestId, LinearLayout layout,
                                    Button primaryButton, Button secondaryButton, Integer speedLimit, EditText input) {
        if (shownLayout == null || shownLayout != layout || activeIndex != index) return;
        primaryButton.setEnabled(false);
        secondaryButton.setEnabled(false);
        if (input != null) input.setEnabled(false);
        Context app = context.getApplicationContext();
        RouteSessionHolder auth = new RouteSessionHolder((ContextWrapper) app);
        ConfirmFixedCameraRequest request = new ConfirmFixedCameraRequest(
                new CameraErrorListener(context, layout, primaryButton, secondaryButton, input),
                new ActionListener(12, layout),
                auth, activeId, answer, requestId, speedLimit);
        request.setShouldCache(false);
        request.setTag(PendingView.class);
        RequestQueueHolder.getRequestQueue(app).add(request);
    }
}
