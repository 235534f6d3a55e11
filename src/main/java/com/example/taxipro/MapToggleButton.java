/*
 * Map image button that swaps between the nearby-signals on and off icons, passed through
 * ImageBackgroundRemover, and sets a content description matching the state.
 */
package com.example.taxipro;

import android.content.Context;
import android.util.AttributeSet;

public final class MapToggleButton extends androidx.appcompat.widget.AppCompatImageButton {
    public MapToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setActiveState(boolean active) {
        setImageDrawable(ImageBackgroundRemover.removeBackground(this.getContext(), active ? R.drawable.signals_nearby_on : R.drawable.signals_nearby_off));
        setContentDescription(active ? "Карта — активни сигнали до 10 км" : "Карта");
    }
}
