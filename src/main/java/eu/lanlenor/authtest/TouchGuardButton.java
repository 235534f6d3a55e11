/*
 * ImageButton that ignores touches near its left and right edges and cancels an ongoing press once
 * the finger leaves the inner area or a second pointer goes down.
 */
package eu.lanlenor.authtest;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageButton;

public final class TouchGuardButton extends ImageButton {
    public boolean pressed;

    public TouchGuardButton(Context context) {
        super(context);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // Touches in the outer 5% on the left and right edges count as outside
        boolean isWithinBounds = motionEvent.getX() >= (float) getWidth() * 0.05f &&
                motionEvent.getX() < (float) getWidth() * 0.95f &&
                motionEvent.getY() >= 0.0f && motionEvent.getY() < (float) getHeight();

        // A press starts only on ACTION_DOWN while enabled and inside the band, e.g. on a
        // 200px-wide button x must lie in [10, 190).
        if (action == MotionEvent.ACTION_DOWN) {
            boolean isEnabledAndWithinBounds = isEnabled() && isWithinBounds;
            pressed = isEnabledAndWithinBounds;
            return pressed && super.onTouchEvent(motionEvent);
        }
        // Without an accepted down, every later event in the gesture is refused.
        if (!pressed) {
            return false;
        }
        if (isWithinBounds && action != MotionEvent.ACTION_POINTER_DOWN) {
            boolean superResult = super.onTouchEvent(motionEvent);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pressed = false;
            }
            return superResult;
        } else {
            // Leaving the band or a second pointer sends the base class a copied ACTION_CANCEL, so
            // its pressed state clears without a click, and the event is consumed.
            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
            pressed = false;
            return true;
        }
    }
}
