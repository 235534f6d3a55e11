/*
 * A black PIN entry panel laid out by hand. It has a back button and an action button, a status
 * line at the bottom and, unless compact, a row of four PIN dots, a hint line and a 3×4 keypad
 * between them. The constructor builds and adds every child. onMeasure computes the gap, button
 * size, key size and keypad origin into fields, and onLayout places the children from those
 * fields, so layout depends on an earlier measure pass. Each key gets a PinPadKeyListener built
 * with this view, its index, the digit callback and the label array. In compact mode the two
 * buttons are stacked and centred vertically, and no keys or dots are shown.
 */
package com.example.taxipro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.function.Consumer;

public final class PinKeypadView extends ViewGroup {
    public final ImageButton backButton;
    public final ImageButton actionButton;
    public final TextView statusLabel;
    public final TextView pinDots;
    public final TextView hintLabel;
    /**
     * Index order matches the label array, so index 9 is the delete key and 11 the confirm key. In
     * compact mode the array is never filled and holds only nulls.
     */
    public final TextView[] keyViews = new TextView[12];
    public final boolean compact;
    /**
     * Entered digits; its length drives both the dot display and the spoken count in updateDots.
     */
    public final StringBuilder pinBuffer = new StringBuilder(4);
    /**
     * Pixel sizes and positions written by onMeasure and read by onLayout; they stay at zero until
     * the first measure pass.
     */
    public int gap;
    public int buttonSize;
    public int buttonTop;
    public int keySize;
    public int keypadLeft;
    public int keypadTop;
    public boolean dirty;

    public PinKeypadView(BaseActivity context, boolean isCompact, Runnable onBack, Runnable onAction, Consumer onDigitsEntered) {
        super(context);
        compact = isCompact;
        setBackgroundColor(Color.BLACK);
        backButton = createIconButton(R.drawable.ic_back_circle, onBack, "НАЗАД");
        // Compact mode gets the lock icon and the pause description; full mode gets the
        // fingerprint icon and the panic-stop description.
        actionButton = createIconButton(isCompact ? R.drawable.ic_lock_circle : R.drawable.ic_fingerprint_circle, onAction, isCompact ? "ПАУЗА" : "СПРИ ПАНИК");

        statusLabel = createTextView(14);
        statusLabel.setTextColor(0xFFFFBBBB);
        statusLabel.setMaxLines(3);
        addView(statusLabel);

        pinDots = createTextView(22);
        pinDots.setSaveEnabled(false);
        addView(pinDots);

        hintLabel = createTextView(14);
        hintLabel.setText("МОЛЯ ВЪВЕДЕТЕ ВАШИЯТ ПИН");
        hintLabel.setMaxLines(2);
        hintLabel.setVisibility(INVISIBLE);
        addView(hintLabel);

        if (!isCompact) {
            String[] labels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "✕", "0", "✓"};
            for (int i = 0; i < keyViews.length; i++) {
                TextView key;
                // The delete and confirm keys are StatusIndicatorView instances styled here by
                // hand, since createTextView builds plain TextViews; their text size is replaced
                // later in onMeasure like every key's.
                if (i == 9 || i == 11) {
                    key = new StatusIndicatorView(this, getContext(), i);
                    key.setTextColor(Color.WHITE);
                    key.setGravity(Gravity.CENTER);
                    key.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "montserrat_bold.ttf"));
                } else key = createTextView(32);
                key.setText(labels[i]);
                key.setContentDescription(i == 9 ? "Изтрий кода" : i == 11 ? "Потвърди кода" : labels[i]);
                key.setSaveEnabled(false);
                key.setFocusable(true);
                key.setClickable(true);
                // Keys start disabled and drawn with the inactive border.
                key.setEnabled(false);
                key.setBackground(createKeyBackground(false));
                key.setOnClickListener(new PinPadKeyListener(this, i, onDigitsEntered, labels));
                keyViews[i] = key;
                addView(key);
            }
            pinDots.setTextColor(0xFFE14A4A);
            updateDots();
        } else pinDots.setVisibility(GONE);
        ViewCompat.setOnApplyWindowInsetsListener(this, new ActionListener(11, this));
    }

    /**
     * Clamps to at least 1 pixel, so a zero or negative size from subtracting gaps on a small view
     * still gives a valid EXACTLY spec; e.g. a computed -14 becomes 1.
     */
    public static int exactSpec(int value) {
        return MeasureSpec.makeMeasureSpec(Math.max(1, value), MeasureSpec.EXACTLY);
    }

    public final ImageButton createIconButton(int res, Runnable click, String description) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(res);
        button.setContentDescription(description);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new RunnableClickListener(1, click));
        addView(button);
        return button;
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, dp(8) is 22.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Black rounded square with a 3dp border whose colour tells the active and inactive key states
     * apart.
     */
    public final GradientDrawable createKeyBackground(boolean active) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.BLACK);
        drawable.setCornerRadius(dp(12));
        drawable.setStroke(dp(3), active ? 0xFF086B2A : 0xFFB01C24);
        return drawable;
    }

    /**
     * Unchanged text is skipped to avoid needless layout passes. A change needs a new layout
     * because onMeasure gives the status label zero height in compact mode while its text is
     * empty.
     */
    public final void setStatusText(String text) {
        if (!text.contentEquals(statusLabel.getText())) {
            statusLabel.setText(text);
            requestLayout();
        }
    }

    public final TextView createTextView(int size) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "montserrat_bold.ttf"));
        return view;
    }

    /**
     * Always four symbols, one filled per buffered digit: with two digits the text is "● ● ○ ○",
     * with the trailing space removed by trim.
     */
    public final void updateDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) text.append(i < pinBuffer.length() ? "● " : "○ ");
        String result = text.toString().trim();
        pinDots.setText(result);
        pinDots.setContentDescription("Въведени " + pinBuffer.length() + " от 4 цифри");
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        int contentW = Math.max(1, width - getPaddingLeft() - getPaddingRight());
        int contentH = Math.max(1, height - getPaddingTop() - getPaddingBottom());
        gap = dp(8);
        // The status band is capped at 66dp or a fifth of the content height, and drops to 0 only
        // in compact mode with empty text; e.g. 800px content at density 2 gives min(132, 160) =
        // 132.
        int statusHeight = compact && statusLabel.getText().length() == 0 ? 0 : Math.min(dp(66), contentH / 5);
        statusLabel.measure(exactSpec(contentW - dp(16)), exactSpec(statusHeight));
        if (compact) {
            int available = contentH - statusHeight;
            // Each button takes 90% of the smaller of the width and 45% of the remaining height,
            // leaving room for two buttons and a gap; e.g. 400px width and 668px left give
            // min(400, 300.6) × 0.9 ≈ 271.
            buttonSize = Math.max(1, Math.round(Math.min(contentW, available * .45f) * .90f));
            // Centres the two buttons plus the gap between them in the height above the status
            // band.
            buttonTop = getPaddingTop() + Math.max(0, (available - buttonSize * 2 - gap) / 2);
        } else {
            // Height left for the buttons and keys after the status band, 48dp and seven gaps, of
            // which the buttons may take 30%; e.g. 800px content, status 132 and density 2 leave
            // 800 - 132 - 96 - 112 = 460, so buttons are at most 138px.
            int keyAvailable = contentH - statusHeight - dp(48) - gap * 7;
            buttonSize = Math.max(1, Math.min((contentW - gap * 3) / 2, keyAvailable * 3 / 10));
            buttonTop = getPaddingTop() + gap;
            pinDots.measure(exactSpec(contentW), exactSpec(dp(32)));
            int pinBottom = getPaddingTop() + contentH - statusHeight - gap;
            // Над клавиатурата се пазят два реда по 32dp за точките и подсказката.
            int dotsBottom = buttonTop + buttonSize + dp(32) + dp(32);
            int spaceBelowDots = pinBottom - (dotsBottom + gap);
            // Key side is limited by three columns with four gaps across and four rows with three
            // gaps down; continuing with 400px width, (400 - 64) / 3 = 112 and (418 - 48) / 4 =
            // 92, so keys are 92px.
            keySize = Math.max(1, Math.min((contentW - gap * 4) / 3, (spaceBelowDots - gap * 3) / 4));
            // The keypad is anchored at the bottom, one gap above the status band, and grows
            // upward: 652 - 368 - 48 puts its top 236px below the padding.
            keypadTop = pinBottom - keySize * 4 - gap * 3;
            // Centres the three-column grid horizontally; 400 - 276 - 32 = 92 leaves 46px on each
            // side.
            keypadLeft = getPaddingLeft() + (contentW - keySize * 3 - gap * 2) / 2;
            int hintTop = buttonTop + buttonSize + gap;
            int hintBottom = keypadTop - gap - dp(32);
            // Hint height is the space between the buttons and the dots band, capped at 48dp and
            // never below 1px.
            hintLabel.measure(exactSpec(contentW - dp(16)), exactSpec(Math.min(dp(48), Math.max(1, hintBottom - hintTop))));
            for (TextView view : keyViews) {
                // Label size follows the key, 62% of its side in pixels, and font padding is
                // turned off so extra padding does not push the glyph off centre.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, keySize * .62f);
                view.setIncludeFontPadding(false);
                view.measure(exactSpec(keySize), exactSpec(keySize));
            }
        }
        backButton.measure(exactSpec(buttonSize), exactSpec(buttonSize));
        actionButton.measure(exactSpec(buttonSize), exactSpec(buttonSize));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions children only from the fields set in onMeasure; the position arguments are not
        // used.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerX = getPaddingLeft() + width / 2;
        View leftButton = backButton;
        View rightButton = actionButton;
        if (compact) {
            int startY = buttonTop;
            // Compact: both buttons share the horizontal centre line, with the action button one
            // gap below the back button.
            leftButton.layout(centerX - buttonSize / 2, startY, centerX - buttonSize / 2 + buttonSize, startY + buttonSize);
            rightButton.layout(centerX - buttonSize / 2, startY + buttonSize + gap, centerX - buttonSize / 2 + buttonSize, startY + buttonSize * 2 + gap);
        } else {
            int y = buttonTop;
            // Full mode: the two buttons sit side by side, half a gap either side of the centre
            // line.
            leftButton.layout(centerX - buttonSize - gap / 2, y, centerX - buttonSize - gap / 2 + buttonSize, y + buttonSize);
            rightButton.layout(centerX + gap / 2, y, centerX + gap / 2 + buttonSize, y + buttonSize);
            // The dots band is 32dp tall and ends one gap above the keypad; the hint label is
            // stacked directly above it, with its bottom at the band's top.
            pinDots.layout(getPaddingLeft(), keypadTop - gap - dp(32), getPaddingLeft() + width, keypadTop - gap);
            int topPosition = keypadTop - gap - dp(32);
            hintLabel.layout(getPaddingLeft() + dp(8), topPosition - hintLabel.getMeasuredHeight(), getPaddingLeft() + width - dp(8), topPosition);
            for (int i = 0; i < keyViews.length; i++) {
                // Key i goes to column i % 3 and row i / 3; e.g. key 10 ("0") lands in column 1 of
                // row 3.
                int leftPosition = keypadLeft + (i % 3) * (keySize + gap);
                int topPos = keypadTop + (i / 3) * (keySize + gap);
                keyViews[i].layout(leftPosition, topPos, leftPosition + keySize, topPos + keySize);
            }
        }
        int statusHeightNow = statusLabel.getMeasuredHeight();
        // In both modes the status label sits one gap above the bottom padding, inset 8dp on each
        // side, at the height it got in onMeasure.
        int statusBottom = getHeight() - getPaddingBottom() - gap;
        statusLabel.layout(getPaddingLeft() + dp(8), statusBottom - statusHeightNow, getPaddingLeft() + width - dp(8), statusBottom);
    }
}
