/*
 * Custom selectable card that paints a role choice: a dark rounded frame, a lighter diagonal band,
 * a border whose color follows the selected state, part of the role_taxi bitmap on the left, and
 * the label right-aligned near the top right. Stroke, corner radius and text size grow with the
 * scale field. setSelected forces a redraw so the border color changes at once.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public final class RoleOptionView extends View {
  public final String label;
  public final Bitmap icon;
  public final Typeface typeface;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  public float scale = 1f;

  public RoleOptionView(RegistrationRoleActivity context, String label, Typeface typeface) {
    super(context);
    // The bitmap is decoded once per view, not on each draw.
    icon = BitmapFactory.decodeResource(getResources(), R.drawable.role_taxi);
    this.label = label;
    this.typeface = typeface;
    setContentDescription(label);
    setClickable(true);
    setFocusable(true);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float width = getWidth();
    float height = getHeight();
    float stroke = 4f * scale;
    float radius = 24f * scale;
    // The frame is inset by half the stroke so the full border width stays inside the view.
    float bounds = stroke / 2f;
    RectF frame = new RectF(bounds, bounds, width - bounds, height - bounds);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xff181a1c);
    canvas.drawRoundRect(frame, radius, radius, paint);

    // Diagonal band on the left, clipped to the rounded frame.
    canvas.save();
    Path shape = new Path();
    shape.addRoundRect(frame, radius, radius, Path.Direction.CW);
    // Saving before clipPath and restoring after limits the clip to the band.
    canvas.clipPath(shape);
    paint.setColor(0xff24272a);
    Path shimmer = new Path();
    shimmer.moveTo(0f, 0f);
    shimmer.lineTo(width * 0.60f, 0f);
    shimmer.lineTo(width * 0.30f, height);
    shimmer.close();
    canvas.drawPath(shimmer, paint);
    canvas.restore();

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(stroke);
    paint.setColor(isSelected() ? 0xff32bf82 : 0xff666060);
    canvas.drawRoundRect(frame, radius, radius, paint);

    paint.setStyle(Paint.Style.FILL);
    // Only the top-left quarter of the bitmap is drawn, fitted into the left part of the card.
    int iconWidth = icon.getWidth() / 2;
    int iconHeight = icon.getHeight() / 2;
    float iconArea = width * 0.48f;
    float scaleX = iconArea / iconWidth;
    float scaleY = height * 0.83f / iconHeight;
    // Taking the smaller scale keeps the aspect ratio. Example: a 400x400 bitmap gives a 200x200
    // source; on a 500x200 card scaleX is 1.2 and scaleY is 0.83, so the icon draws 166x166 at
    // left 54.5 and top 17.
    float iconScale = Math.min(scaleX, scaleY);
    float renderedWidth = iconWidth * iconScale;
    float renderedHeight = iconHeight * iconScale;
    float left = width * 0.035f + (iconArea - renderedWidth) / 2f;
    float top = (height - renderedHeight) / 2f;
    paint.setColor(0xffffffff);
    canvas.drawBitmap(icon, new Rect(0, 0, iconWidth, iconHeight),
        new RectF(left, top, left + renderedWidth, top + renderedHeight), paint);

    paint.setTypeface(typeface);
    paint.setTextSize(53.76f * scale);
    paint.setTextAlign(Paint.Align.RIGHT);
    Rect bounds2 = new Rect();
    paint.getTextBounds(label, 0, label.length(), bounds2);
    float textX = width - width * 0.075f;
    // getTextBounds gives a negative top above the baseline, so subtracting it places the text's
    // top edge 7.5% of the width below the view's top.
    float textY = width * 0.075f - bounds2.top;
    canvas.drawText(label, textX, textY, paint);
  }

  @Override
  public final void setSelected(boolean selected) {
    super.setSelected(selected);
    // Redraws so that onDraw picks up the new border color.
    invalidate();
  }

}
