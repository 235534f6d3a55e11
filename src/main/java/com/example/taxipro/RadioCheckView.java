/*
 * Checkable view that draws a centred square box, filled and then outlined in the given color,
 * with a check mark when the view is selected. The same selected flag is reported to accessibility
 * services as the checked state of a radio button, so it drives both the drawing and what screen
 * readers announce.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class RadioCheckView extends View {
    public final Path checkPath = new Path();
    public final int color;
    public final Paint paint = new Paint(1);

    public RadioCheckView(Context context, int color, String description) {
        super(context);
        this.color = color;
        setContentDescription(description);
        setFocusable(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is the largest centred square: on a 200x100 view, size is 100, left 50 and top
        // 0.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2.0f;
        float top = (getHeight() - size) / 2.0f;
        // The box is inset by 4% of the size on each side, with a corner radius of 12%; for a 100
        // px box that is 4 px and 12 px.
        float stroke = 0.04f * size;
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(-16777216);
        canvas.drawRoundRect(left + stroke, top + stroke, (left + size) - stroke, (top + size) - stroke, 0.12f * size, 0.12f * size, this.paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(0.028f * size);
        this.paint.setColor(this.color);
        canvas.drawRoundRect(left + stroke, top + stroke, (left + size) - stroke, (top + size) - stroke, 0.12f * size, 0.12f * size, this.paint);
        if (isSelected()) {
            this.paint.setStrokeWidth(0.055f * size);
            this.paint.setStrokeCap(Paint.Cap.ROUND);
            this.paint.setStrokeJoin(Paint.Join.ROUND);
            // The path is reset on each draw so the check does not collect segments from earlier
            // frames.
            this.checkPath.reset();
            this.checkPath.moveTo(left + (0.3f * size), top + (0.52f * size));
            this.checkPath.lineTo(left + (0.44f * size), top + (0.66f * size));
            this.checkPath.lineTo(left + (0.71f * size), top + (0.34f * size));
            canvas.drawPath(this.checkPath, this.paint);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reported as a RadioButton so accessibility services treat it as a checkable option.
        info.setClassName("android.widget.RadioButton");
        info.setCheckable(true);
        info.setChecked(isSelected());
    }
}
