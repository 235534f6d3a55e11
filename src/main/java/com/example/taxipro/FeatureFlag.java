package com.example.taxipro;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;

/**
 * Layout listener of the stand list header (mode 2): after each layout the header hands touches on
 * the drawn icon of its button to that button, so a tap on the icon counts even where the header
 * lies over it.
 */
public final class FeatureFlag implements View.OnLayoutChangeListener {
    public final StandListActivity activity;
    public final ImageButton button;
    public final int mode;

    public FeatureFlag(StandListActivity activity, ImageButton button, int mode) {
        this.activity = activity;
        this.button = button;
        this.mode = mode;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        RectF iconBounds = StandListActivity.Companion.getDrawableBounds(button);
        Rect hitRect = new Rect();
        iconBounds.roundOut(hitRect);
        v.setTouchDelegate(new TouchDelegate(hitRect, button));
    }
}
