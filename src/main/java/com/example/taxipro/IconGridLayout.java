/*
 * Lays out its children as equal squares in a row or a column, whichever follows the longer side
 * of the padded area, and centres them as a group. onMeasure derives one square size from both
 * sides, measures every child to it exactly and takes the whole offered size for itself. onLayout
 * reads that size back from the first child, so it relies on measure having run first. It then
 * centres a group sized for two squares and a gap.
 */
package com.example.taxipro;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class IconGridLayout extends FrameLayout
    {
        public IconGridLayout(Context context)
        {
            super(context);
        }

        @Override
        public final void onMeasure(
                int widthMeasureSpec,
                int heightMeasureSpec)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int available =
                    width
                            - getPaddingLeft()
                            - getPaddingRight();

            int availableHeight =
                    height
                            - getPaddingTop()
                            - getPaddingBottom();

            boolean horizontal =
                    available > availableHeight;

            // span is the shorter padded side; the square may take 72% of it before the 10%
            // enlargement below.
            int span =
                    horizontal
                            ? availableHeight
                            : available;

            float fromGap =
                    span * 0.72f;

            // Two children plus a gap must fit along the longer side.
            int fromFit = horizontal ? available : availableHeight;
            // Example: 1000 by 400 with no padding is horizontal, fromGap is 288 and 1000 / 2.55
            // is about 392, so the size is round(288 * 1.10) = 317. The lower bound of 1 holds
            // when padding leaves no space or negative space.
            int targetSize = Math.max(
                    1,
                    Math.round(Math.min(fromGap, fromFit / 2.55f) * 1.10f));

            for (int i = 0; i < getChildCount(); i++)
            {
                getChildAt(i).measure(
                        MeasureSpec.makeMeasureSpec(
                                targetSize,
                                MeasureSpec.EXACTLY
                        ),
                        MeasureSpec.makeMeasureSpec(
                                targetSize,
                                MeasureSpec.EXACTLY
                        )
                );
            }

            setMeasuredDimension(
                    width,
                    height
            );
        }

        @Override
        public final void onLayout(
                boolean changed,
                int left,
                int top,
                int right,
                int bottom)
        {
            int width =
                    getWidth()
                            - getPaddingLeft()
                            - getPaddingRight();

            int height =
                    getHeight()
                            - getPaddingTop()
                            - getPaddingBottom();

            boolean horizontal =
                    width > height;

            // With no children there is no measured size to read, so layout stops here.
            if (getChildCount() == 0)
            {
                return;
            }

            int size =
                    getChildAt(0).getMeasuredWidth();

            // The gap is 17% of the square. With size 317 it is 54, so the group is 688 long, and
            // in a 1000 by 400 view the squares land at x 156 and 527 with y 41.
            int gap = Math.round(size * 0.17f);

            int groupLength = size * 2 + gap;

            for (int i = 0; i < getChildCount(); i++)
            {
                int childLeft;

                int childTop;
                // Only the axis along the longer side is offset by i; on the other axis each
                // square is simply centred.
                if (horizontal)
                {
                    childLeft =
                            getPaddingLeft()
                                    + (width - groupLength) / 2
                                    + i * (size + gap);
                    childTop =
                            getPaddingTop()
                                    + (height - size) / 2;
                }
                else
                {
                    childLeft =
                            getPaddingLeft()
                                    + (width - size) / 2;
                    childTop =
                            getPaddingTop()
                                    + (height - groupLength) / 2
                                    + i * (size + gap);
                }

                getChildAt(i).layout(
                        childLeft,
                        childTop,
                        childLeft + size,
                        childTop + size);
            }
        }
    }
