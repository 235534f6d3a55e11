/*
 * An EditText that fits its text size to the space it is measured into and colours its content by
 * the plate prefix. onMeasure starts from a size scaled by the activity's scale. It shrinks that
 * size until the wider of two sample strings fits the width, then until the line fits 65% of the
 * height, and only then runs the normal measure. onTextChanged recolours the text after every
 * edit.
 */
package com.example.taxipro;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.Locale;

public final class CarPlateEditText extends EditText {
    public final RegistrationCarActivity activity;

    public CarPlateEditText(RegistrationCarActivity activity, RegistrationCarActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float idealTextSize = activity.scale * 53.760002f;
        // Trial sizes go on a copy, so the view's own paint changes only through setTextSize
        // below.
        Paint paint = new Paint(getPaint());
        paint.setTextSize(idealTextSize);
        // Clamped to at least 1 so a tiny or zero spec can't make the shrink ratio zero or
        // negative.
        int availableWidth = Math.max(
                1,
                MeasureSpec.getSize(widthMeasureSpec)
                        - getPaddingLeft()
                        - getPaddingRight()
                        - activity.dpToPx(6.0f)
        );
        float widestText = Math.max(
                paint.measureText("W 8 W 8 W 8 W 8"),
                paint.measureText("Рег. номер")
        );
        if (widestText > availableWidth) {
            // Shrinks in proportion: a 50 px size with 300 px free and a 400 px widest sample
            // becomes 37.5 px.
            idealTextSize *= availableWidth / widestText;
        }
        paint.setTextSize(idealTextSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int availableHeight = Math.max(
                1,
                MeasureSpec.getSize(heightMeasureSpec)
                        - getPaddingTop()
                        - getPaddingBottom()
        );
        float textHeight = metrics.bottom - metrics.top;
        if (textHeight > availableHeight * 0.65f) {
            idealTextSize *= availableHeight * 0.65f / textHeight;
        }
        // setTextSize starts a new layout pass, so skipping changes under 0.1 px keeps measuring
        // from repeating itself.
        if (Math.abs(getTextSize() - idealTextSize) > 0.1f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, idealTextSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Cyrillic Е and А are folded to their Latin look-alikes before the prefix check.
        String plate = text.toString()
                .replace(" ", "")
                .toUpperCase(Locale.ROOT)
                .replace('\u0415', 'E')
                .replace('\u0410', 'A');
        // Example: "еа 12" becomes "EA12" and turns opaque green; any other text is opaque black.
        boolean hasEaPrefix = plate.startsWith("EA");
        setTextColor(hasEaPrefix ? 0xFF008000 : 0xFF000000);
    }
}
