/*
 * Stacks text views vertically, each in a segment whose bounds come from
 * TaxiUtils2.getSegmentBounds for the current size and the extra-line flag. onMeasure scales each
 * segment's design height to the view, fits a text size and applies it as the upper auto-size
 * limit. onLayout then places each child at full width in its segment, and onDraw fills the area
 * below segment 0.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

public final class TextGridLayout extends ViewGroup {
    /**
     * Holds the last fitted size for each child, so there can be at most nine text views; zero
     * means no size has been applied yet.
     */
    public final int[] lineHeights;
    public final Paint linePaint;
    public final boolean showExtraLine;
    public final TextView[] textViews;

    public TextGridLayout(PriceListActivity priceListActivity, TextView[] textViewArr, boolean z) {
        super(priceListActivity);
        this.lineHeights = new int[9];
        this.linePaint = new Paint();
        this.textViews = textViewArr;
        this.showExtraLine = z;
        setWillNotDraw(false);
        this.linePaint.setColor(-16777216);
        for (int i = 0; i < textViewArr.length; i++) {
            TextView textView = textViewArr[i];
            textView.setGravity(17);
            textView.setIncludeFontPadding(false);
            textView.setLineSpacing(0.0f, 1.0f);
            textView.setPadding(0, 0, 0, 0);
            // Children 2, 3 and 8 may wrap to two lines and child 7 to three; the rest stay on one
            // line.
            textView.setMaxLines((i == 2 || i == 3 || i == 8) ? 2 : i == 7 ? 3 : 1);
            addView(textView);
        }
        if (z) {
            return;
        }
        // Without the extra line, child 3 is GONE, which needs at least four views; it is still
        // laid out but not drawn.
        textViewArr[3].setVisibility(8);
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onDraw(Canvas canvas) {
        // Fills from the bottom of segment 0 to the bottom of the view with the black paint before
        // the children draw on top.
        canvas.drawRect(0.0f, TaxiUtils2.getSegmentBounds(getWidth(), getHeight(), 0, this.showExtraLine)[1], getWidth(), getHeight(), this.linePaint);
        super.onDraw(canvas);
    }

    @Override // android.view.ViewGroup
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        for (int i5 = 0; i5 < this.textViews.length; i5++) {
            int[] computeSegmentBounds = TaxiUtils2.getSegmentBounds(getWidth(), getHeight(), i5, this.showExtraLine);
            this.textViews[i5].layout(0, computeSegmentBounds[0], getWidth(), computeSegmentBounds[1]);
        }
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        int size = View.MeasureSpec.getSize(i);
        int size2 = View.MeasureSpec.getSize(i2);
        setMeasuredDimension(size, size2);
        boolean z = this.showExtraLine;
        float f = z ? 1320.0f : 1215.0f;
        // The scale fits a design canvas 945 wide by 1320 or 1215 high; for example, 1890 by 1215
        // without the extra line gives min(2, 1) = 1.
        float min = Math.max(0.0f, Math.min(size / 945.0f, size2 / f));
        for (int i3 = 0; i3 < this.textViews.length; i3++) {
            int[] computeSegmentBounds = TaxiUtils2.getSegmentBounds(size, size2, i3, z);
            int b = DimensionUtils.fitTextSize(TaxiUtils2.segmentHeights[i3] * min, i3 == 2 ? 1.0f : 1.15f, 2);
            // The lower auto-size bound is about half the fitted size and kept below it: a fitted
            // 40 px gives a range of 20 to 40.
            int min2 = Math.min(b - 1, Math.max(1, Math.round(b * 0.5f)));
            int[] iArr = this.lineHeights;
            // The auto-size range is set only when a view's fitted size changes, because onMeasure repeats on every
            // layout pass.
            if (iArr[i3] != b) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.textViews[i3], min2, b, 1, TypedValue.COMPLEX_UNIT_PX);
                iArr[i3] = b;
            }
            // Each child is measured exactly at full width and at its segment height, clamped at
            // zero.
            this.textViews[i3].measure(View.MeasureSpec.makeMeasureSpec(size, 1073741824), View.MeasureSpec.makeMeasureSpec(Math.max(0, computeSegmentBounds[1] - computeSegmentBounds[0]), 1073741824));
        }
    }
}
