/*
 * Forwards each animation frame to one of three owners, selected by the mode given at
 * construction. Mode 0 writes the animated float into the bottom sheet's drawable, mode 1 turns it
 * into an alpha for two drawables, and any other mode passes it to TextInputLayout's D0.
 */
package app.alert;

import android.animation.ValueAnimator;

import androidx.recyclerview.widget.k_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import i2.g;

public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object owner;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.mode) {
            case 0:
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                g shapeDrawable = ((BottomSheetBehavior) this.owner).i;
                // The drawable is left untouched when it is missing or already holds this value,
                // which avoids needless invalidation on every frame.
                if (shapeDrawable != null && shapeDrawable.i.i != floatValue) {
                    shapeDrawable.i.i = floatValue;
                    shapeDrawable.m = true;
                    shapeDrawable.invalidateSelf();
                    return;
                }
                return;
            case 1:
                // The fraction becomes an alpha from 0 to 255 and is truncated. For example, 0.5
                // becomes 127. The same alpha goes to both c and d before s is redrawn.
                int intValue = (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
                k_2 scroller = (k_2) this.owner;
                scroller.c.setAlpha(intValue);
                scroller.d.setAlpha(intValue);
                scroller.s.invalidate();
                return;
            default:
                ((TextInputLayout) this.owner).D0.k(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
        }
    }

    public ValueUpdateListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
}
