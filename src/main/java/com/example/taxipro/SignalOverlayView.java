/*
 * Overlay that draws a stretched background image with two square buttons on top, NO and YES,
 * placed on a design grid 759 units wide. The constructor decodes the images without density
 * scaling and picks the YES icon from the normalised signal type. It wires each button to an
 * AcknowledgeClickListener carrying its action. onMeasure derives the overlay height and the
 * button size from the given width, and onLayout scales the fixed grid offsets to it.
 * getScreenMetrics is a separate static helper for a LocationService.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

import com.example.taxipro.DimensionUtils;

public final class SignalOverlayView extends ViewGroup {
    public final Bitmap background;
    public final RoundedIconButton yesView;
    public final RoundedIconButton noView;
    /**
     * Starts false, and no code in this class changes it.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    private final Paint paint;
    private final Rect destRect = new Rect();

    public SignalOverlayView(Context context, String signalType, ActionRunnable2 yesAction, ActionRunnable2 noAction) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // A ViewGroup skips onDraw by default, and the background would not be drawn without this
        // call.
        setWillNotDraw(false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off, bitmaps are decoded at their stored pixel size on any screen density.
        options.inScaled = false;
        background = BitmapFactory.decodeResource(getResources(), R.drawable.consumer_menu, options);
        String type = TaxiUtils.normalizeType(signalType);
        // The camera type gets no icon, danger uses its own drawable, and other types take the
        // resource from SpeedSignView.
        Bitmap icon = "camera".equals(type) ? null : BitmapFactory.decodeResource(getResources(),
                "danger".equals(type) ? R.drawable.semafor_s_uchenie
                        : SpeedSignView.iconResourceFor(type), options);
        noView = new RoundedIconButton(this, context, null, false);
        yesView = new RoundedIconButton(this, context, icon, true);
        noView.setContentDescription("НЕ — сигналът вече не е там");
        yesView.setContentDescription("ДА — " + RoadSignalParser.getKindLabel(type, false) + " е там");
        addView(noView);
        addView(yesView);
        // Each listener gets its own mode, 6 for NO and 7 for YES, plus the action to run.
        noView.setOnClickListener(new AcknowledgeClickListener(6,this,noAction));
        yesView.setOnClickListener(new AcknowledgeClickListener(7,this,yesAction));
    }

    public static DisplayMetrics getScreenMetrics(LocationService service) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // Real metrics include the areas taken by system bars; the resource metrics are used
            // when no WindowManager is returned.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(service.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Grid offsets scale with width: at 1518 px the scale is 2, so NO sits at (200, 180) and
        // YES at (200, 1430).
        float scale = (right - left) / 759f;
        int noLeft = Math.round(100 * scale);
        int noTop = Math.round(90 * scale);
        noView.layout(noLeft, noTop, noLeft + noView.getMeasuredWidth(), noTop + noView.getMeasuredHeight());
        int yesLeft = Math.round(100 * scale);
        int yesTop = Math.round(715 * scale);
        yesView.layout(yesLeft, yesTop, yesLeft + yesView.getMeasuredWidth(), yesTop + yesView.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            // The background is stretched to the full view bounds, so its aspect follows the
            // measured size.
            destRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(background, null, destRect, paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from DimensionUtils.computeHeight with 1360 and 759. Both buttons are
        // exact squares of 560/759 of the width, so a width of 759 px gives 560 px buttons.
        setMeasuredDimension(width, DimensionUtils.computeHeight(width, 1360f, 759f));
        int childSize = MeasureSpec.makeMeasureSpec(Math.round(width * 560f / 759f), MeasureSpec.EXACTLY);
        noView.measure(childSize, childSize);
        yesView.measure(childSize, childSize);
    }
}
