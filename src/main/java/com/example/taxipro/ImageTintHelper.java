/*
 * Recolours the grey border of image-button icons to a chosen button colour, and restores the
 * original drawable for colour index 4. It walks view groups recursively, so a whole tree can be
 * tinted in one call. A weak map keyed by image view remembers each view's original drawable, the
 * tinted copy last made and its colour index. This lets repeated calls reuse the copy and lets a
 * newly set image be detected. Index -1 uses a fixed grey; other indexes are looked up in
 * AppUtils.buttonColors.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.WeakHashMap;

public abstract class ImageTintHelper
{
    /**
     * Weak keys let discarded views be collected. Each holder keeps the base drawable, the last
     * tinted BitmapDrawable and the slot it was made for.
     */
    public static final WeakHashMap<ImageView, IconHolder> drawableCache = new WeakHashMap<>();

    public static void applyTint(View view, int colorIndex)
    {
        if (view instanceof ImageButton)
        {
            ImageView iconView = (ImageView) view;
            Drawable sourceDrawable = iconView.getDrawable();
            if (sourceDrawable != null)
            {
                IconHolder holder = drawableCache.get(iconView);
                // A new holder is made when none exists, or when the view shows a drawable that is
                // neither the remembered base nor its tinted copy; in that case the replaced image
                // becomes the new base.
                if (holder == null
                        || (sourceDrawable != holder.drawable
                        && sourceDrawable != holder.bitmapDrawable))
                {
                    holder = new IconHolder();
                    holder.drawable = sourceDrawable;
                    drawableCache.put(iconView, holder);
                }
                Drawable baseDrawable = holder.drawable;
                if (colorIndex == 4)
                {
                    // Стандартен цвят - връщаме първоначалния drawable
                    if (holder.bitmapDrawable != null)
                    {
                        iconView.setImageDrawable(baseDrawable);
                    }
                    // Clearing the copy makes the next non-default call tint again from the base.
                    holder.bitmapDrawable = null;
                }
                else
                {
                    // Skips the work when the view already shows the copy made for this same slot.
                    if (holder.bitmapDrawable != sourceDrawable
                            || holder.slot != colorIndex)
                    {
                        int width = baseDrawable.getIntrinsicWidth();
                        int height = baseDrawable.getIntrinsicHeight();
                        // Drawables with no intrinsic size (reported as -1), or larger than 1200
                        // px on either side, are left as they are. This bounds the work bitmap at
                        // 1200×1200×4 bytes, about 5.8 MB.
                        if (width >= 1 && height >= 1 && width <= 1200 && height <= 1200)
                        {
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            // The bounds are saved and restored around the draw, so rendering at
                            // full intrinsic size does not change the bounds the drawable uses
                            // elsewhere.
                            Rect oldBounds = new Rect(baseDrawable.getBounds());
                            baseDrawable.setBounds(0, 0, width, height);
                            baseDrawable.draw(canvas);
                            baseDrawable.setBounds(oldBounds);
                            int count = width * height;
                            int[] pixels = new int[count];
                            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                            // Цвят по подразбиране или от избрания стил
                            int targetColor = (colorIndex == -1)
                                    ? 0xFF666060
                                    : AppUtils.buttonColors[colorIndex];
                            int tintColor = targetColor;
                            boolean hasMotif = false;

                            // Оцветяват се само сивите пиксели в рамката около краищата
                            for (int y = 0; y < height; y++)
                            {
                                for (int x = 0; x < width; x++)
                                {
                                    // The edge band is the outer 12% on each side. For a 100 px
                                    // icon, columns 0–11 and 89–99 qualify, while column 12 does
                                    // not.
                                    boolean isEdge = x < width * 0.12f || x > width * 0.88f
                                            || y < height * 0.12f || y > height * 0.88f;
                                    if (isEdge)
                                    {
                                        int index = y * width + x;
                                        int pixel = pixels[index];
                                        int r = Color.red(pixel);
                                        int g = Color.green(pixel);
                                        int b = Color.blue(pixel);
                                        int a = Color.alpha(pixel);
                                        // A pixel counts as grey when it is visible, its red is
                                        // between 40 and 210, and neighbouring channels differ by
                                        // less than 25. For example, (128,140,150) passes, while
                                        // (128,160,150) fails on red against green.
                                        boolean isGrey = a > 0 && r >= 40 && r <= 210 && Math.abs(r - g) < 25 && Math.abs(g - b) < 25;
                                        if (isGrey)
                                        {
                                            // Only the RGB channels are replaced; the pixel's own
                                            // alpha is kept, so soft edges keep their
                                            // transparency.
                                            int mapped = Color.argb(Color.alpha(pixel),
                                                    Color.red(tintColor),
                                                    Color.green(tintColor),
                                                    Color.blue(tintColor));
                                            pixels[index] = mapped;
                                            hasMotif = true;
                                        }
                                    }
                                }
                            }

                            // If no pixel matched, nothing is installed and no slot is recorded,
                            // so the scan runs again on the next call.
                            if (hasMotif)
                            {
                                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                                holder.bitmapDrawable = new BitmapDrawable(iconView.getResources(), bitmap);
                                holder.slot = colorIndex;
                                iconView.setImageDrawable(holder.bitmapDrawable);
                            }
                        }
                    }
                }
            }
        }
        // Recursion runs for any view group, so children at every depth receive the same colour
        // index.
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                applyTint(group.getChildAt(i), colorIndex);
            }
        }
    }
}
