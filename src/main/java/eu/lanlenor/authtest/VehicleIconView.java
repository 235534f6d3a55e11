/*
 * Draws a clickable, focusable role tile for the role step: a RoundedTriangleDrawable background
 * whose outline turns green when the tile is selected, the role's picture cut from a shared
 * bitmap, and the translated role label aligned to the right. type indexes both
 * RegistrationView.ROLES and ReminderManager.roleLabels, and the same translated label serves as
 * the content description.
 */
package eu.lanlenor.authtest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Role tile: background, the role's sprite from the atlas and its translated label.
 */
public final class VehicleIconView extends View {
    public final RegistrationView screen;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final RoundedTriangleDrawable background = new RoundedTriangleDrawable();
    public final Bitmap icon;
    public final int type;

    public VehicleIconView(RegistrationView screen, Activity host, Bitmap icon, int type) {
        super(host);
        this.screen = screen;
        this.icon = icon;
        this.type = type;
        setContentDescription(AuthStrings.lookupTranslation(screen.languageIndex, ReminderManager.roleLabels[type]));
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        background.setBounds(0, 0, getWidth(), getHeight());
        // The scale is copied from the screen only when it has changed, and the drawable is
        // invalidated so it redraws at the new size.
        if (background.scale != screen.scale) {
            background.scale = screen.scale;
            background.invalidateSelf();
        }
        background.strokeColor = isSelected() ? 0xFF32BF82 : 0xFF666060;
        background.strokeWidth = 4f;
        background.invalidateSelf();
        background.draw(canvas);

        // Cell of the 2x2 sprite atlas; 4 uses the whole bitmap.
        int sprite = "TAXI".equals(RegistrationView.ROLES[type]) ? 0
                : "TRUCK".equals(RegistrationView.ROLES[type]) ? 1
                : "DELIVERY".equals(RegistrationView.ROLES[type]) ? 2
                : "DRIVER".equals(RegistrationView.ROLES[type]) ? 3 : 4;
        // Example: a 400x300 bitmap with sprite 3 (DRIVER) gives cells of 200x150, sourceX
        // 3%2*200=200 and sourceY 3/2*150=150, the bottom-right cell.
        int cellW = icon.getWidth() / (sprite == 4 ? 1 : 2);
        int cellH = icon.getHeight() / (sprite == 4 ? 1 : 2);
        int sourceX = sprite == 4 ? 0 : sprite % 2 * cellW;
        int sourceY = sprite == 4 ? 0 : sprite / 2 * cellH;
        float iconWidth = getWidth() * 0.48f;
        float iconHeight = getHeight() * 0.83f;
        // Fits the cell inside a box of 48% of the tile's width by 83% of its height, keeping the
        // aspect ratio; for a 500x200 tile and a 200x150 cell the box is 240x166, so the scale is
        // min(1.2, 1.107)=1.107 and the picture is drawn at about 221x166.
        float scale = Math.min(iconWidth / cellW, iconHeight / cellH);
        float width = cellW * scale, height = cellH * scale;
        // Centred horizontally in its box, and the box starts 3.5% in from the left edge.
        float left = (getWidth() * 0.035f) + (iconWidth - width) / 2f;
        // Centred vertically, with type 4 raised by 4% of the tile height.
        float top = (getHeight() - height) / 2f - (type == 4 ? getHeight() * 0.04f : 0f);
        canvas.drawBitmap(icon, new Rect(sourceX, sourceY, sourceX + cellW, sourceY + cellH),
                new RectF(left, top, left + width, top + height), paint);

        paint.setTypeface(screen.boldTypeface);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(42f * screen.scale);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Since ascent is negative, this baseline puts the middle of the text's ascent-to-descent
        // box at half the tile height.
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        // With right alignment, the label ends at 94% of the tile width.
        canvas.drawText(AuthStrings.lookupTranslation(screen.languageIndex, ReminderManager.roleLabels[type]), getWidth() * 0.94f, baseline, paint);
    }
}
