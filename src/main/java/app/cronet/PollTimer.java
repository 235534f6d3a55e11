package app.cronet;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.taxipro.DimOverlayManager;

/**
 * State of the map's one-time camera notice card. running follows the screen's resume/pause and
 * stopped is set for good on destroy; ready holds while the screen runs and is not stopped. The
 * card is built by CameraNoticePresenter, closed by cancel() (the × and contact buttons) and,
 * 20 s after it appeared, by poll().
 */
public final class PollTimer {
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean stopped;
    public boolean running;
    public boolean ready;
    public View notice;

    public PollTimer(Activity activity) {
        this.activity = activity;
    }

    /** Applies running and stopped: a stopped timer removes its card, a paused one its posts. */
    public final void update() {
        ready = running && !stopped;
        if (stopped) {
            cancel();
        } else if (!running) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /** The card's time is up: it is closed if it is still shown. */
    public final void poll() {
        if (notice != null) {
            cancel();
        }
    }

    /** Removes the card and its dimming, and drops pending posts. */
    public final void cancel() {
        handler.removeCallbacksAndMessages(null);
        View shown = notice;
        notice = null;
        if (shown != null) {
            DimOverlayManager.removeDim(shown);
            if (shown.getParent() instanceof ViewGroup) {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
        }
    }

    public final int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /** White text of the given size in sp and font, for the dark card. */
    public final TextView createText(String text, int sizeSp, Typeface typeface) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(0xFFFFFFFF);
        view.setTypeface(typeface);
        return view;
    }
}
