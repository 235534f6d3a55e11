/*
 * Callback that draws on a canvas with the given paint and inset.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface CanvasDrawer {
    void draw2(Canvas canvas, Paint paint, int inset);
}
