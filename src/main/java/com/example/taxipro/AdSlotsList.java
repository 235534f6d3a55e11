package com.example.taxipro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Always measures to the full height of all its rows, whatever height the parent offers.
 */
public final class AdSlotsList extends RecyclerView {
    public AdSlotsList(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    // Measure with an unbounded height so every row is laid out.
    @Override
    public final void onMeasure(int width, int height) {
        super.onMeasure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
