/*
 * Shows a tile that fires its click listener only after the finger stays down for one second
 * without leaving the tile or moving past touch slop. A touch-down sets held, records the start
 * time and posts pressRunnable one second later. performDelayedClick checks the state again, then
 * either re-posts for the remaining time or performs the click. onDraw paints a black rounded
 * card, a left-to-right fill while held, and an outline coloured by the online flag. resetPress
 * clears the hold on lift, cancel, moving off, a second pointer, focus loss and detach.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Tile that only performs its click after being held down for one second.
 */
public final class HoldToConfirmView extends LinearLayout {
    /**
     * Flag 1 is ANTI_ALIAS_FLAG. bounds, path and paint are reused on every draw so onDraw
     * allocates nothing.
     */
    public final Paint paint = new Paint(1);
    public final RectF bounds = new RectF();
    public final Path path = new Path();
    /**
     * Posted on touch-down and removed by resetPress, so only one delayed check is pending at a
     * time.
     */
    public final ActionRunnable pressRunnable = new ActionRunnable(3, this);
    public final boolean online;
    public final float density;
    public final float touchSlop;
    /**
     * True from touch-down until resetPress. It drives both the progress fill and the delayed
     * click.
     */
    public boolean held;
    /**
     * Uptime in milliseconds at touch-down. Both the fill fraction and the remaining delay are
     * measured from it.
     */
    public long pressStartTime;
    public float downX;
    public float downY;

    public HoldToConfirmView(FriendsActivity context, Typeface font, String title, boolean online, Runnable listener) {
        super(context);
        this.density = getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.online = online;
        setWillNotDraw(false);
        setOrientation(1);
        setGravity(17);
        setMinimumHeight(Math.round(88.0f * this.density));
        float padding = 12.0f * this.density;
        setPadding(Math.round(padding), Math.round(padding), Math.round(padding), Math.round(padding));
        int foreground = online ? -1 : -10726059;
        AppCompatTextView titleView = new AppCompatTextView(getContext(), null);
        titleView.setText(title);
        titleView.setTypeface(font);
        titleView.setTextSize(31.5f);
        titleView.setTextColor(foreground);
        titleView.setGravity(17);
        titleView.setIncludeFontPadding(false);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Holds 25 preset sizes: (18+i)·0.75 sp, from 13.5sp to 31.5sp in 0.75sp steps.
        // applyDimension unit 2 (SP) converts each to pixels, with a minimum of 1, and they are
        // passed with unit 0 (pixels).
        int[] sizes = new int[25];
        for (int i = 0; i < 25; i++) {
            sizes[i] = Math.max(1, Math.round(TypedValue.applyDimension(2, (float) (18 + i) * 0.75f, getResources().getDisplayMetrics())));
        }
        if (Build.VERSION.SDK_INT >= 27) {
            TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(titleView, sizes, 0);
        } else {
            titleView.setAutoSizeTextTypeUniformWithPresetSizes(sizes, 0);
        }
        addView(titleView, new LinearLayout.LayoutParams(-1, -1));
        // Tells accessibility services the online state and that a one-second hold places the
        // call.
        setContentDescription(title + (online ? ", Online" : ", Offline") + ", задръжте 1 секунда за обаждане");
        setOnClickListener(new RunnableClickListener(5, listener));
    }

    public final void resetPress() {
        this.held = false;
        removeCallbacks(this.pressRunnable);
        setPressed(false);
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        resetPress();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Border width scales with the nearest enclosing ActionBarLayout, or with this view's width
        View parent = this;
        float baseWidth;
        while (true) {
            if (parent == null) {
                // Used when no ActionBarLayout ancestor exists. Width is halved with integer
                // division first, so a 500px tile gives 250·16/500 = 8.
                baseWidth = Math.max(1.0f, getWidth() / 2 * 16.0f / 500.0f);
                break;
            }
            if (parent instanceof ActionBarLayout) {
                int maxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                int maxHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
                boolean isLandscape = maxWidth > maxHeight;
                float scale = KeyUtils.computeSize(maxWidth, maxHeight, isLandscape);
                baseWidth = Math.max(1.0f, (scale * 16.0f) / 500.0f);
                break;
            }
            ViewParent parentView = parent.getParent();
            if (parentView instanceof View) {
                parent = (View) parentView;
            } else {
                parent = null;
            }
        }
        // The online flag makes the border 1.4 times thicker; a base of 8 gives 8·0.625·1.4 = 7px
        // online and 5px offline.
        float strokeWidth = baseWidth * 0.625f * (this.online ? 1.4f : 1.0f);
        float cornerRadius = this.density * 10.0f;
        // Insets by half the stroke so the outline, drawn centred on this rect, stays inside the
        // view.
        this.bounds.set(strokeWidth / 2.0f, strokeWidth / 2.0f, getWidth() - (strokeWidth / 2.0f), getHeight() - (strokeWidth / 2.0f));
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(-16777216);
        canvas.drawRoundRect(this.bounds, cornerRadius, cornerRadius, this.paint);
        if (this.held) {
            // Fill progressively from the left while the hold lasts
            float progress = Math.min(1.0f, ((float) (SystemClock.uptimeMillis() - this.pressStartTime)) / 1000.0f);
            this.path.reset();
            this.path.addRoundRect(this.bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            int saveCount = canvas.save();
            canvas.clipPath(this.path);
            this.paint.setColor(-16768928);
            canvas.drawRect(this.bounds.left, this.bounds.top, this.bounds.left + (this.bounds.width() * progress), this.bounds.bottom, this.paint);
            canvas.restoreToCount(saveCount);
            // Keeps redrawing every frame while held, so the fill advances without touch events.
            postInvalidateOnAnimation();
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(this.online ? -16753642 : -6381922);
        canvas.drawRoundRect(this.bounds, cornerRadius, cornerRadius, this.paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        int action = motionEvent.getActionMasked();
        ActionRunnable runnable = this.pressRunnable;
        // Action 0 is DOWN. Any earlier press is cleared before a new one starts, so a stale
        // runnable cannot fire.
        if (action == 0) {
            resetPress();
            this.held = true;
            this.pressStartTime = SystemClock.uptimeMillis();
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            setPressed(true);
            postDelayed(runnable, 1000L);
            invalidate();
            return true;
        }
        float slop = this.touchSlop;
        // UP runs pressRunnable directly only if the hold is still active, the finger is inside
        // the tile and it is within slop of the down point. The press is reset either way.
        if (action == 1) {
            if (this.held && motionEvent.getX() >= 0.0f && motionEvent.getX() < getWidth() && motionEvent.getY() >= 0.0f && motionEvent.getY() < getHeight() && Math.hypot(motionEvent.getX() - this.downX, motionEvent.getY() - this.downY) <= slop) {
                runnable.run();
            }
            resetPress();
            return true;
        }
        // CANCEL (3) and a second pointer going down (5) end the hold; other actions are consumed
        // and change nothing.
        if (action != 2) {
            if (action != 3 && action != 5) {
                return true;
            }
            resetPress();
            return true;
        }
        // MOVE ends the hold once the finger leaves the tile or drifts past slop; moving back does
        // not restart it.
        if (motionEvent.getX() < 0.0f || motionEvent.getX() >= getWidth() || motionEvent.getY() < 0.0f || motionEvent.getY() >= getHeight() || Math.hypot(motionEvent.getX() - this.downX, motionEvent.getY() - this.downY) > slop) {
            resetPress();
        }
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            resetPress();
        }
    }

    /**
     * The hold is dropped if it ended, or if the view is hidden, disabled or has lost window
     * focus. Otherwise dt is the time left: a run at 980ms re-posts for 20ms, and one at 1000ms or
     * later resets and clicks.
     */
    public static void performDelayedClick(HoldToConfirmView view) {
        if (!view.held || !view.isShown() || !view.isEnabled() || !view.hasWindowFocus()) {
            view.resetPress();
            return;
        }
        long dt = 1000 - (SystemClock.uptimeMillis() - view.pressStartTime);
        if (dt > 0) {
            view.postDelayed(view.pressRunnable, dt);
        } else {
            view.resetPress();
            view.performClick();
        }
    }
}
