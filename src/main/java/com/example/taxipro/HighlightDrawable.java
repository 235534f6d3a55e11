/*
 * Drawable added to a view's overlay that tints part of the view. createFor sizes it to the view
 * and picks a source. If the view or its background is a CanvasDrawer, that object draws itself
 * with this paint and color. Otherwise, for a measured ImageView that has an image, it renders the
 * image, keeps greyish pixels near the edges, reduces them to the largest connected group, and
 * keeps that as a bitmap if it is big enough. draw prefers the target, then the tinted bitmap, and
 * otherwise draws nothing.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class HighlightDrawable extends Drawable {
    /**
     * Packed ARGB int passed to the target and used as the SRC_IN tint for the bitmap.
     */
    public final int color = -15360;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public CanvasDrawer target;
    public Bitmap bitmap;

    public static HighlightDrawable createFor(View view) {
        HighlightDrawable result = new HighlightDrawable();
        result.setBounds(0, 0, view.getWidth(), view.getHeight());
        if (view instanceof CanvasDrawer) {
            result.target = (CanvasDrawer) view;
        } else if (view.getBackground() instanceof CanvasDrawer) {
            result.target = (CanvasDrawer) view.getBackground();
        } else if (view instanceof ImageView && view.getWidth() >= 1 && view.getHeight() >= 1) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            // An ImageView with no drawable still gets this drawable in its overlay, and it draws
            // nothing.
            if (drawable == null) {
                view.getOverlay().add(result);
                return result;
            }
            int width = view.getWidth();
            int height = view.getHeight();
            Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            // The padding and image matrix are applied so the rendered pixels line up with what
            // the ImageView shows.
            canvas.translate(imageView.getPaddingLeft(), imageView.getPaddingTop());
            canvas.concat(imageView.getImageMatrix());
            drawable.draw(canvas);
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            int lineCount = 0;
            // Keep grey outline pixels outside the central area, tinted amber.
            for (int y = 0; y < height; y = y + 1) {
                for (int x = 0; x < width; x = x + 1) {
                    int index = y * width + x;
                    int pixel = pixels[index];
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    int high = Math.max(red, Math.max(green, blue));
                    int low = Math.min(red, Math.min(green, blue));
                    // A pixel is kept only under all of these conditions. It lies outside the
                    // middle half on either axis; for example, in a 100-wide view, x < 25 or x >=
                    // 75 qualifies. It is not fully transparent. It is near grey, with a channel
                    // spread under 32, lowest channel above 12 and highest channel under 220.
                    if ((x < width * 0.25f || x >= width * 0.75f || y < height * 0.25f || y >= height * 0.75f)
                            && Color.alpha(pixel) > 0 && high - low < 32 && low > 12 && high < 220) {
                        // Alpha scales with the lowest channel and saturates at 90. For example,
                        // low 45 gives a brightness of 128, which roughly halves the alpha, and
                        // low 90 or more keeps full alpha.
                        int brightness = Math.min(255, Math.round(low * 255f / 90f));
                        pixels[index] = Color.argb(Color.alpha(pixel) * brightness / 255, 255, 196, 0);
                        lineCount = lineCount + 1;
                    } else {
                        pixels[index] = 0;
                    }
                }
            }
            if (lineCount > 0) {
                // Keep only the largest 8-connected group of kept pixels.
                int[] component = new int[pixels.length];
                int[] stack = new int[pixels.length];
                int best = 0;
                int label = 0;
                lineCount = 0;
                // Labels the groups with one scan. stack works as a FIFO queue, with size as the
                // read position and top as the write position. Each pixel is queued at most once,
                // so the queue never exceeds pixels.length.
                for (int start = 0; start < pixels.length; start = start + 1) {
                    if (pixels[start] != 0 && component[start] == 0) {
                        label = label + 1;
                        int sp = 0;
                        stack[sp] = start;
                        sp = sp + 1;
                        component[start] = label;
                        int size = 0;
                        int top = sp;
                        while (size < top) {
                            int index = stack[size];
                            size = size + 1;
                            int sx = index % width;
                            int sy = index / width;
                            for (int y = Math.max(0, sy - 1); y <= Math.min(height - 1, sy + 1); y = y + 1) {
                                for (int x = Math.max(0, sx - 1); x <= Math.min(width - 1, sx + 1); x = x + 1) {
                                    int next = y * width + x;
                                    if (pixels[next] != 0 && component[next] == 0) {
                                        component[next] = label;
                                        stack[top] = next;
                                        top = top + 1;
                                    }
                                }
                            }
                        }
                        // top ends as the group's pixel count. The strict comparison means the
                        // first-found group wins a tie, and lineCount becomes the size of the
                        // largest group.
                        if (top > lineCount) {
                            lineCount = top;
                            best = label;
                        }
                    }
                }
                for (int index = 0; index < pixels.length; index = index + 1) {
                    if (component[index] != best) {
                        pixels[index] = 0;
                    }
                }
            }
            // The bitmap is kept only if the remaining group covers more than 0.8% of the view
            // area. For example, a 200×100 view needs over 160 pixels. Otherwise it is recycled
            // and bitmap stays null.
            if (lineCount > width * height * 0.008f) {
                source.setPixels(pixels, 0, width, 0, 0, width, height);
                result.bitmap = source;
            } else {
                source.recycle();
            }
        }
        view.getOverlay().add(result);
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        CanvasDrawer target = this.target;

        if (target != null) {

            // draw2 receives the shared paint, so alpha set through setAlpha reaches the target as
            // well.
            target.draw2(canvas, paint, color);
            return;
        }

        Bitmap bitmap = this.bitmap;

        if (bitmap != null) {

            paint.setStyle(Paint.Style.FILL);

            // SRC_IN keeps each bitmap pixel's alpha but replaces its colour with the tint. This
            // filter replaces any filter on the paint each time the bitmap is drawn.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {


        paint.setAlpha(alpha);

        invalidateSelf();

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {

        // -3 is PixelFormat.TRANSLUCENT, because both the bitmap and the target may draw partly
        // transparent pixels.
        return -3;
    }
}
