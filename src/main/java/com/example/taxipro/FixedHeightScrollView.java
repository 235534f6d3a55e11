/*
 * A ScrollView with a capped height: onMeasure replaces the parent's height spec with AT_MOST
 * fixedHeight, so taller content scrolls while shorter content lets the view shrink.
 */
package com.example.taxipro;

import android.view.View;
import android.widget.ScrollView;

public final class FixedHeightScrollView extends ScrollView {
    public final int fixedHeight;
    FixedHeightScrollView(Map map, int fixedHeight) { super(map); this.fixedHeight = fixedHeight; }
    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.AT_MOST));
    }
}
