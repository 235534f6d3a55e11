/*
 * Places the welcome screen's children at absolute rectangles scaled from a design canvas of 1450
 * x 660 in landscape, or 709 x 1450 in portrait (1510 tall when reminders are active).
 * computeChildBounds derives thirteen rectangles, sets auto-size text limits and pushes one corner
 * size into four CardDrawable backgrounds; onMeasure and onLayout both call it, so measured sizes
 * and placement agree. onLayout also hands the header view two horizontal ratios, taken from the
 * corner cards in portrait and fixed at 0.25 and 0.75 otherwise.
 */
package com.example.taxipro;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.widget.TextViewCompat;

public final class WelcomeLayout extends ViewGroup {
    public final WelcomeActivity activity;
    /**
     * Size last used for text scaling, so the auto-size setup is skipped while the size stays the
     * same.
     */
    public int lastWidth;
    public int lastHeight;

    public WelcomeLayout(WelcomeActivity activity2) {
        super(activity2);
        activity = activity2;
    }

    private void applyTextScale(int width, int height) {
        if (lastWidth == width && lastHeight == height) {
            return;
        }
        lastWidth = width;
        lastHeight = height;
        boolean landscape = width > height;
        // Example: portrait 1080 x 2200 without reminders gives min(1080 / 709, 2200 / 1450),
        // about min(1.523, 1.517), so scale is about 1.517.
        float scale = landscape
                ? Math.min((float) width / 1450f, (float) height / 660f)
                : Math.min((float) width / 709f, (float) height / (activity.remindersActive ? 1510f : 1450f));

        AppCompatTextView[] labels = {
                activity.welcomeTitleView,
                activity.driverNameView,
                activity.driverRoleView,
                activity.liveBadgeView,
                activity.recentBadgeView,
                activity.startButtonView,
                activity.versionView,
                activity.reminderButtonView
        };
        // Design text sizes in pixels, matched by index to the labels array.
        float[] sizes = {76f, 76f, 46f, 54f, 54f, 62f, 32f, 44f};
        for (int i = 0; i < labels.length; i++) {
            // Keeping the maximum at 9 px or more keeps it above this 8 px minimum, which the
            // auto-size configuration requires.
            int minimum = 8;
            // The largest size is the design size at this scale, never under 9 px.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(labels[i], minimum, Math.max(9, Math.round(sizes[i] * scale)), 1, android.util.TypedValue.COMPLEX_UNIT_PX);
        }
    }

    // Returns each child's bounds as {left, top, width, height}.
    public int[][] computeChildBounds() {
        // Bounds are relative to the padded area; onLayout adds the padding back.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        boolean landscape = width > height;
        float scale = landscape
                ? Math.min(width / 1450f, height / 660f)
                : Math.min(width / 709f, height / (activity.remindersActive ? 1510f : 1450f));

        // Content is centered horizontally: at scale 1.517 in portrait the width is 991, so left
        // is (1080 - 991) / 2 = 44.
        int contentWidth = Math.round((landscape ? 1380f : 653f) * scale);
        int left = (width - contentWidth) / 2;
        int cornerSize = Math.round((landscape ? 250f : 310f) * scale);
        int gap = Math.round((landscape ? 24f : 32f) * scale);
        // Bottom cards are 40% as tall as the corner cards are wide.
        int bottomHeight = Math.round(cornerSize * 0.4f);

        // The corner size is pushed into the card backgrounds so their border and radius follow
        // the layout scale rather than each view's own size; those backgrounds must be
        // CardDrawable instances.
        applyTextScale(width, height);
        ((CardDrawable) activity.liveBadgeView.getBackground()).cornerSize = cornerSize;
        ((CardDrawable) activity.recentBadgeView.getBackground()).cornerSize = cornerSize;
        ((CardDrawable) activity.startButtonView.getBackground()).cornerSize = cornerSize;
        ((CardDrawable) activity.reminderButtonView.getBackground()).cornerSize = cornerSize;

        // Row i gives the bounds of child i; rows 0 and 1 cover the whole padded area.
        int[][] bounds = new int[13][4];
        bounds[0] = new int[]{0, 0, width, height};
        bounds[1] = new int[]{0, 0, width, height};

        if (landscape) {
            int top = Math.round(20f * scale);
            int mapHeight = Math.round(610f * scale);
            // The left column is mapHeight wide; the right column starts after it and one gap.
            int listLeft = left + mapHeight + gap;
            int listWidth = contentWidth - mapHeight - gap;
            int actionTop = top + Math.round(330f * scale);
            // The reminder offset moves bounds[10] down only while reminders are active.
            int reminderHeight = activity.remindersActive ? bottomHeight + gap : 0;
            bounds[2] = new int[]{left, top, mapHeight, Math.round(65f * scale)};
            bounds[3] = new int[]{left, top + Math.round(68f * scale), mapHeight, Math.round(68f * scale)};
            bounds[4] = new int[]{left, top + Math.round(138f * scale), mapHeight, Math.round(50f * scale)};
            bounds[5] = new int[]{left, top + Math.round(220f * scale), cornerSize, cornerSize};
            bounds[6] = new int[]{left + mapHeight - cornerSize, top + Math.round(220f * scale), cornerSize, cornerSize};
            bounds[7] = new int[]{listLeft, top, listWidth, Math.round(300f * scale)};
            bounds[8] = new int[]{listLeft, actionTop, cornerSize, bottomHeight};
            bounds[9] = new int[]{listLeft + listWidth - cornerSize, actionTop, cornerSize, bottomHeight};
            bounds[10] = new int[]{listLeft, actionTop + reminderHeight, listWidth, Math.round(120f * scale)};
        } else {
            int topTextY = Math.round(36f * scale);
            int roleY = topTextY + Math.round(95f * scale);
            int versionY = topTextY + Math.round(205f * scale);
            int top = Math.round(340f * scale);
            // Portrait stacks the corner cards, then the list, then the bottom cards and finally
            // the centered button, each one gap apart.
            int listTop = top + cornerSize + gap;
            int listHeight = Math.round(300f * scale);
            int actionTop = listTop + listHeight + gap;
            int actionsHeight = activity.remindersActive ? bottomHeight + gap : 0;
            int buttonWidth = Math.round(510f * scale);
            bounds[2] = new int[]{left, topTextY, contentWidth, Math.round(90f * scale)};
            bounds[3] = new int[]{left, roleY, contentWidth, Math.round(100f * scale)};
            bounds[4] = new int[]{left, versionY, contentWidth, Math.round(65f * scale)};
            bounds[5] = new int[]{left, top, cornerSize, cornerSize};
            bounds[6] = new int[]{left + contentWidth - cornerSize, top, cornerSize, cornerSize};
            bounds[7] = new int[]{left, listTop, contentWidth, listHeight};
            bounds[8] = new int[]{left, actionTop, cornerSize, bottomHeight};
            bounds[9] = new int[]{left + contentWidth - cornerSize, actionTop, cornerSize, bottomHeight};
            bounds[10] = new int[]{(width - buttonWidth) / 2, actionTop + actionsHeight, buttonWidth, Math.round(145f * scale)};
        }

        int cutoutInset = FlightUtils.toScaledPx(cornerSize);
        // In portrait the list row spans the full width, the bottom cards are narrowed by
        // cutoutInset on both sides within their corner-card columns, and bounds[10] runs between
        // the inner edges of the two corner cards.
        if (!landscape) {
            int buttonLeft = bounds[5][0] + cutoutInset;
            int buttonRight = bounds[6][0] + bounds[6][2] - cutoutInset;
            bounds[7][0] = 0;
            bounds[7][2] = width;
            bounds[8][0] = bounds[5][0] + cutoutInset;
            int innerWidth = cornerSize - cutoutInset * 2;
            bounds[8][2] = innerWidth;
            bounds[9][0] = bounds[6][0] + cutoutInset;
            bounds[9][2] = innerWidth;
            bounds[10][0] = buttonLeft;
            bounds[10][2] = buttonRight - buttonLeft;
        } else {
            // In landscape the bottom cards are pinned to the left and right edges of the list
            // column.
            bounds[8][0] = bounds[7][0];
            bounds[9][0] = bounds[7][0] + bounds[7][2] - bounds[9][2];
        }
        // bounds[11] sits 12 design units below bounds[10], with the same left edge and width.
        bounds[11] = new int[]{
                bounds[10][0],
                bounds[10][1] + bounds[10][3] + Math.round(12f * scale),
                bounds[10][2],
                Math.round(44f * scale)
        };
        int buttonY = bounds[8][1];
        int buttonWidth = bounds[9][0] + bounds[9][2] - bounds[8][0];
        // bounds[12] spans from the left bottom card's left edge to the right bottom card's right
        // edge, at bottom-card height.
        bounds[12] = new int[]{bounds[8][0], buttonY, buttonWidth, bottomHeight};

        return bounds;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[][] bounds = computeChildBounds();
        for (int index = 0; index < getChildCount(); index++) {
            // Padding is added here because the computed bounds exclude it.
            int childLeft = getPaddingLeft() + bounds[index][0];
            int childTop = getPaddingTop() + bounds[index][1];
            getChildAt(index).layout(childLeft, childTop, childLeft + bounds[index][2], childTop + bounds[index][3]);
        }
        if (getWidth() <= getHeight()
            && bounds[7][2] > 0) {
            // Each ratio is a corner card's center as a fraction across bounds[7]: with the list
            // spanning 1080, a left card at 44 and 470 wide gives 279 / 1080, about 0.258, and the
            // right card at 565 gives 800 / 1080, about 0.741.
            float leftFraction = (bounds[5][0] + (float) bounds[5][2] / 2f - bounds[7][0]) / bounds[7][2];
            float rightFraction = (bounds[6][0] + (float) bounds[6][2] / 2f - bounds[7][0]) / bounds[7][2];
            // The header is invalidated only when a ratio changes, so repeated layout passes do
            // not redraw it.
            if (activity.headerView.titleRatio != leftFraction || activity.headerView.bottomRatio != rightFraction) {
                activity.headerView.titleRatio = leftFraction;
                activity.headerView.bottomRatio = rightFraction;
                activity.headerView.invalidate();
            }
        } else if (activity.headerView.titleRatio != 0.25f || activity.headerView.bottomRatio != 0.75f) {
            activity.headerView.titleRatio = 0.25f;
            activity.headerView.bottomRatio = 0.75f;
            activity.headerView.invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int[][] bounds = computeChildBounds();
        for (int index = 0; index < getChildCount(); index++) {
            // Sizes are floored at 1 px, so a zero-sized rectangle still yields a valid exact
            // spec.
            getChildAt(index).measure(
                    MeasureSpec.makeMeasureSpec(Math.max(1, bounds[index][2]), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(1, bounds[index][3]), MeasureSpec.EXACTLY));
        }
    }
}
