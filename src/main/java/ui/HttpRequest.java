package ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.taxipro.BannerOverlays;

/**
 * The journey overlay of the location service: at most one "still driving?" prompt window and one
 * alert card window over other apps. dismissPrompt and dismissAlert take them down again.
 */
public final class HttpRequest {
    /** The prompt currently on screen, if any. */
    public static View activePrompt;

    public final Context context;
    public final WindowManager windowManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public FrameLayout promptLayout;
    public View alertView;
    public FrameLayout alertLayout;

    public HttpRequest(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public final int dp(float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** A window over other apps across the top of the screen that never takes the keyboard. */
    public final WindowManager.LayoutParams createLayoutParams() {
        int type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    public final void dismissPrompt() {
        FrameLayout shown = promptLayout;
        promptLayout = null;
        if (activePrompt == shown) {
            activePrompt = null;
        }
        removeWindow(shown);
    }

    /** Takes the alert card down and drops its pending 15 s auto-dismiss. */
    public final void dismissAlert() {
        handler.removeCallbacksAndMessages(null);
        FrameLayout shown = alertLayout;
        alertLayout = null;
        alertView = null;
        removeWindow(shown);
    }

    /** The windows are shown through BannerOverlays, so they leave through it too. */
    private void removeWindow(View view) {
        if (view == null) return;
        try {
            BannerOverlays.hide(windowManager, view);
        } catch (RuntimeException ignored) {
            // The window was already gone.
        }
    }
}
