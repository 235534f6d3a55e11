package com.example.taxipro;

import android.view.View;
import android.view.ViewGroup;

/**
 * Root of the hold hint (HoldHintDialog): lays the copy of the FRIENDS button exactly over the
 * real one on the menu, and the instruction text below it, or above it when there is no room
 * below.
 */
public final class HoldHintLayout extends ViewGroup {
    public final HoldHintDialog hint;
    public final int[] anchorLocation = new int[2];
    public final int[] ownLocation = new int[2];

    public HoldHintLayout(HoldHintDialog hint, menu activity) {
        super(activity);
        this.hint = hint;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        View anchor = hint.anchorButton;
        hint.hintButton.measure(MeasureSpec.makeMeasureSpec(Math.max(1, anchor.getWidth()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(1, anchor.getHeight()), MeasureSpec.EXACTLY));
        hint.hintText.measure(MeasureSpec.makeMeasureSpec(Math.max(1, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(1, height), MeasureSpec.AT_MOST));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Both locations are on screen, so their difference places the copy over the anchor even
        // when the dialog window does not start at the screen's top.
        hint.anchorButton.getLocationOnScreen(anchorLocation);
        getLocationOnScreen(ownLocation);
        int x = anchorLocation[0] - ownLocation[0];
        int y = anchorLocation[1] - ownLocation[1];
        View button = hint.hintButton;
        button.layout(x, y, x + button.getMeasuredWidth(), y + button.getMeasuredHeight());
        View text = hint.hintText;
        int gap = ButtonHoldTutorial2.dpToPx(getContext(), 12);
        int textHeight = text.getMeasuredHeight();
        int textTop = y + button.getMeasuredHeight() + gap;
        if (textTop + textHeight > getHeight()) textTop = Math.max(0, y - gap - textHeight);
        text.layout(0, textTop, getWidth(), textTop + textHeight);
    }
}
