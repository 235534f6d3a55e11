/*
 * An icon button that draws an ON or OFF label over its image. The state is fixed when the button
 * is built and shown in green when on and white when off.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageButton;
import android.widget.ImageView;

public final class ToggleImageButton extends ImageButton {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final boolean on;

    public ToggleImageButton(DeviceSettingsActivity activity, int iconRes, String desc, boolean on) {
        super(activity);
        this.on = on;
        setImageResource(iconRes);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The state is appended to the accessibility description, because the drawn label is not
        // read out.
        setContentDescription(desc.concat(on ? " ON" : " OFF"));
        paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "montserrat_semibold.ttf"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(on ? Color.rgb(0x32, 0xBF, 0x62) : Color.WHITE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text size is 8% of the shorter side. The baseline sits at 85% of a centred square of
        // that side. Example: 200 × 300 gives s = 200, a 16 px text size and y = 170 + 50 = 220.
        float s = Math.min(getWidth(), getHeight());
        paint.setTextSize(s * 0.08f);
        float y = s * 0.85f + (getHeight() - s) / 2f;
        canvas.drawText(on ? "ON" : "OFF", getWidth() / 2f, y, paint);
    }
}
