/*
 * Draws a framed button whose icon depends on squareShape and playing, and for squareShape buttons
 * handles touches itself. A press posts longPressRunnable for five seconds later; moving past the
 * touch slop, lifting, cancelling, a second pointer, losing window focus, hiding and detaching all
 * remove it again through cancelPress(). A lift that still has pendingPress set becomes
 * performClick(). Non-square buttons leave touches to the View defaults. setPressed also
 * invalidates, so onDraw can thicken and lighten the border while pressed.
 */
package com.example.taxipro;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

// Rounded play button, or a stop/pause button that handles its own touches and schedules a long-press task.
public final class MediaButton extends View {
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Posted by ACTION_DOWN with a 5000 ms delay and removed by cancelPress(), so it runs only if
   * the finger stays down, within the slop, for the full five seconds.
   */
  public final TaskRunnable3 longPressRunnable = new TaskRunnable3(20, this);

  public final boolean squareShape;

  public boolean active;

  public boolean playing;

  /**
   * Set on ACTION_DOWN and cleared by cancelPress(); ACTION_UP clicks only while it is still true,
   * so a drag past the slop or a cancel suppresses the click.
   */
  public boolean pendingPress;

  public boolean moved;

  public ActionLongClickListener longClickListener;

  public float downX;

  public float downY;

  public MediaButton(Activity activity, boolean squareShape) {
    super(activity);
    this.squareShape = squareShape;
    setClickable(true);
    setFocusable(true);
  }

  /**
   * Both resets go together: clearing pendingPress stops the next ACTION_UP from clicking, and
   * removing the callback stops the delayed task. Removing a callback that is not queued has no
   * effect, so this can run on any path.
   */
  public final void cancelPress() {
    pendingPress = false;
    removeCallbacks(longPressRunnable);
  }

  @Override
  public final void onWindowVisibilityChanged(int visibility) {
    // A hidden window drops the pending press and the pressed look, so the button is not left
    // pressed with the task still queued.
    if (visibility != VISIBLE) {
      cancelPress();
      setPressed(false);
    }
    super.onWindowVisibilityChanged(visibility);
  }

  @Override
  public final void onDetachedFromWindow() {
    cancelPress();
    super.onDetachedFromWindow();
  }

  @Override
  public final void onWindowFocusChanged(boolean hasWindowFocus) {
    if (!hasWindowFocus) {
      cancelPress();
      setPressed(false);
    }
    super.onWindowFocusChanged(hasWindowFocus);
  }

  @Override
  public final void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // Every pressed change redraws, because onDraw reads isPressed() for the border width and
    // colour.
    invalidate();
  }

  @Override
  public final boolean onTouchEvent(MotionEvent ev) {
    if (!squareShape) {
      return super.onTouchEvent(ev);
    }
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Clears whatever an earlier gesture left before this one starts.
        cancelPress();
        pendingPress = true;
        moved = false;
        downX = ev.getX();
        downY = ev.getY();
        setPressed(true);
        postDelayed(longPressRunnable, 5000L);
        return true;
      case MotionEvent.ACTION_MOVE:
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Compares squared distances to avoid a square root: a slop of 8 gives 64, so a move of
        // (6, 6) at 72 cancels the press, while (5, 5) at 50 does not.
        if (dx * dx + dy * dy > slop * slop) {
          cancelPress();
          setPressed(false);
        }
        return true;
      case MotionEvent.ACTION_UP:
        // Read before cancelPress(), which clears pendingPress.
        boolean fire = pendingPress && !moved;
        cancelPress();
        setPressed(false);
        if (fire) {
          performClick();
        }
        return true;
      case MotionEvent.ACTION_CANCEL:
      // A second finger ends the gesture like a cancel, with no click.
      case MotionEvent.ACTION_POINTER_DOWN:
        cancelPress();
        setPressed(false);
        return true;
      default:
        return true;
    }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float width = getWidth();
    float height = getHeight();

    paint.setStyle(Paint.Style.FILL);
    // squareShape selects the fill colour as well as the icon.
    paint.setColor(squareShape ? 0xFF500600 : 0xFF005500);
    RectF frame = new RectF(width * 0.014f, height * 0.014f, width * 0.986f, height * 0.986f);
    float corner = width * 0.09f;
    canvas.drawRoundRect(frame, corner, corner, paint);

    paint.setStyle(Paint.Style.STROKE);
    // The border doubles when pressed: at width 200 it is 2.8 px normally and 5.6 px pressed.
    paint.setStrokeWidth((isPressed() ? 0.028f : 0.014f) * width);
    paint.setColor(isPressed() ? 0xFFA6A6A6 : 0xFF666060);
    canvas.drawRoundRect(frame, corner, corner, paint);

    // A square button shows two bars while playing and a rounded square otherwise; a non-square
    // button shows a triangle. Each icon is filled, then outlined in black at 2.5% of the width.
    if (squareShape && playing) {
      Path iconPath = new Path();
      RectF left = new RectF(width * 0.24f, height * 0.24f, width * 0.44f, height * 0.76f);
      RectF right = new RectF(width * 0.56f, height * 0.24f, width * 0.76f, height * 0.76f);
      iconPath.addRoundRect(left, width * 0.015f, width * 0.015f, Path.Direction.CW);
      iconPath.addRoundRect(right, width * 0.015f, width * 0.015f, Path.Direction.CW);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0xFFAAAAAA);
      canvas.drawPath(iconPath, paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(width * 0.025f);
      paint.setColor(Color.BLACK);
      canvas.drawPath(iconPath, paint);
    } else {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0xFFAAAAAA);
      RectF icon = new RectF(width * 0.24f, height * 0.24f, width * 0.76f, height * 0.76f);
      Path path = new Path();
      if (squareShape) {
        canvas.drawRoundRect(icon, width * 0.1f, width * 0.1f, paint);
      } else {
        path.moveTo(width * 0.31f, height * 0.24f);
        path.lineTo(width * 0.78f, height * 0.5f);
        path.lineTo(width * 0.31f, height * 0.76f);
        path.close();
        canvas.drawPath(path, paint);
      }
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(width * 0.025f);
      paint.setColor(Color.BLACK);
      if (squareShape) {
        canvas.drawRoundRect(icon, width * 0.1f, width * 0.1f, paint);
      } else {
        canvas.drawPath(path, paint);
      }
    }
  }
}
