package com.example.taxipro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Menu of square tiles in child order: two columns when taller than wide, four columns when
 * wider, as many rows as needed. The tiles are as large as fit inside the padding with an 8 dp
 * gap, and the block is centred. GONE children take no cell; INVISIBLE ones keep theirs.
 */
public class MainMenuGrid extends ViewGroup {
    public int cellSize;
    public int gap;
    public int columns = 2;

    public MainMenuGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(8f * context.getResources().getDisplayMetrics().density);
    }

    public final int visibleCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != View.GONE) count++;
        }
        return count;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int availW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int availH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        columns = availW > availH ? 4 : 2;
        int rows = Math.max(1, (visibleCount() + columns - 1) / columns);
        // The smaller of the two fits, so the whole block stays inside the padding.
        int byWidth = (availW - gap * (columns + 1)) / columns;
        int byHeight = (availH - gap * (rows + 1)) / rows;
        cellSize = Math.max(1, Math.min(byWidth, byHeight));
        int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) child.measure(spec, spec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int rows = Math.max(1, (visibleCount() + columns - 1) / columns);
        int blockW = columns * cellSize + (columns - 1) * gap;
        int blockH = rows * cellSize + (rows - 1) * gap;
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        int startX = getPaddingLeft() + (availW - blockW) / 2;
        int startY = getPaddingTop() + (availH - blockH) / 2;
        int cell = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            int left = startX + (cell % columns) * (cellSize + gap);
            int top = startY + (cell / columns) * (cellSize + gap);
            child.layout(left, top, left + cellSize, top + cellSize);
            cell++;
        }
    }
}
