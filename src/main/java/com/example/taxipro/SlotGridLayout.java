/*
 * Lays out exactly eight equal square slots in a grid: four columns by two rows when the padded
 * area is wider than tall, otherwise two by four. onMeasure picks orientation, gap and slot size
 * and sizes each child to one slot; onLayout then places children in the order given by a mapping
 * table. setMode shows 2, 4 or 8 slots and gives empty active image slots a placeholder, and
 * drawChild skips placeholder and "empty_square" children.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public final class SlotGridLayout extends ViewGroup {
    /**
     * Used in the two-column grid; it keeps child order, so grid position i holds child i.
     */
    public static final int[] EIGHT_TO_FOUR_MAPPING = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Used in the four-column grid: top-row positions take children 1, 3, 4, 2 and bottom-row
     * positions take 7, 5, 6, 8 (1-based).
     */
    public static final int[] EIGHT_TO_TWO_MAPPING = {1, 3, 4, 2, 7, 5, 6, 8};
    /**
     * Number of active slots, 2, 4 or 8, changed only through setMode.
     */
    public int mode = 8;
    public int slotSize;
    public int gap;
    public boolean isWide;

    public SlotGridLayout(SearchBaseActivity context) {
        super(context);
        getContext().getDrawable(R.drawable.dabg_placeholder_336);
    }

    private int getColumnStartX(int availW, int cols) {
        // Centers the grid horizontally: with availW 500, 4 columns, slot 100 and gap 6 the grid
        // is 418 wide, so it starts 41 px past the left padding.
        return getPaddingLeft() + (availW - (cols * slotSize + (cols - 1) * gap)) / 2;
    }

    private int getRowStartY(int availW, int availH) {
        return getPaddingTop() + TaxiStandUtils.computeSpan(availW, availH);
    }

    /**
     * Returns a box two slots wide and two slots plus a gap tall, starting one column in on a wide
     * grid or one row down on a tall grid; in mode 2 on a tall grid it instead reaches the bottom
     * padding minus one gap. It reads measured sizes, so it needs a prior onMeasure.
     */
    public Rect computeSlotBounds() {
        int cols = isWide ? 4 : 2;
        int availW = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int startX = getColumnStartX(availW, cols);
        int startY = getRowStartY(availW, availH);

        if (isWide) {
            startX += slotSize + gap;
        } else {
            startY += slotSize + gap;
        }

        int bottom = startY + slotSize * 2 + gap;
        if (mode == 2 && !isWide) {
            bottom = getMeasuredHeight() - getPaddingBottom() - gap;
        }

        return new Rect(startX, startY, startX + slotSize * 2 + gap, bottom);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!"dabg_placeholder".equals(child.getTag()) && !"empty_square".equals(child.getTag())) {
            // In mode 8 a disabled ImageButton is also left undrawn; returning false asks for no
            // further invalidation.
            if (mode == 8 && child instanceof ImageButton && !child.isEnabled()) {
                return false;
            }
            return super.drawChild(canvas, child, drawingTime);
        }
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both the mapping tables and the loop below assume exactly eight children.
        if (getChildCount() != 8) {
            throw new IllegalStateException("Exactly eight children required in slot order");
        }

        int cols = isWide ? 4 : 2;
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        int startX = getColumnStartX(availW, cols);
        int startY = getRowStartY(availW, availH);
        int[] mapping = isWide ? EIGHT_TO_TWO_MAPPING : EIGHT_TO_FOUR_MAPPING;

        for (int i = 0; i < 8; i++) {
            // Mapping values are 1-based. Example on a wide grid: i = 1 gives column 1, row 0 and
            // mapping 3, so child index 2 goes to the second cell of the top row.
            View child = getChildAt(mapping[i] - 1);
            int col = i % cols;
            int row = i / cols;
            int left = startX + col * (slotSize + gap);
            int top = startY + row * (slotSize + gap);
            child.layout(left, top, left + slotSize, top + slotSize);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int availW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int availH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        // Orientation comes from the padded area and is kept for layout and computeSlotBounds.
        isWide = availW > availH;

        int cols = isWide ? 4 : 2;
        int rows = isWide ? 2 : 4;
        int minGap = Math.round(2f * getResources().getDisplayMetrics().density);

        int widthBasedGap = availW / (cols + 1);
        int heightBasedGap = availH / (rows + 1);
        // The gap is at most 2 dp and shrinks only for very small areas: at density 3, minGap is
        // 6, and with availW 400 and 2 columns the width bound is 133, so gap stays 6.
        gap = Math.min(minGap, Math.min(widthBasedGap, heightBasedGap));

        int widthBasedSize = (availW - ((cols + 1) * gap)) / cols;
        int heightBasedSize = (availH - ((rows + 1) * gap)) / rows;
        // Example: tall area 400 x 900 with gap 6 gives (400 - 18) / 2 = 191 by width and (900 -
        // 30) / 4 = 217 by height, so slots are 191 px; the smaller value keeps the grid inside
        // both dimensions.
        slotSize = Math.max(0, Math.min(widthBasedSize, heightBasedSize));

        int exactSpec = MeasureSpec.makeMeasureSpec(slotSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(exactSpec, exactSpec);
        }
    }

    public void setMode(int newMode) {
        if (newMode != 2 && newMode != 4 && newMode != 8) {
            throw new IllegalArgumentException("Use 2, 4 or 8");
        }
        mode = newMode;

        for (int i = 0; i < getChildCount(); i++) {
            // The first two slots are always active; mode 4 adds the last two.
            boolean active = (mode == 8) || (i < 2) || (mode == 4 && i >= 6);
            View child = getChildAt(i);

            if (active && child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                // Only an active image slot with no drawable gets the placeholder; the tag keeps
                // it disabled and undrawn.
                if (imageView.getDrawable() == null) {
                    imageView.setImageResource(R.drawable.dabg_placeholder_336);
                    child.setTag("dabg_placeholder");
                    child.setContentDescription("");
                }
            }

            // INVISIBLE children keep their grid cells, so slot positions do not shift between
            // modes.
            child.setVisibility(active ? VISIBLE : INVISIBLE);
            child.setEnabled(active && !"dabg_placeholder".equals(child.getTag()));
        }

        // Relayout is requested so the new visibility and enabled states take effect.
        requestLayout();
    }

    public int getMode() {
        return mode;
    }
}
