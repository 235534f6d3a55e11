/*
 * Draws a fixed badge: a dark rounded card with a border, a title over a rule, a cropped friends
 * icon and the friend's name. Every size is given on a 936-unit design width and multiplied by a
 * scale taken from the current width, so the proportions hold at any size. The constructor decodes
 * the icon and loads the font once, and onDraw reuses the same paints and rects on every frame.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

public final class FriendsBadgeView extends View {
    /**
     * Flags 3 are anti-aliasing plus bitmap filtering; this one paint serves fill, stroke, line
     * and bitmap, so each use resets what it needs.
     */
    public final Paint fillPaint = new Paint(3);
    public final String friendName;
    public final Bitmap logoBitmap;
    public final Rect logoSrcRect = new Rect();
    public final TextPaint titlePaint = new TextPaint(1);
    public final Rect titleBounds = new Rect();

    public FriendsBadgeView(Context context, String str) {
        super(context);
        this.friendName = str;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded at half size; a null result is allowed, and onDraw then skips the icon.
        options.inSampleSize = 2;
        this.logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_friends, options);
        Bitmap bitmap = this.logoBitmap;
        if (bitmap != null) {
            // Keeps the middle 54% of the bitmap; a 200x200 bitmap gives (46, 46, 154, 154).
            this.logoSrcRect.set(Math.round(bitmap.getWidth() * 0.23f), Math.round(this.logoBitmap.getHeight() * 0.23f), Math.round(this.logoBitmap.getWidth() * 0.77f), Math.round(this.logoBitmap.getHeight() * 0.77f));
        }
        this.titlePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "montserrat_semibold.ttf"));
        setContentDescription("NOVA - FRIENDS ON. " + str + ". Докосни за затваряне.");
        setFocusable(true);
        setClickable(true);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 468 px wide view gives scale 0.5, a 5 px border and a 2.5 px inset, which keeps the
        // stroke inside the view.
        float width = getWidth() / 936.0f;
        float strokeWidth = 10.0f * width;
        float inset = strokeWidth / 2.0f;
        float cornerRadius = 29.0f * width;
        RectF frame = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-14474461);
        canvas.drawRoundRect(frame, cornerRadius, cornerRadius, this.fillPaint);
        this.fillPaint.setStyle(Paint.Style.STROKE);
        this.fillPaint.setStrokeWidth(strokeWidth);
        this.fillPaint.setColor(-12500671);
        canvas.drawRoundRect(frame, cornerRadius, cornerRadius, this.fillPaint);
        this.fillPaint.setStrokeWidth(2.5f * width);
        this.fillPaint.setColor(-8947849);
        float lineStartX = width * 56.0f;
        float lineY = 104.0f * width;
        canvas.drawLine(lineStartX, lineY, width * 880.0f, lineY, this.fillPaint);
        this.titlePaint.setTextAlign(Paint.Align.LEFT);
        this.titlePaint.setColor(-12524691);
        this.titlePaint.setTextSize(68.0f * width);
        // Shrinks the title to fit 824 units; text 1000 units wide at size 68 drops to 68 × 824 /
        // 1000 ≈ 56.
        if (this.titlePaint.measureText("NOVA - FRIENDS ON") > 824.0f * width) {
            this.titlePaint.setTextSize((this.titlePaint.getTextSize() * 824.0f * width) / this.titlePaint.measureText("NOVA - FRIENDS ON"));
        }
        this.titlePaint.getTextBounds("NOVA - FRIENDS ON", 0, 17, this.titleBounds);
        // Subtracting the bounds' left and top places the glyphs' visible top-left at (56, 30)
        // units instead of the baseline.
        RoadSignalParser.drawScaledText(canvas, "NOVA - FRIENDS ON", lineStartX - this.titleBounds.left, (30.0f * width) - this.titleBounds.top, this.titlePaint);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-1);
        if (this.logoBitmap != null) {
            // LIGHTEN keeps the lighter pixel, so dark parts of the icon let the card colour show;
            // the xfermode is reset afterwards because the paint is shared.
            this.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            RectF dstF = new RectF(81.5f * width, 157.5f * width, 181.5f * width, 257.5f * width);
            canvas.drawBitmap(this.logoBitmap, this.logoSrcRect, dstF, this.fillPaint);
            this.fillPaint.setXfermode(null);
        }
        this.titlePaint.setColor(-1);
        this.titlePaint.setTextSize(85.0f * width);
        String ellipsized = TextUtils.ellipsize(this.friendName, this.titlePaint, 627.0f * width, TextUtils.TruncateAt.END).toString();
        this.titlePaint.getTextBounds(ellipsized, 0, ellipsized.length(), this.titleBounds);
        // The name is centred vertically on 207.5 units, the middle of the 100-unit icon box.
        RoadSignalParser.drawScaledText(canvas, ellipsized, (253.0f * width) - this.titleBounds.left, (width * 207.5f) - this.titleBounds.exactCenterY(), this.titlePaint);
    }
}
