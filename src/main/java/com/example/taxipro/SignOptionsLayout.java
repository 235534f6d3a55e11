/*
 * Lays out a settings panel with five size buttons, a radar-zone sign toggle, four color swatches
 * and a footer, placed in a fixed 945 by 1520 design space that is scaled to the view's size.
 * onMeasure derives the scale and sizes each child. onLayout places the children at scaled design
 * coordinates. refreshViews repaints selection borders, swatch colors and the toggle label from
 * selectedSize, selectedColor and speedSignEnabled. Click listeners are built with this layout and
 * each child's index.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.taxipro.DimensionUtils;

public final class SignOptionsLayout extends ViewGroup {
    public static final int FIRST_INDEX = 0;
    /**
     * All offsets and sizes below are given in this design space; scale maps them to real pixels.
     */
    private static final int DESIGN_WIDTH = 945, DESIGN_HEIGHT = 1520;
    public final Typeface typeface;
    public final CityPickerView[] sizeButtons = new CityPickerView[5];
    public final FrameLayout[] colorFrames = new FrameLayout[4];
    public final View[] colorDots = new View[4];
    public final TextView signToggle;
    public final TextView footerText;
    public int selectedSize, selectedColor;
    public boolean speedSignEnabled;
    public float scale = 1f;
    /**
     * Last measured size; the initial -1 makes the first onMeasure call refreshViews.
     */
    public int lastWidth = -1, lastHeight = -1;

    public SignOptionsLayout(DeviceSettingsActivity context, int save, int size, boolean english) {
        super(context);
        // Out-of-range arguments fall back to defaults: save outside 0–4 gives size 1, and size
        // outside 0–3 gives color 2; for example, save 7 yields selectedSize 1.
        selectedSize = save >= 0 && save <= 4 ? save : 1;
        selectedColor = size >= 0 && size < 4 ? size : 2;
        typeface = Typeface.createFromAsset(context.getAssets(), "montserrat_semibold.ttf");
        // Five labels, one per sizeButtons entry, picked by the english flag; each button's index
        // equals its size value.
        String[] labels = english ? new String[]{"LARGE", "MEDIUM", "SMALL", "DOT", "NO BUTTON"} : new String[]{"\u0413\u041e\u041b\u042f\u041c", "\u0421\u0420\u0415\u0414\u0415\u041d", "\u041c\u0410\u041b\u042a\u041a", "\u0422\u041e\u0427\u041a\u0410", "\u0411\u0415\u0417 \u0411\u0423\u0422\u041e\u041d"};
        for (int i = 0; i < sizeButtons.length; i++) {
            sizeButtons[i] = new CityPickerView(this, context, labels[i], i);
            // The third argument is 0 for size buttons and 1 for the color swatches below.
            sizeButtons[i].setOnClickListener(new ChoiceClickListener(this, i, 0));
            addView(sizeButtons[i]);
        }
        String[] colorIds = {"BLUE", "RED", "YELLOW", "GREEN"};
        for (int i = 0; i < colorFrames.length; i++) {
            colorFrames[i] = new FrameLayout(context);
            // Uses the English color id or the matching AppHelpers.statusLabels entry, so that
            // array needs at least four entries.
            colorFrames[i].setContentDescription(english ? colorIds[i] : AppHelpers.statusLabels[i]);
            colorFrames[i].setOnClickListener(new ChoiceClickListener(this, i, 1));
            colorDots[i] = new View(context);
            // The dot is hidden from accessibility because its frame already carries the
            // description.
            colorDots[i].setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            colorFrames[i].addView(colorDots[i]);
            addView(colorFrames[i]);
        }
        // Shared flag for showing the sign in radar zones.
        speedSignEnabled = context.getSharedPreferences("floating", Context.MODE_PRIVATE)
                .getBoolean("speed_sign", true);
        // Starts empty; refreshViews fills in the localized label and the state mark.
        signToggle = text(context, "");
        signToggle.setGravity(Gravity.CENTER);
        signToggle.setFocusable(true);
        signToggle.setOnClickListener(new ClickAction2(4, this));
        addView(signToggle);

        footerText = text(context, english ? "SAVED + FIXED RADAR ZONES" : "\u041d\u0410\u0428\u0418 \u0417\u041e\u041d\u0418 + \u0421\u0422\u0410\u0426. \u0420\u0410\u0414\u0410\u0420\u0418");
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(0xff888888);
        footerText.setOnClickListener(new SignalNoticeClickListener(context, english));
        addView(footerText);
        // Runs once here, so the children have backgrounds before the first measure; scale is
        // still 1 at this point.
        refreshViews();
    }

    /**
     * Corner radius and stroke follow the current scale, so refreshViews rebuilds the backgrounds
     * after a scale change; active draws a green stroke and inactive a grey one.
     */
    public final GradientDrawable makeBackground(boolean active) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xff181a1c);
        drawable.setCornerRadius(32 * scale);
        drawable.setStroke(DimensionUtils.toPixels(5, scale, 1),
                active ? 0xff32bf82 : 0xff666060);
        return drawable;
    }

    /**
     * Shared text style for the toggle and the footer; it needs typeface set, which the
     * constructor does before calling it.
     */
    public final TextView text(DeviceSettingsActivity context, String value) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTypeface(typeface);
        view.setIncludeFontPadding(false);
        view.setSingleLine(true);
        return view;
    }

    /** Applies the current selection and scale to all child views. */
    public final void refreshViews() {
        // Each size button's sidebarView is cast to ColorDotView, so CityPickerView must provide
        // one; its child, when present, gets the selected color.
        for (int i = 0; i < sizeButtons.length; i++) {
            sizeButtons[i].setSelected(selectedSize == i);
            sizeButtons[i].setBackground(makeBackground(selectedSize == i));
            ColorDotView dot = (ColorDotView) sizeButtons[i].sidebarView;
            ColorPicker choice = dot.child;
            if (choice != null) {
                choice.setColorChoice(selectedColor);
            }
            dot.invalidate();
            ((ColorDotView) sizeButtons[i].sidebarView).invalidate();
        }
        // The language is read from LocaleHelper at refresh time, not from the constructor's
        // english flag; a check mark or a cross shows the state.
        String toggleLabel = (LocaleHelper.isEnglish(getContext()) ? "RADAR ZONE SIGN"
                : "\u0417\u041d\u0410\u041a \u0412 \u0420\u0410\u0414\u0410\u0420\u041d\u0410 \u0417\u041e\u041d\u0410")
                + (speedSignEnabled ? "  \u2713" : "  \u2715");
        signToggle.setText(toggleLabel);
        signToggle.setSelected(speedSignEnabled);
        signToggle.setBackground(makeBackground(speedSignEnabled));
        // The text color also shows the state.
        signToggle.setTextColor(speedSignEnabled ? 0xff32bf82 : 0xffffffff);
        // Mirrors the visible text, so screen readers also hear the state mark.
        signToggle.setContentDescription(signToggle.getText());
        for (int i = 0; i < colorFrames.length; i++) {
            colorFrames[i].setSelected(selectedColor == i);
            colorFrames[i].setBackground(makeBackground(selectedColor == i));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(AppHelpers.statusColors[i]);
            drawable.setCornerRadius(18 * scale);
            colorDots[i].setBackground(drawable);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every row uses the first button's measured width and is centered horizontally.
        int buttonWidth = sizeButtons[0].getMeasuredWidth();
        int x = (getWidth() - buttonWidth) / 2;
        for (int i = 0; i < 5; i++) {
            // Rows are 202 design units apart, starting at 40; with scale 0.5, row 2 lands at
            // round(444 * 0.5) = 222 px.
            int y = Math.round((40 + i * 202) * scale);
            sizeButtons[i].layout(x, y, x + buttonWidth, y + sizeButtons[i].getMeasuredHeight());
        }
        int signToggleY = Math.round(1060 * scale);
        signToggle.layout(x, signToggleY, x + buttonWidth, signToggleY + signToggle.getMeasuredHeight());
        int swatchY = Math.round(1190 * scale);
        int swatchSize = colorFrames[0].getMeasuredWidth();
        // Spreads four swatches across the button width; a negative leftover clamps the gap to 0.
        // Example: button 800 and swatch 196 give gap (800 - 784) / 3 = 5.
        int gap = Math.max(0, (buttonWidth - swatchSize * 4) / 3);
        int swatchX = (getWidth() - swatchSize * 4 - gap * 3) / 2;
        for (int i = 0; i < 4; i++) {
            int swatchLeft = swatchX + i * (swatchSize + gap);
            colorFrames[i].layout(swatchLeft, swatchY, swatchLeft + swatchSize, swatchY + swatchSize);
        }
        int bottomY = Math.round(1410 * scale);
        // The footer spans the full view width at design y 1410.
        footerText.layout(0, bottomY, getWidth(), bottomY + footerText.getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        // Scale by the smaller axis ratio so every child fits.
        scale = Math.max(0f, Math.min(width / (float) DESIGN_WIDTH, height / (float) DESIGN_HEIGHT));
        // Backgrounds depend on scale, so refreshViews runs only when the size changes, not on
        // every measure pass.
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;
            refreshViews();
        }
        // Full width minus the margin on each side, never below 1 px.
        int buttonWidth = Math.max(1, width - ViewMetrics.horizontalMargin(this) * 2);
        int buttonHeight = DimensionUtils.toPixels(180, scale, 1);
        for (CityPickerView button : sizeButtons) {
            button.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        }
        // Four swatches share 785 design units; at scale 1 each is round(196.25) = 196 px.
        int swatchSize = Math.max(1, Math.round((785 * scale) / 4f));
        for (int i = 0; i < 4; i++) {
            int padding = DimensionUtils.toPixels(18, scale, 1);
            colorFrames[i].setPadding(padding, padding, padding, padding);
            colorFrames[i].measure(MeasureSpec.makeMeasureSpec(swatchSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(swatchSize, MeasureSpec.EXACTLY));
        }
        // Text sizes are raw pixels scaled from design sizes, with a floor of 1 px so very small
        // layouts still measure.
        signToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1f, 34 * scale));
        signToggle.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(1, Math.round(100 * scale)), MeasureSpec.EXACTLY));
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1f, 24 * scale));
        footerText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(1, Math.round(48 * scale)), MeasureSpec.EXACTLY));
    }

}
