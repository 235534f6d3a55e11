/*
 * Full-screen black panel: two square buttons sit across the top, with back on the left and an
 * action on the right, and below them is a titled scrolling content area. onMeasure sizes the
 * buttons with KeyUtils.computeSize. It gives the panel the height left after the buttons, a
 * TaxiStandUtils gap and keyboardOffset. onLayout places the buttons, pushed down by that gap, and
 * puts the panel directly under them. updateKeyboardOffset records how much of the panel the soft
 * keyboard covers and relayouts when that changes. Content is appended with addSectionLabel and
 * addContentView.
 */
package com.example.taxipro;

import androidx.core.widget.TextViewCompat;
import androidx.core.view.ViewCompat;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;


public final class OverlayPanel extends ViewGroup {
    public final BaseActivity activity;
    public final ImageButton backButton;
    public final ImageButton actionButton;
    /**
     * Set to true in the only constructor. It gates the button size and the vertical gap in both
     * onMeasure and onLayout.
     */
    public final boolean fitButtons;
    public final LinearLayout panelLayout;
    public final ScrollView scrollView;
    public final LinearLayout topContent;
    public final LinearLayout contentContainer;
    /**
     * Both listeners are kept as fields so that the exact instances added on attach can be removed
     * on detach.
     */
    public final LayoutActionListener layoutListener;
    public final FocusRefreshListener focusListener;
    /**
     * Pixels of the panel hidden by the soft keyboard, subtracted from the panel height in
     * onMeasure. It is 0 when no keyboard is detected.
     */
    public int keyboardOffset;
    /**
     * Bottom inset read by updateKeyboardOffset. While it is 0 the visible-frame fallback is used.
     */
    public int lastBottomOffset;

    public OverlayPanel(
            BaseActivity baseActivity,
            String title,
            Runnable onBack,
            int actionIconRes,
            Runnable onAction,
            String actionContentDescription
    ) {
        super(baseActivity);
        this.fitButtons = true;
        this.layoutListener = new LayoutActionListener(this, 1);
        this.focusListener = new FocusRefreshListener(this);

        this.activity = baseActivity;
        setBackgroundColor(Color.BLACK);

        this.panelLayout = new LinearLayout(baseActivity);
        this.panelLayout.setOrientation(LinearLayout.VERTICAL);

        // The 23sp size set by createLabel is overridden to 18.4 below, and auto-sizing then
        // shrinks the single line between the two bounds computed next.
        TextView titleView = createLabel(23, -1, title);
        titleView.setSingleLine(true);
        titleView.setIncludeFontPadding(false);
        titleView.setPadding(dp(6), 0, dp(6), 0);
        titleView.setTextSize(18.4f);
        // Unit 2 converts sp to pixels. The lower auto-size bound is 8sp, but never less than 1px.
        int titlePaddingPx =
                Math.max(
                        1,
                        Math.round(
                                TypedValue.applyDimension(
                                        2,
                                        8.0f,
                                        getResources().getDisplayMetrics()
                                )
                        )
                );

        // The upper bound is 18.4sp, kept at least one pixel above the lower bound because uniform
        // auto-size rejects a maximum that is not greater than the minimum.
        int titleAutoSizeMaxPx =
                Math.max(
                        titlePaddingPx + 1,
                        Math.round(
                                TypedValue.applyDimension(
                                        2,
                                        18.4f,
                                        getResources().getDisplayMetrics()
                                )
                        )
                );
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                titleView,
                titlePaddingPx,
                titleAutoSizeMaxPx,
                1,
                0
        );
        this.panelLayout.addView(
                titleView,
                new LinearLayout.LayoutParams(-1, -2)
        );

        this.scrollView = new ScrollView(baseActivity);
        // fillViewport stretches short content to the scroll height. clipToPadding false lets
        // content scroll through the 4dp top and 16dp bottom padding instead of being cut at it.
        this.scrollView.setFillViewport(true);
        this.scrollView.setClipToPadding(false);
        this.scrollView.setPadding(0, dp(4), 0, dp(16));

        LinearLayout scrollContent = new LinearLayout(baseActivity);
        scrollContent.setOrientation(LinearLayout.VERTICAL);

        this.topContent = new LinearLayout(baseActivity);
        this.topContent.setOrientation(LinearLayout.VERTICAL);
        this.contentContainer = new LinearLayout(baseActivity);
        this.contentContainer.setOrientation(LinearLayout.VERTICAL);

        scrollContent.addView(
                this.topContent,
                new LinearLayout.LayoutParams(-1, -2)
        );
        scrollContent.addView(
                this.contentContainer,
                new LinearLayout.LayoutParams(-1, -2)
        );

        this.scrollView.addView(scrollContent);
        // Height 0 with weight 1 gives the scroll view all of panelLayout's height that the title
        // does not use.
        this.panelLayout.addView(
                this.scrollView,
                new LinearLayout.LayoutParams(
                        -1,
                        0,
                        1.0f
                )
        );

        addView(this.panelLayout);

        this.backButton = createButton(
                R.drawable.ic_back_custom,
                onBack,
                "Назад"
        );
        addView(this.backButton);

        this.actionButton = createButton(
                actionIconRes,
                onAction,
                actionContentDescription
        );
        addView(this.actionButton);

        // 16 is the adjust-resize soft input mode, so the window is resized rather than panned
        // when the keyboard opens.
        baseActivity.getWindow().setSoftInputMode(16);

        ViewCompat.setOnApplyWindowInsetsListener(
                this,
                new ActionListener(13, this)
        );
    }

    /**
     * Builds a borderless, unpadded image button that runs onClick through a
     * RunnableClickListener. The platform sync icon is swapped for the app's centered sync
     * drawable, and both sync drawables have their tint cleared so they keep their own colors.
     */
    public final ImageButton createButton(
            int iconRes,
            Runnable onClick,
            String contentDescription
    ) {
        ImageButton button = new ImageButton(getContext());

        boolean isSystemSyncIcon =
                iconRes == android.R.drawable.ic_popup_sync;

        button.setImageResource(
                isSystemSyncIcon
                        ? R.drawable.ic_sync_centered
                        : iconRes
        );
        if (isSystemSyncIcon || iconRes == R.drawable.ic_sync_centered) {
            button.setImageTintList(null);
        }

        button.setBackgroundColor(0);
        button.setPadding(0, 0, 0, 0);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setContentDescription(contentDescription);
        button.setOnClickListener(new RunnableClickListener(2, onClick));

        return button;
    }

    /**
     * Rounds dp to pixels using the display density, e.g. 16dp at density 2.625 gives 42.
     */
    public final int dp(int value) {
        return Math.round(
                value * getResources().getDisplayMetrics().density
        );
    }

    /**
     * Makes a centered label in the montserrat_bold.ttf asset font, with the size given in sp and
     * 6dp/5dp padding. The font is loaded from assets again on every call.
     */
    public final TextView createLabel(int textSizeSp, int textColor, String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize((float) textSizeSp);
        textView.setTextColor(textColor);
        textView.setTypeface(
                Typeface.createFromAsset(
                        getContext().getAssets(),
                        "montserrat_bold.ttf"
                )
        );
        textView.setGravity(17);
        textView.setPadding(
                dp(6),
                dp(5),
                dp(6),
                dp(5)
        );

        return textView;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listeners are added here and removed in onDetachedFromWindow as a matching pair.
        // requestApplyInsets then asks for insets to be dispatched again now that the view is in a
        // window.
        getViewTreeObserver()
                .addOnGlobalLayoutListener(this.layoutListener);
        getViewTreeObserver()
                .addOnGlobalFocusChangeListener(this.focusListener);

        ViewCompat.requestApplyInsets(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        getViewTreeObserver()
                .removeOnGlobalLayoutListener(this.layoutListener);
        getViewTreeObserver()
                .removeOnGlobalFocusChangeListener(this.focusListener);

        super.onDetachedFromWindow();
    }

    // Shrinks the panel by the part of it covered by the soft keyboard
    public final void updateKeyboardOffset() {
        // Returns early before attachment or before the first layout, when there is no usable
        // screen position or height.
        if (!isAttachedToWindow() || getHeight() == 0) {
            return;
        }

        int[] locationOnScreen = new int[2];
        getLocationOnScreen(locationOnScreen);

        // Screen y of the panel's inner bottom edge, e.g. top 0, height 2000 and no bottom padding
        // give 2000.
        int contentBottom =
                locationOnScreen[1]
                        + getHeight()
                        - getPaddingBottom();

        Rect visibleWindowFrame = new Rect();
        getWindowVisibleDisplayFrame(visibleWindowFrame);

        boolean android11OrNewer =
                Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.R;

        // Current window metrics exist only from API 30. Older versions use 0, which only the API
        // 30+ branch would read.
        int screenBottom =
                android11OrNewer
                        ? this.activity
                        .getWindowManager()
                        .getCurrentWindowMetrics()
                        .getBounds()
                        .bottom
                        : 0;

        int visibleBottom =
                visibleWindowFrame.bottom;

        int dismissibleBottomSystemInset =
                this.lastBottomOffset;

        int minimumKeyboardHeight =
                dp(100);

        int newKeyboardOffset;

        // With a known bottom inset on Android 11+, the keyboard top is the window bottom minus
        // that inset. For example, bottom 2400 and inset 900 put the top at 1500, so a content
        // bottom of 2000 gives an offset of 500.
        if (
                android11OrNewer
                        && dismissibleBottomSystemInset > 0
        ) {
            int restingKeyboardTop =
                    screenBottom
                            - dismissibleBottomSystemInset;

            newKeyboardOffset =
                    Math.max(
                            0,
                            contentBottom - restingKeyboardTop
                    );
        } else {
            // Otherwise the overlap with the visible frame is used only when it reaches 100dp. At
            // density 2, a 50px overlap becomes 0, while a 300px overlap is kept.
            int visibleWindowOffset =
                    Math.max(
                            0,
                            contentBottom - visibleBottom
                    );

            newKeyboardOffset =
                    visibleWindowOffset
                            >= minimumKeyboardHeight
                            ? visibleWindowOffset
                            : 0;
        }

        // An unchanged offset causes no new layout. A changed one triggers a layout, and
        // ActionRunnable 12 is posted to the scroll view to run after the current message.
        if (this.keyboardOffset != newKeyboardOffset) {
            this.keyboardOffset = newKeyboardOffset;
            requestLayout();
            this.scrollView.post(
                    new ActionRunnable(12, this)
            );
        }
    }

    @Override
    public final void onLayout(
            boolean changed,
            int l,
            int t,
            int r,
            int b
    ) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int contentWidth =
                (getMeasuredWidth()
                        - paddingLeft)
                        - getPaddingRight();

        ImageButton backButton = this.backButton;

        // The back button's measured width serves as the size of both buttons, since onMeasure
        // made both the same square.
        int buttonSize =
                backButton.getMeasuredWidth();

        int buttonTop = paddingTop;
        // The buttons move down by the same computeSpan gap that onMeasure removes from the panel
        // height, so the panel still ends inside the view.
        if (this.fitButtons) {
            buttonTop =
                    paddingTop
                            + TaxiStandUtils.computeSpan(
                            contentWidth,
                            (getMeasuredHeight()
                                    - getPaddingTop())
                                    - getPaddingBottom()
                    );
        }

        int buttonBottom =
                buttonTop + buttonSize;

        backButton.layout(
                paddingLeft,
                buttonTop,
                paddingLeft + buttonSize,
                buttonBottom
        );

        ImageButton actionButton = this.actionButton;
        // The action button is flush with the right content edge, at paddingLeft + contentWidth.
        actionButton.layout(
                (paddingLeft + contentWidth)
                        - buttonSize,
                buttonTop,
                paddingLeft + contentWidth,
                buttonBottom
        );

        LinearLayout panelLayout = this.panelLayout;
        // The panel starts at the buttons' bottom and keeps its measured height, which already
        // excludes keyboardOffset.
        int panelBottom =
                panelLayout.getMeasuredHeight()
                        + buttonBottom;

        panelLayout.layout(
                paddingLeft,
                buttonBottom,
                paddingLeft + contentWidth,
                panelBottom
        );

        // A changed size or position posts the same scroll adjustment that a keyboard change does.
        if (changed) {
            this.scrollView.post(
                    new ActionRunnable(12, this)
            );
        }
        return;
    }

    @Override
    public final void onMeasure(
            int widthMeasureSpec,
            int heightMeasureSpec
    ) {
        // Sizes are taken from the specs whatever their mode, so the panel claims everything the
        // parent offers.
        int width =
                View.MeasureSpec.getSize(
                        widthMeasureSpec
                );

        int height =
                View.MeasureSpec.getSize(
                        heightMeasureSpec
                );

        setMeasuredDimension(width, height);

        int availableWidth =
                width
                        - getPaddingLeft()
                        - getPaddingRight();
        // Clamped to 1 so that computeSize and computeSpan never get zero or negative sizes when
        // the padding exceeds the view size.
        availableWidth =
                Math.max(
                        1,
                        availableWidth
                );

        int availableHeight =
                height
                        - getPaddingTop()
                        - getPaddingBottom();
        availableHeight =
                Math.max(
                        1,
                        availableHeight
                );

        // The third argument tells computeSize whether the area is wider than it is tall.
        int componentSize =
                KeyUtils.computeSize(
                        availableWidth,
                        availableHeight,
                        availableWidth
                                > availableHeight
                );

        int buttonSize = 0;
        if (this.fitButtons) {
            buttonSize = componentSize;
        }

        // 1073741824 is the EXACTLY mode, which forces each button into a buttonSize square.
        this.backButton.measure(
                View.MeasureSpec.makeMeasureSpec(
                        buttonSize,
                        1073741824
                ),
                View.MeasureSpec.makeMeasureSpec(
                        buttonSize,
                        1073741824
                )
        );

        this.actionButton.measure(
                View.MeasureSpec.makeMeasureSpec(
                        buttonSize,
                        1073741824
                ),
                View.MeasureSpec.makeMeasureSpec(
                        buttonSize,
                        1073741824
                )
        );

        // The horizontal panel padding is derived from the same componentSize, so it scales
        // together with the buttons.
        int horizontalPadding =
                FlightUtils.toScaledPx(
                        componentSize
                );

        LinearLayout panelLayout = this.panelLayout;
        panelLayout.setPadding(
                horizontalPadding,
                0,
                horizontalPadding,
                0
        );

        // panelHeight is availableHeight minus the button size, the gap and keyboardOffset, with a
        // floor of 1. For example, 2000 − 150 − 60 − 500 = 1290.
        int panelHeight =
                availableHeight
                        - buttonSize;

        int bottomSpacing = 0;
        if (this.fitButtons) {
            bottomSpacing =
                    TaxiStandUtils.computeSpan(
                            availableWidth,
                            availableHeight
                    );
        }

        panelHeight =
                panelHeight
                        - bottomSpacing
                        - this.keyboardOffset;

        panelHeight =
                Math.max(
                        1,
                        panelHeight
                );

        panelLayout.measure(
                View.MeasureSpec.makeMeasureSpec(
                        availableWidth,
                        1073741824
                ),
                View.MeasureSpec.makeMeasureSpec(
                        panelHeight,
                        1073741824
                )
        );
    }

    /**
     * Appends a smaller 14sp label to contentContainer, below everything in topContent.
     */
    public final void addSectionLabel(String title) {
        addContentView(
                createLabel(
                        14,
                        -4473925,
                        title
                )
        );
    }

    /**
     * Children are stacked in call order at full width and wrapped height, inside the scroll view
     * under topContent.
     */
    public final void addContentView(TextView view) {
        this.contentContainer.addView(
                view,
                new LinearLayout.LayoutParams(
                        -1,
                        -2
                )
        );
    }
}
