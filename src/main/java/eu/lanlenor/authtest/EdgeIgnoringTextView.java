/*
 * Clickable text view that refuses touches starting in the outer 5% of its width on either side,
 * so it does not take those gestures; all other touches behave normally.
 */
package eu.lanlenor.authtest;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

public final class EdgeIgnoringTextView extends TextView {

    public EdgeIgnoringTextView(Context context) {
        super(context);
    }

    @Override public final boolean onTouchEvent(MotionEvent event) {
        if (isClickable() && event.getActionMasked() == MotionEvent.ACTION_DOWN &&
                (event.getX() < getWidth() * 0.05f || event.getX() > getWidth() * 0.95f)) return false;
        return super.onTouchEvent(event);
    }
}
