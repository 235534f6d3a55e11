/*
 * Drawable that reveals a tinted mask over a view with a clock-like sweep. The constructor renders
 * an ImageView's drawable into a bitmap and takes greyish pixels outside the centre as a per-row
 * band, which becomes clipPath. Inside that band, near-black or transparent pixels turn opaque
 * white and all other pixels turn transparent; the SRC_IN filter then paints the white pixels in
 * color. draw takes progress from the time elapsed after delayMs or, when state is set, from the
 * panic request timestamps of the state's target activity. It reschedules ticker every 16ms until
 * progress reaches 1, and release stops that loop and frees the bitmap.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import org.json.JSONObject;

public final class ViewRevealDrawable extends Drawable {
    public final View view;
    public final int color;
    public final long durationMs;
    public final long delayMs;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * startTime is taken when the object is created, so the time mode counts from construction,
     * not from the first draw.
     */
    public final long startTime = SystemClock.uptimeMillis();
    public final Path clipPath = new Path();
    public final TaskRunnable3 ticker = new TaskRunnable3(8, this);
    public Bitmap bitmap;
    public ActionListener state;
    public boolean reversed;

    public ViewRevealDrawable(View view, int color, long durationMs, long delayMs) {
        this.view = view;
        this.color = color;
        this.durationMs = durationMs;
        this.delayMs = delayMs;
        // Both the bounds and the mask use the view size at construction; a view not yet laid out
        // (0 by 0) leaves bitmap null, so draw paints nothing.
        setBounds(0, 0, view.getWidth(), view.getHeight());
        int rawWidth = view.getWidth(), rawHeight = view.getHeight();
        if (rawWidth < 1 || rawHeight < 1) return;
        Bitmap maskBitmap = Bitmap.createBitmap(rawWidth, rawHeight, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        // For any other view type the mask canvas stays empty, so every pixel starts transparent
        // and nothing ends up drawn.
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            maskCanvas.translate(iv.getPaddingLeft(), iv.getPaddingTop());
            maskCanvas.concat(iv.getImageMatrix());
            if (iv.getDrawable() != null) iv.getDrawable().draw(maskCanvas);
        }
        int[] pixels = new int[rawWidth * rawHeight];
        maskBitmap.getPixels(pixels, 0, rawWidth, 0, 0, rawWidth, rawHeight);
        maskBitmap.recycle();
        int[][] actionRegions;
        // Only for the view described as ПАУЗА, bluish pixels (alpha above 128, red below 80,
        // green above 100, blue above 180 and more than 100 above red) are boxed separately for
        // the left and right halves, and those boxes are kept out of the mask.
        if ("ПАУЗА".contentEquals(view.getContentDescription() != null ? view.getContentDescription() : "")) {
            // Each box starts inverted, with its minimum at width and height and its maximum at
            // -1, so a box with no hits fails box[2] >= box[0] and is skipped.
            actionRegions = new int[][]{{rawWidth, rawHeight, -1, -1}, {rawWidth, rawHeight, -1, -1}};
            for (int py = 0; py < rawHeight; py++) {
                for (int px = 0; px < rawWidth; px++) {
                    int c = pixels[py * rawWidth + px];
                    int r = (c >>> 16) & 255, gg = (c >>> 8) & 255, b = c & 255;
                    if (c >>> 24 > 128 && r < 80
                            && gg > 100
                            && b > 180
                            && b > r + 100) {
                        int[] box = px < rawWidth / 2 ? actionRegions[0] : actionRegions[1];
                        box[0] = Math.min(box[0], px);
                        box[1] = Math.min(box[1], py);
                        box[2] = Math.max(box[2], px);
                        box[3] = Math.max(box[3], py);
                    }
                }
            }
            for (int[] box : actionRegions) {
                if (box[2] >= box[0]) {
                    // Pads a found box by 20% of its width, rounded, then
                    // clamps it to the image.
                    int pad = DimensionUtils.computeHeight(box[2] - box[0] + 1, 0.20f, 1);
                    box[0] = Math.max(0, box[0] - pad);
                    box[1] = Math.max(0, box[1] - pad);
                    box[2] = Math.min(rawWidth - 1, box[2] + pad);
                    box[3] = Math.min(rawHeight - 1, box[3] + pad);
                }
            }
        } else actionRegions = new int[0][];
        // rowMinX and rowMaxX start empty (width and -1); a row with no qualifying pixel keeps
        // those values and gets neither a clip rectangle nor any cleared pixels.
        int[] rowMinX = new int[rawHeight], rowMaxX = new int[rawHeight];
        Arrays.fill(rowMinX, rawWidth);
        Arrays.fill(rowMaxX, -1);
        for (int py = 0; py < rawHeight; py++) {
            for (int px = 0; px < rawWidth; px++) {
                // The middle half in each direction is ignored; for example, on 100×100 the pixels
                // with x and y both from 25 to 74 are skipped, so the band comes from the edges.
                if (px >= rawWidth * 0.25f && px < rawWidth * 0.75f
                        && py >= rawHeight * 0.25f && py < rawHeight * 0.75f) continue;
                int c = pixels[py * rawWidth + px];
                int r = Color.red(c), gg = Color.green(c), b = Color.blue(c);
                int chMin = Math.min(r, Math.min(gg, b)), chMax = Math.max(r, Math.max(gg, b));
                // Kept pixels are opaque-ish greys: alpha above 128, channels within 31 of each
                // other, and every channel between 21 and 219.
                if (Color.alpha(c) <= 128 || chMax - chMin >= 32
                        || chMin <= 20 || chMax >= 220) continue;
                if (px < rowMinX[py]) rowMinX[py] = px;
                if (px > rowMaxX[py]) rowMaxX[py] = px;
            }
        }
        for (int py = 0; py < rawHeight; py++) {
            if (rowMaxX[py] >= rowMinX[py]) {
                // Adds one 1-pixel-high rectangle per row, from its first to its last grey pixel;
                // together these rectangles form the clip outline.
                clipPath.addRect(rowMinX[py], py, rowMaxX[py] + 1, py + 1, Path.Direction.CW);
            }
            for (int px = 0; px < rawWidth; px++) {
                int idx = py * rawWidth + px;
                int c = pixels[idx];
                boolean inBand = px >= rowMinX[py] && px <= rowMaxX[py];
                // Round spot near the top-right of the reminder-hold icon is left out of the mask.
                boolean inBell = "document_reminder_hold".equals(view.getTag())
                        && Math.hypot(px - rawWidth * 0.722,
                        py - Math.min(rawWidth, rawHeight) * 0.275) <= Math.min(rawWidth, rawHeight) * 0.1554;
                boolean clear = inBand && (c >>> 24 == 0 || (c >>> 24 > 128 && ((c >>> 16) & 255) <= 12
                        && ((c >>> 8) & 255) <= 12
                        && (c & 255) <= 12))
                        && !inBell;
                if (clear) {
                    for (int[] box : actionRegions) {
                        if (px >= box[0] && px <= box[2] && py >= box[1] && py <= box[3]) {
                            clear = false;
                            break;
                        }
                    }
                }
                // -1 is opaque white in ARGB and 0 is fully transparent; the SRC_IN tint later
                // recolours only the white pixels.
                pixels[idx] = clear ? -1 : 0;
            }
        }
        bitmap = Bitmap.createBitmap(pixels, rawWidth, rawHeight, Bitmap.Config.ARGB_8888);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public final void release() {
        // After release the bitmap is null, so any later draw returns at once.
        unscheduleSelf(ticker);
        view.getOverlay().remove(this);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) return;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float t;
        ActionListener s = state;
        if (s != null) {
            // Kind 10 measures PanicActivateActivity progress from created_at to pause_until.
            // Every other kind casts target to PanicStopActivity and uses pause_until to
            // active_at, so state must hold the matching activity type.
            switch (s.kind) {
                case 10: {
                    PanicActivateActivity activate = (PanicActivateActivity) s.target;
                    JSONObject pi = activate.panicState.getOwnRequest();
                    // No own request, a stopped panic state or a closed request all give 0, which
                    // hides the mask entirely.
                    float pp = pi == null || activate.panicState.isStopped()
                            || "closed".equals(pi.optString("state")) ? 0f
                            : AppUtils.progressFraction(activate.panicState.getServerNowMillis(), pi.optLong("created_at"), pi.optLong("pause_until"));
                    t = Math.max(0f, Math.min(1f, pp));
                    break;
                }
                default: {
                    PanicStopActivity stop = (PanicStopActivity) s.target;
                    JSONObject ps = stop.panicState.getOwnRequest();
                    t = Math.max(0f, Math.min(1f, ps == null ? 0f
                            : AppUtils.progressFraction(stop.panicState.getServerNowMillis(),
                            ps.optLong("pause_until"), ps.optLong("active_at"))));
                }
            }
        } else {
            // Time mode example: with delayMs 200, durationMs 1000 and 600ms elapsed, t = (600 -
            // 200) / 800 = 0.5; before delayMs it is 0, so durationMs counts the delay as part of
            // the total.
            t = Math.min(1f, (float) Math.max(0L, elapsed - delayMs) / (durationMs - delayMs));
        }
        int saved = canvas.save();
        // Everything drawn afterwards is limited to the band outline, and further to the pie
        // below.
        canvas.clipPath(clipPath);
        RectF bounds = new RectF(getBounds());
        boolean ccw = reversed;
        if (!(t >= 1f)) {
            if (t <= 0f) {
                // An empty clip means nothing is drawn at progress 0.
                canvas.clipRect(0, 0, 0, 0);
            } else {
                float cx = bounds.centerX(), cy = bounds.centerY();
                // The radius is half the diagonal plus 2px so the pie covers the corners; for
                // example, 100×60 bounds give about 58.3 + 2 = 60.3.
                float sr = (float) Math.hypot(bounds.width() / 2f, bounds.height() / 2f) + 2f;
                Path pie = new Path();
                pie.moveTo(cx, cy);
                // The pie starts at the bottom (90°), or at the top (-90°) when reversed, and the
                // positive sweep of t × 360° runs clockwise in both cases; for example, t = 0.25
                // covers a quarter.
                pie.lineTo(cx, cy + (ccw ? -sr : sr));
                pie.arcTo(new RectF(cx - sr, cy - sr, cx + sr, cy + sr),
                        ccw ? -90f : 90f, Math.max(0f, Math.min(1f, t)) * 360f);
                pie.close();
                canvas.clipPath(pie);
            }
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restoreToCount(saved);
        // Schedules ticker again 16ms later while t is below 1; in state mode t can stay below 1,
        // so this keeps repeating until release unschedules it.
        if (t < 1f) scheduleSelf(ticker, SystemClock.uptimeMillis() + 16);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Replaces the SRC_IN tint set in the constructor, so a caller's filter drops color.
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
