/*
 * Arranges one content view plus a back and an action button in a custom ViewGroup. setButtons
 * creates the two buttons once and then rebinds their handlers. onMeasure sizes the buttons as
 * squares of KeyUtils.computeSize and gives child 0 the remaining area. onLayout places the
 * buttons on one row offset by TaxiStandUtils.computeSpan, and fits the content beside them in
 * landscape or below them in portrait. bottomOffset trims the content height in both passes, and
 * dispatchDraw paints a highlight where the action button sits while it is invisible.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public final class ActionBarLayout extends ViewGroup {
    public ImageButton backButton;
    public ImageButton actionButton;
    public int bottomOffset;
    public boolean adjustPadding;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * activity here.
     */
    public final Drawable highlightDrawable = getContext().getDrawable(R.drawable.icon_background_highlight);

    public ActionBarLayout(BaseActivity activity) {
        super(activity);
    }

    /**
     * Scales the inner size of an ActionBarLayout parent by toScaledPx. A view with any other
     * parent uses half its own measured width, so 400 px wide gives 200, then round(200 * 13 /
     * 500) = 5.
     */
    public static int computeButtonSize(ViewGroup view) {
        if (view.getParent() instanceof ActionBarLayout) {
            ActionBarLayout p = (ActionBarLayout) view.getParent();
            int availableWidth = p.getMeasuredWidth() - p.getPaddingLeft() - p.getPaddingRight();
            int availableHeight = p.getMeasuredHeight() - p.getPaddingTop() - p.getPaddingBottom();
            int size = KeyUtils.computeSize(availableWidth, availableHeight,
                    availableWidth > availableHeight);
            return FlightUtils.toScaledPx(size);
        }
        return FlightUtils.toScaledPx(view.getMeasuredWidth() / 2);
    }

    public final void setButtons(Runnable backAction, int iconRes, Runnable actionButtonClick, String cd) {
        // The buttons are built only on the first call, so later calls just swap the icon,
        // description and click handlers without adding duplicate children.
        if (backButton == null) {
            ImageButton back = new ImageButton(getContext());
            back.setPadding(0, 0, 0, 0);
            back.setBackgroundColor(0);
            back.setScaleType(ImageView.ScaleType.FIT_CENTER);
            backButton = back;
            backButton.setImageResource(R.drawable.icon_back);
            backButton.setContentDescription("Назад");
            addView(backButton);

            ImageButton action = new ImageButton(getContext());
            action.setPadding(0, 0, 0, 0);
            action.setBackgroundColor(0);
            action.setScaleType(ImageView.ScaleType.FIT_CENTER);
            actionButton = action;
            addView(actionButton);
        }
        backButton.setOnClickListener(new RunnableClickListener(3, backAction));
        actionButton.setImageResource(iconRes);
        actionButton.setContentDescription(cd);
        actionButton.setOnClickListener(new RunnableClickListener(4, actionButtonClick));
        requestLayout();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the highlight sits on top, covering the bounds the invisible
        // action button still occupies.
        if (actionButton != null && actionButton.getVisibility() == INVISIBLE) {
            Drawable d = highlightDrawable;
            d.setBounds(actionButton.getLeft(), actionButton.getTop(), actionButton.getRight(), actionButton.getBottom());
            d.draw(canvas);
        }
    }

    /**
     * Requires setButtons to have run, since both buttons are laid out without a null check.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int availableWidth = getWidth() - paddingLeft - getPaddingRight();
        int availableHeight = getHeight() - paddingTop - getPaddingBottom();
        boolean landscape = availableWidth > availableHeight;
        int size = KeyUtils.computeSize(availableWidth, availableHeight, landscape);
        int actionY = TaxiStandUtils.computeSpan(availableWidth, availableHeight) + paddingTop;

        // The back button goes at the left padding edge and the action button flush with the right
        // one, both on the same row starting at actionY.
        backButton.layout(paddingLeft, actionY, paddingLeft + size, actionY + size);
        actionButton.layout(paddingLeft + availableWidth - size, actionY, paddingLeft + availableWidth, actionY + size);
        View mainContent = getChildAt(0);
        // In landscape the content fills the strip between the two buttons; in portrait it spans
        // the full width and starts below the button row plus the span.
        int contentLeft = paddingLeft + (landscape ? size : 0);
        int contentTop = paddingTop + (landscape ? 0 : size + TaxiStandUtils.computeSpan(availableWidth, availableHeight));
        int contentRight = paddingLeft + (landscape ? availableWidth - size : availableWidth);
        // Math.max keeps the bottom at or below the top, so a large bottomOffset yields zero
        // height instead of an inverted rectangle.
        int contentBottom = paddingTop + Math.max(landscape ? 0 : size + TaxiStandUtils.computeSpan(availableWidth, availableHeight),
                availableHeight - bottomOffset);
        mainContent.layout(contentLeft, contentTop, contentRight, contentBottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as they are whatever their mode, so this view always fills what
        // its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - (getPaddingLeft() + getPaddingRight());
        int innerHeight = height - (getPaddingTop() + getPaddingBottom());
        boolean landscape = innerWidth > innerHeight;
        int size = KeyUtils.computeSize(innerWidth, innerHeight, landscape);
        // Every child after index 0 is measured as an exact square of the same size the layout
        // pass uses.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }

        // Matches onLayout: landscape removes two button widths, portrait removes the button row
        // and span, and both subtract bottomOffset.
        int contentWidth = landscape ? innerWidth - 2 * size : innerWidth;
        int contentHeight = (landscape ? innerHeight
                : innerHeight - (size + TaxiStandUtils.computeSpan(innerWidth, innerHeight))) - bottomOffset;
        if (adjustPadding) {
            View content = getChildAt(0);
            int inset = FlightUtils.toScaledPx(size);
            // setPadding runs only when the inset actually changed, because it requests another
            // layout from inside measurement.
            if (content.getPaddingLeft() != inset || content.getPaddingRight() != inset) {
                content.setPadding(inset, content.getPaddingTop(), inset, content.getPaddingBottom());
            }
        }
        // Clamping to 1 keeps the exact specs positive when the offsets exceed the available
        // space.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(Math.max(1, contentWidth), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(1, contentHeight), MeasureSpec.EXACTLY));
    }
}
