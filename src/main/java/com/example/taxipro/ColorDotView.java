/*
 * Draws one choice tile for a SignOptionsLayout. Type 4 has no picker and draws a rounded square
 * outline in the parent's selected status colour. Any other type owns a ColorPicker that is never
 * added as a child view, so onSizeChanged must measure and lay it out before onDraw paints it by
 * hand.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class ColorDotView extends View {
    public final SignOptionsLayout parent;
    public final Paint paint = new Paint(1);
    public final int type;
    public final ColorPicker child;

    public ColorDotView(SignOptionsLayout choicePanel, DeviceSettingsActivity deviceSettingsActivity, int i) {
        super(deviceSettingsActivity);
        this.parent = choicePanel;
        this.type = i;
        this.child = i == 4 ? null : new ColorPicker(deviceSettingsActivity, i);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (this.type == 4) {
            SignOptionsLayout choicePanel = this.parent;
            // The outline's side is 76 units of the parent's scale, centred in the view, and its
            // stroke is never thinner than 1px. selectedColor must be a valid index into
            // statusColors.
            float f = 76.0f * choicePanel.scale;
            float width = getWidth() / 2.0f;
            float height = getHeight() / 2.0f;
            Paint paint = this.paint;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1.0f, choicePanel.scale * 4.0f));
            paint.setColor(AppHelpers.statusColors[choicePanel.selectedColor]);
            float f2 = f / 2.0f;
            canvas.drawRoundRect(width - f2, height - f2, width + f2, height + f2, 12.0f * choicePanel.scale, 12.0f * choicePanel.scale, paint);
            return;
        }
        float f3 = getResources().getDisplayMetrics().density;
        // Shrinks the picker, but never enlarges it, when the view's short side is under 72dp: a
        // 36dp-tall view at density 2 is 72px against 144px, so it is drawn at 0.5.
        float fMin = Math.min(1.0f, Math.min(getWidth(), getHeight()) / (72.0f * f3));
        canvas.save();
        canvas.scale(fMin, fMin, getWidth() / 2.0f, getHeight() / 2.0f);
        this.child.draw(canvas);
        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        ColorPicker colorPicker = this.child;
        if (colorPicker != null) {
            colorPicker.measure(View.MeasureSpec.makeMeasureSpec(i, 1073741824),
                    View.MeasureSpec.makeMeasureSpec(i2, 1073741824));
            colorPicker.layout(0, 0, i, i2);
        }
    }
}
