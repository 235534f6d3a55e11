package com.example.taxipro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The root of the registration screens, built in code. mode names the screen (1 region,
 * 2 names, 3 password, 4 car, 5 access code, 6 disclaimer, 7 phone, 8 role). In every mode but 6
 * the first two children are the back and the forward button, in the top corners, and the others
 * are stacked below them across the width. In mode 6 the first child is the title, the last the
 * accept button at the bottom, and the ones between share the height left.
 */
public final class RootLayout extends ViewGroup {
    public final int mode;

    public RootLayout(Context context, int mode) {
        super(context);
        this.mode = mode;
        // A first scale from the screen, before the screen builds its views; measuring refines it.
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        applyScale(metrics.widthPixels, metrics.heightPixels);
    }

    /** The design scale (709 x 1450 in portrait) that the region and car screens size texts by. */
    public final void applyScale(int width, int height) {
        float scale = width <= height
                ? Math.min(width / 709f, height / 1450f)
                : Math.min(width / 1450f, height / 709f);
        if (mode == 1 && getContext() instanceof Registration1) {
            ((Registration1) getContext()).alpha = scale;
        } else if (mode == 4 && getContext() instanceof RegistrationCarActivity) {
            ((RegistrationCarActivity) getContext()).scale = scale;
        }
    }

    /** Corner buttons are a sixth of the shorter side, at most 72 dp. */
    public final int buttonSize(int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        return Math.max(1, Math.min(Math.round(72f * density), Math.min(width, height) / 6));
    }

    public final int margin() {
        return Math.round(16f * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(1, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(1, height - getPaddingTop() - getPaddingBottom());
        int margin = margin();
        int columnWidth = Math.max(1, innerWidth - 2 * margin);
        int count = getChildCount();
        // Set before the children measure, so views made from now on take it up.
        applyScale(innerWidth, innerHeight);
        if (mode == 6) {
            int used = 2 * margin;
            int minButton = Math.round(56f * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                if (i == 0 || i == count - 1) {
                    View child = getChildAt(i);
                    child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
                    if (i == count - 1 && count > 1 && child.getMeasuredHeight() < minButton) {
                        // The accept button is at least 56 dp tall, an easy target.
                        child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(minButton, MeasureSpec.EXACTLY));
                    }
                    used += child.getMeasuredHeight() + margin;
                }
            }
            int middle = count - 2;
            int share = middle > 0 ? Math.max(1, (innerHeight - used - (middle - 1) * margin) / middle) : 0;
            for (int i = 1; i < count - 1; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(share, MeasureSpec.EXACTLY));
            }
            return;
        }
        int button = buttonSize(innerWidth, innerHeight);
        int remaining = Math.max(1, innerHeight - button - 2 * margin);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i < 2) {
                child.measure(MeasureSpec.makeMeasureSpec(button, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(button, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(remaining, MeasureSpec.AT_MOST));
                int minRow = Math.round(48f * getResources().getDisplayMetrics().density);
                if ((child instanceof android.widget.Spinner || child instanceof android.widget.EditText)
                        && child.getMeasuredHeight() < minRow && remaining >= minRow) {
                    // Pickers and fields keep at least a 48 dp row, a comfortable touch target.
                    child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(minRow, MeasureSpec.EXACTLY));
                }
                remaining = Math.max(1, remaining - child.getMeasuredHeight() - margin / 2);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int innerWidth = Math.max(1, r - l - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(1, b - t - getPaddingTop() - getPaddingBottom());
        int margin = margin();
        int count = getChildCount();
        if (mode == 6) {
            int y = top + margin;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (i == count - 1 && count > 1) {
                    // The accept button keeps to the bottom edge.
                    y = Math.max(y, top + innerHeight - margin - child.getMeasuredHeight());
                }
                child.layout(left + margin, y, left + margin + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                y += child.getMeasuredHeight() + margin;
            }
            return;
        }
        int button = buttonSize(innerWidth, innerHeight);
        int y = top + margin + button + margin;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                child.layout(left + margin, top + margin, left + margin + button, top + margin + button);
            } else if (i == 1) {
                int x = left + innerWidth - margin - button;
                child.layout(x, top + margin, x + button, top + margin + button);
            } else {
                child.layout(left + margin, y, left + margin + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                y += child.getMeasuredHeight() + margin / 2;
            }
        }
    }
}
