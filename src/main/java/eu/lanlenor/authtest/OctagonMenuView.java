/*
 * Lays out up to eight square action buttons in a grid of two columns by four rows, or four
 * columns by two rows when the view is wider than tall. The constructor checks every entry before
 * building any button, so one bad entry throws and no buttons are added. Each button carries its
 * slot number as its tag, and onLayout reads that tag to place it. onMeasure sizes the view and
 * its children, onLayout centres the grid, and setEnabled keeps the children in step with the
 * view.
 */
package eu.lanlenor.authtest;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class OctagonMenuView extends ViewGroup {
    /**
     * Gives each slot's landscape position: slot 2 sits at index 3 (row 0, column 3) and slot 7 at
     * index 4 (row 1, column 0). Slots 1, 2, 7 and 8 therefore land on the corners in landscape,
     * as they do in portrait, where position is slot - 1.
     */
    public static final int[] slotOrder = {1, 3, 4, 2, 7, 5, 6, 8};

    public final EnumMap<MenuAction, View> buttons =
            new EnumMap<>(MenuAction.class);
    public final OnActionSelectedListener listener;

    public OctagonMenuView(Context context, SlotMode mode,
                           OnActionSelectedListener listener, MenuEntry... menuEntries) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.BLACK);
        List<MenuEntry> entries = Arrays.asList(menuEntries);
        Objects.requireNonNull(mode);
        Objects.requireNonNull(entries);
        HashSet<Integer> indexes = new HashSet<>();
        HashSet<MenuAction> actions = new HashSet<>();
        for (MenuEntry entry : entries) {
            int index = entry.index;
            if (index < 1 || index > 8) {
                throw new IllegalArgumentException("Slot must be 1..8");
            }
            if (mode == SlotMode.FOUR_CORNERS && index != 1 && index != 2
                    && index != 7 && index != 8) {
                throw new IllegalArgumentException("Four-button menus use slots 1, 2, 7, 8");
            }
            // The test runs both ways: BACK outside slot 1 throws, and so does any other action in
            // slot 1.
            if ((entry.action == MenuAction.BACK) != (index == 1)) {
                throw new IllegalArgumentException("BACK belongs in slot 1");
            }
            // The sets catch a repeated slot or a repeated action across all entries.
            if (!indexes.add(index) || !actions.add(entry.action)) {
                throw new IllegalArgumentException("Menu slots and actions must be unique");
            }
        }

        removeAllViews();
        buttons.clear();
        for (MenuEntry entry : entries) {
            View button = buildButton(getContext(), entry.action);
            // The slot number stored here is cast back to Integer in onLayout.
            button.setTag(entry.index);
            button.setEnabled(isEnabled());
            button.setOnClickListener(new ClickHandler(0, this, entry));
            buttons.put(entry.action, button);
            addView(button);
        }
    }

    private View buildButton(Context context, MenuAction action) {
        TouchGuardButton button = new TouchGuardButton(context);
        button.setImageResource(action.resource);
        button.setContentDescription(action.description);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setMinimumWidth(0);
        button.setMinimumHeight(0);
        button.setFocusable(true);
        return button;
    }

    @Override
    public final void onLayout(boolean e, int p5, int p6, int p7, int p8) {
        int contentWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        boolean landscape = contentWidth > contentHeight;
        int columns = landscape ? 4 : 2;
        int rows = landscape ? 2 : 4;
        // The square side is limited by the tighter axis; for example, a portrait view of 400x1000
        // gives 2 columns, 4 rows and side min(200, 250) = 200.
        int side = Math.min(contentWidth / columns, contentHeight / rows);
        // One gap serves both axes and takes the smaller leftover share: here min(0/1, 200/3) = 0.
        // Columns - 1 and rows - 1 are at least 1, so there is no division by zero.
        int horizontalGap = Math.max(
                0, Math.min(
                (contentWidth - side * columns) / (columns - 1),
                (contentHeight - side * rows) / (rows - 1)));
        // Centres the grid; in the example, left = (400 - 400 - 0) / 2 = 0 and top = (1000 - 800 -
        // 0) / 2 = 100.
        int left = getPaddingLeft() + ((contentWidth - side * columns
                - horizontalGap * (columns - 1)) / 2);
        int top = getPaddingTop() + ((contentHeight - side * rows
                - horizontalGap * (rows - 1)) / 2);
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            View child = getChildAt(childIndex);
            // Expects every child to carry the Integer slot tag set in the constructor.
            int slot = (Integer) child.getTag();
            int position = slot - 1;
            // In landscape the slots are placed in the order given by slotOrder.
            if (landscape) {
                for (int index = 0; index < slotOrder.length; index++) {
                    if (slotOrder[index] == slot) {
                        position = index;
                    }
                }
            }
            // Placement is row-major; in portrait, slot 8 has position 7, which is row 3, column
            // 1.
            int row = position / columns;
            int column = position % columns;
            int childLeft = left + column * (side + horizontalGap);
            int childTop = top + row * (side + horizontalGap);
            child.layout(childLeft, childTop, childLeft + side, childTop + side);
        }
    }

    @Override
    public final void onMeasure(int ws, int hs) {
        int width = resolveSize(getSuggestedMinimumWidth(), ws);
        // The default height is twice the width, which fits the 2-by-4 portrait grid of squares
        // exactly: a width of 400 gives a height of 800 and a side of 200.
        int defaultHeight = width * 2;
        int height = resolveSize(Math.max(getSuggestedMinimumHeight(), defaultHeight), hs);
        setMeasuredDimension(width, height);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        boolean landscape = contentWidth > contentHeight;
        int columns = landscape ? 4 : 2;
        int rows = landscape ? 2 : 4;
        int side = Math.min(contentWidth / columns, contentHeight / rows);
        // Children are measured exactly at the square side that onLayout computes the same way.
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            getChildAt(childIndex).measure(spec, spec);
        }
    }

    @Override
    public void setEnabled(boolean e) {
        super.setEnabled(e);
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setEnabled(e);
        }
    }
}
