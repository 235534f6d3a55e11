/*
 * Makes the dark backdrop around a drawable transparent and caches the result per resource id. A
 * cache miss decodes the image at half size and marks bright opaque pixels inside an inner frame.
 * It then flood-fills the dark area reachable from that frame's edge, fills gaps in the remaining
 * shape and grows it slightly. Pixels left as background lose their alpha, as do near-black pixels
 * in the outer margin.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.Arrays;

/**
 * Премахва тъмния фон около изображение от ресурс и кешира резултата.
 */
public abstract class ImageBackgroundRemover {

    /**
     * This raw LruCache uses the default per-entry size of 1, so it holds four bitmaps and evicts
     * the least recently used one. Keys are boxed resource ids, and every call wraps the shared
     * cached Bitmap in a new BitmapDrawable.
     */
    public static final LruCache cache = new LruCache(4);

    public static BitmapDrawable removeBackground(Context activity, int resId) {

        LruCache cache = ImageBackgroundRemover.cache;

        Bitmap output = (Bitmap) cache.get(resId);

        if (output == null) {

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

            // inSampleSize 2 halves both dimensions, so an 800x600 resource decodes to about
            // 400x300, a quarter of the pixels to scan.
            decodeOptions.inSampleSize = 2;

            Bitmap source = BitmapFactory.decodeResource(activity.getResources(), resId, decodeOptions);

            int width = source.getWidth();

            int height = source.getHeight();

            int size = width * height;

            int[] pixels = new int[size];

            source.getPixels(pixels, 0, width, 0, 0, width, height);

            // The margin is an eighth of the shorter side and at least 1. For 400x300 it is 37, so
            // only x 37..362 and y 37..262 are analysed.
            int margin = Math.max(1, Math.min(width, height) / 8);

            boolean[] visited = new boolean[size];

            boolean[] isForeground = new boolean[size];

            int[] stack = new int[size];

            // Непрозрачните пиксели, по-ярки от прага, се считат за обект.
            for (int y = margin; y < height - margin; y++) {

                for (int x = margin; x < width - margin; x++) {

                    int index = y * width + x;

                    int color = pixels[index];

                    // Brightness is the strongest of red, green and blue. A pixel (20,25,28) has
                    // max 28 and stays background. A pixel (10,40,10) has max 40 and counts as
                    // object if its alpha is non-zero.
                    isForeground[index] = (color >>> 24) > 0 && Math.max((color >> 16) & 0xFF, Math.max((color >> 8) & 0xFF, color & 0xFF)) > 28;
                }
            }

            int stackSize = 0;

            // Фонът се запълва от рамката навътре.
            for (int y = margin; y < height - margin; y++) {

                for (int x = margin; x < width - margin; x++) {

                    // Seeds come only from non-object pixels on the inner frame's outermost ring.
                    // Dark areas not connected to that ring stay unvisited and later count as
                    // object.
                    if ((x == margin || x == width - margin - 1 || y == margin || y == height - margin - 1)) {

                        int index = y * width + x;

                        if (!isForeground[index] && !visited[index]) {

                            visited[index] = true;

                            stack[stackSize++] = index;
                        }
                    }
                }
            }

            // stackSize grows while the loop runs, so the array is walked as a breadth-first
            // queue. Each pixel is marked visited before it is pushed, so it enters at most once
            // and size entries cannot overflow.
            for (int i = 0; i < stackSize; i++) {

                int index = stack[i];

                int x = index % width;

                int y = index / width;

                if (x > margin && !isForeground[index - 1] && !visited[index - 1]) {

                    visited[index - 1] = true;

                    stack[stackSize++] = index - 1;
                }

                if (x < width - margin - 1 && !isForeground[index + 1] && !visited[index + 1]) {

                    visited[index + 1] = true;

                    stack[stackSize++] = index + 1;
                }

                if (y > margin && !isForeground[index - width] && !visited[index - width]) {

                    visited[index - width] = true;

                    stack[stackSize++] = index - width;
                }

                if (y < height - margin - 1 && !isForeground[index + width] && !visited[index + width]) {

                    visited[index + width] = true;

                    stack[stackSize++] = index + width;
                }
            }

            for (int y = margin; y < height - margin; y++) {

                for (int x = margin; x < width - margin; x++) {

                    int index = y * width + x;

                    // Object is now everything the fill did not reach, including enclosed dark
                    // patches.
                    isForeground[index] = !visited[index];
                }
            }

            int[] minY = new int[width];
            int[] maxY = new int[width];
            int[] minX = new int[height];
            int[] maxX = new int[height];

            Arrays.fill(minY, height);
            Arrays.fill(minX, width);
            Arrays.fill(maxY, -1);
            Arrays.fill(maxX, -1);

            for (int y = margin; y < height - margin; y++) {

                for (int x = margin; x < width - margin; x++) {

                    if (isForeground[y * width + x]) {

                        minY[x] = Math.min(minY[x], y);
                        maxY[x] = Math.max(maxY[x], y);
                        minX[y] = Math.min(minX[y], x);
                        maxX[y] = Math.max(maxX[y], x);
                    }
                }
            }

            // Запълва дупките, които са вътре в обхвата на обекта и по ред, и по колона.
            for (int y = margin; y < height - margin; y++) {

                for (int x = margin; x < width - margin; x++) {

                    // Example: a pixel at x=60, y=100 becomes object when row 100 spans x 50..90
                    // and column 60 spans y 40..120. This also fills concave bays, not only holes.
                    if ((x >= minX[y] && x <= maxX[y] && y >= minY[x] && y <= maxY[x])) {

                        isForeground[y * width + x] = true;
                    }
                }
            }

            // The radius is one pixel per 256 of the shorter side, at least 1. For 400x300 it is
            // 1, which gives a 3x3 grow.
            int smoothingRadius = Math.max(1, Math.min(width, height) / 256);

            boolean[] temp = new boolean[size];

            // Хоризонтално разширяване на маската с плъзгащ се прозорец.
            for (int y = margin; y < height - margin; y++) {

                int support = 0;

                // Starting radius pixels early lets the window fill before the first x is written.
                // After each step, support counts object pixels in x-radius..x+radius, so any hit
                // there makes x object.
                for (int x = margin - smoothingRadius; x < width - margin + smoothingRadius; x++) {

                    int entering = x + smoothingRadius;

                    int leaving = x - smoothingRadius - 1;

                    if (entering >= margin && entering < width - margin && isForeground[y * width + entering]) {

                        support++;
                    }

                    if (leaving >= margin && leaving < width - margin && isForeground[y * width + leaving]) {

                        support--;
                    }

                    if (x >= margin && x < width - margin) {

                        temp[y * width + x] = support > 0;
                    }
                }
            }

            // Вертикалното преминаване завършва разширяването.
            for (int x = margin; x < width - margin; x++) {

                int support = 0;

                // The same window runs over the horizontal result, so the two passes together grow
                // the mask by a (2*radius+1) square.
                for (int y = margin - smoothingRadius; y < height - margin + smoothingRadius; y++) {

                    int entering = y + smoothingRadius;

                    int leaving = y - smoothingRadius - 1;

                    if (entering >= margin && entering < height - margin && temp[entering * width + x]) {

                        support++;
                    }

                    if (leaving >= margin && leaving < height - margin && temp[leaving * width + x]) {

                        support--;
                    }

                    if (y >= margin && y < height - margin) {

                        isForeground[y * width + x] = support > 0;
                    }
                }
            }

            for (int y = 0; y < height; y++) {

                for (int x = 0; x < width; x++) {

                    int index = y * width + x;

                    int color = pixels[index];

                    boolean safeZone = x >= margin
                            && x < width - margin
                            && y >= margin
                            && y < height - margin;

                    int brightness = Math.max((color >> 16) & 0xFF, Math.max((color >> 8) & 0xFF, color & 0xFF));

                    // Inside the frame, background pixels lose alpha. In the margin band, only
                    // pixels with a max channel of at most 16 do, so brighter edge content keeps
                    // its alpha. Masking with 0x00FFFFFF keeps RGB and zeroes alpha.
                    if ((safeZone ? !isForeground[index] : brightness <= 16)) {

                        pixels[index] = color & 0x00FFFFFF;
                    }
                }
            }

            output = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

            output.setDensity(source.getDensity());

            cache.put(resId, output);
        }

        return new BitmapDrawable(activity.getResources(), output);
    }
}
