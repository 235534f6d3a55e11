/*
 * Clickable button view drawn entirely in onDraw, with sizes scaled to its width. It draws a
 * filled rounded rectangle whose colour depends on dark, then either the icon bitmap or, without
 * one, a region cut from the owner's background image. It adds a border in the selected
 * button-style colour and an extra outline while pressed or focused. drawableStateChanged
 * invalidates the view, so the outline follows press and focus changes.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class RoundedIconButton extends View {

    public final Paint paint;

    public final SignalOverlayView owner;

    public final Bitmap icon;

    public final boolean dark;

    public RoundedIconButton(SignalOverlayView signalOverlayView, Context context, Bitmap bitmap, boolean dark) {
        super(context);
        // 3 combines ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, which smooth edges and scaled
        // bitmaps.
        this.paint = new Paint(3);

        this.owner = signalOverlayView;

        this.icon = bitmap;

        this.dark = dark;

        setClickable(true);
        setFocusable(true);

    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        // Geometry is expressed in units of a 512-wide design. For example, a 256 px view gets a 6
        // px body inset, a 30.72 px corner radius and a 4 px border.
        float f = width * 12f / 512f;

        float f2 = width * 0.12f;
        RectF rectF = new RectF(f, f, width - f, height - f);
        this.paint.setStyle(Paint.Style.FILL);
        boolean dark = this.dark;

        int i = !dark ? -11534327 : -16769913;
        this.paint.setColor(i);
        canvas.drawRoundRect(rectF, f2, f2, this.paint);
        Bitmap bitmap = this.icon;
        if (bitmap != null) {
            // The icon is inset 20% on each side, so it fills the middle 60%.
            float f3 = width * 0.2f;
            canvas.drawBitmap(bitmap, null, new RectF(f3, f3, width - f3, height - f3), this.paint);
        } else {
            // Without an icon, dark picks one of two fixed source rectangles in the owner's
            // background, drawn inset 18%.
            Rect rect = !dark ? new Rect(200, 190, 560, 560) : new Rect(200, 810, 560, 1185);
            float f4 = width * 0.18f;
            canvas.drawBitmap(this.owner.background, rect, new RectF(f4, f4, width - f4, height - f4), this.paint);
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth((width * 8f) / 512f);
        // The border colour is looked up in AppUtils' table by the selected style on every draw,
        // so a style change shows on the next redraw.
        int i2 = AppUtils.buttonColors[AppUtils.getSelectedButtonStyle(getContext())];

        this.paint.setColor(i2);
        canvas.drawRoundRect(rectF, f2, f2, this.paint);
        // Style goes back to FILL after each stroke because the same paint is reused on later
        // draws.
        this.paint.setStyle(Paint.Style.FILL);

        if (isPressed() || isFocused()) {
            this.paint.setColor(-11264);
            this.paint.setStyle(Paint.Style.STROKE);
            float f5 = width * 0.012f;
            this.paint.setStrokeWidth(f5);
            canvas.drawRoundRect(new RectF(f5, f5, width - f5, height - f5), width * 0.13f, height * 0.13f, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);

        // Reports the view to accessibility services as a Button.
        accessibilityNodeInfo.setClassName("android.widget.Button");
    }
}
