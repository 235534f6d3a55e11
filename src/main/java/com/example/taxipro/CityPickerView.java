/*
 * Builds and sizes one of two screens, picked by which constructor ran. In the airport picker, the
 * grid's slot rectangle decides where the scrolling banner list sits. In a settings row, every
 * size scales with the owning SignOptionsLayout. In picker mode onMeasure must run before
 * onLayout, because onMeasure is what stores the slot Rect in layoutRect; in row mode the
 * constructor sets layoutRect once. Each banner click reports that city's index in CITY_NAMES
 * through PositionClickListener.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ViewGroup with two layouts chosen by kind. One is the airport picker page: a slot grid plus a
 * scrolling list of city banners. The other is a single SignOptionsLayout row: a label plus a scaled
 * control at the right edge. mainView and sidebarView hold different child types in each mode.
 */
public final class CityPickerView extends ViewGroup {

    /**
     * The array order is the index passed to the selection listener, so reordering changes what
     * each index selects.
     */
    public static final String[] CITY_NAMES =
            {"БУРГАС", "ВАРНА", "СОФИЯ", "ОСЛО"};

    // Layout modes: the airport picker page, or a single choice row
    private static final int CITY_PICKER = 0;
    /**
     * Any kind other than CITY_PICKER takes the default, row branch in measure and layout.
     */
    private static final int ITEM = 1;

    /**
     * Fixed by whichever constructor ran.
     */
    public final int kind;

    // Slot bounds (picker mode) or the owning SignOptionsLayout (item mode)
    public Object layoutRect;

    /**
     * SlotGridLayout in picker mode; the label TextView in row mode.
     */
    public final View mainView;
    /**
     * A ScrollView holding the title, usage line and banners in picker mode; a ColorDotView in row
     * mode.
     */
    public final View sidebarView;

    public CityPickerView(SearchBaseActivity c,
                          ActionClickListener2 close,
                          ActionClickListener2 back,
                          ActionListener sel) {
        super(c);
        kind = CITY_PICKER;
        setBackgroundColor(Color.BLACK);

        mainView = new SlotGridLayout(c);
        // Eight buttons fill the grid, but only the first two get an image, a description and a
        // listener. The other six are blank black placeholders.
        for (int i = 0; i < 8; i++) {
            PlainImageButton b = new PlainImageButton(c);
            b.setPadding(0, 0, 0, 0);
            b.setBackgroundColor(Color.BLACK);
            b.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (i == 0) {
                b.setImageResource(R.drawable.ic_btn_2508);
                b.setContentDescription("НАЗАД");
                b.setOnClickListener(close);
            } else if (i == 1) {
                b.setImageResource(R.drawable.ic_btn_shop);
                b.setContentDescription("ВАЖЕН ПОЛЕТ");
                b.setOnClickListener(back);
            }
            ((SlotGridLayout) mainView).addView(b);
        }
        ((SlotGridLayout) mainView).setMode(2);
        addView((SlotGridLayout) mainView);

        sidebarView = new ScrollView(c);
        LinearLayout col = new LinearLayout(c);
        col.setOrientation(LinearLayout.VERTICAL);
        ((ScrollView) sidebarView).addView(col);
        addView(sidebarView);

        TextView title =
                new TextView(c);
        title.setText("ИЗБЕРЕТЕ ЛЕТИЩЕ");
        title.setTextColor(Color.WHITE);
        title.setTextSize(23f);
        title.setTypeface(FlightUtils.getTypeface(title.getContext()));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dpToPx(6), 0, dpToPx(16));
        col.addView(title);

        TextView usage =
                new TextView(c);
        usage.setText(FormUtils.describeAirlabsUsage(c));
        usage.setTextColor(0xFF999999);
        usage.setTextSize(12f);
        usage.setGravity(Gravity.CENTER);
        usage.setPadding(0, 0, 0, dpToPx(12));
        col.addView(usage);

        Bitmap band =
                BitmapFactory.decodeResource(
                        c.getResources(), R.drawable.city_band_bg);
        // The opaque bounds of the band bitmap are computed once and shared by every banner.
        Rect bandBounds = BannerView.findOpaqueBounds(band);
        // The font is loaded from assets once for all banners. createFromAsset throws if the asset
        // is missing.
        Typeface cf =
                Typeface.createFromAsset(
                        c.getAssets(), "airport_font.ttf");
        for (int i = 0; i < CITY_NAMES.length; i++) {
            BannerView banner =
                    new BannerView(c, CITY_NAMES[i], band, bandBounds, cf);
            // Each listener is built with its own index i, which it passes to sel.
            banner.setOnClickListener(
                    new PositionClickListener(sel, i));
            LinearLayout.LayoutParams rp =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            rp.bottomMargin = dpToPx(12);
            col.addView(banner, rp);
        }
    }

    /**
     * Rounds to the nearest pixel; 12 dp at density 2.75 gives 33 px.
     */
    public int dpToPx(int dp) {
        return Math.round(
                dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t,
                               int r, int b) {
        switch (kind) {
            case CITY_PICKER: {
                int w = getWidth();
                int h = getHeight();
                ((SlotGridLayout) mainView).layout(0, 0, w, h);

                // The cast depends on onMeasure having stored the slot Rect. The 12 dp left and 4
                // dp top insets are half of the 24 dp and 8 dp taken from the list's measured
                // size, which centres the list in the slot.
                Rect s = (Rect) layoutRect;
                int left = s.left + dpToPx(12);
                int top = s.top + dpToPx(4);
                View side = sidebarView;
                side.layout(left, top,
                        left + side.getMeasuredWidth(),
                        top + side.getMeasuredHeight());
                return;
            }
            default: {
                SignOptionsLayout p = (SignOptionsLayout) layoutRect;
                // The label starts 40 scaled px from the left and takes the full height. The dot
                // control is pinned flush to the right edge.
                int pad = Math.round(40f * p.scale);
                mainView.layout(pad, 0,
                        pad + mainView.getMeasuredWidth(),
                        getHeight());
                int plusLeft = getWidth() - sidebarView.getMeasuredWidth();
                sidebarView.layout(plusLeft, 0,
                        plusLeft + sidebarView.getMeasuredWidth(),
                        getHeight());
                return;
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec,
                                int heightMeasureSpec) {
        switch (kind) {
            case CITY_PICKER: {
                // The given sizes are used as they are, whatever the spec mode.
                setMeasuredDimension(
                        MeasureSpec.getSize(widthMeasureSpec),
                        MeasureSpec.getSize(heightMeasureSpec));

                SlotGridLayout grid = (SlotGridLayout) mainView;
                grid.measure(widthMeasureSpec, heightMeasureSpec);
                // Slot bounds exist only after the grid is measured, so this order is required.
                // The Rect is kept for onLayout.
                Rect s = grid.computeSlotBounds();
                // The list's width and height are at least 1 px. A 300 px wide slot at density 2
                // gives 300 - 48 = 252 px.
                layoutRect = s;

                ((ScrollView) sidebarView).measure(
                        MeasureSpec.makeMeasureSpec(
                                Math.max(1, s.width() - dpToPx(24)),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                Math.max(1, ((Rect) layoutRect).height() - dpToPx(8)),
                                MeasureSpec.EXACTLY));
                return;
            }
            default: {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(w, h);

                SignOptionsLayout p = (SignOptionsLayout) layoutRect;
                // Every row size comes from a base value times scale. At scale 0.5: pad 20,
                // control width 100, text 26 px. For w = 540, the label gets 540 - 100 - 40 = 400
                // px, and never less than 1.
                int pad = Math.round(40f * p.scale);
                int plusW = Math.max(1, Math.round(p.scale * 200f));

                TextView tv = (TextView) mainView;
                // Pixel units make the text follow scale and not the user's font-size setting.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Math.max(1f, 52f * p.scale));
                tv.measure(
                        MeasureSpec.makeMeasureSpec(
                                Math.max(1, w - plusW - pad * 2),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

                int plusSize = plusW;
                sidebarView.measure(
                        MeasureSpec.makeMeasureSpec(
                                plusSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                h, MeasureSpec.EXACTLY));
                return;
            }
        }
    }

    /**
     * Row constructor. It stores the owning SignOptionsLayout in layoutRect, and its scale drives
     * measure and layout.
     */
    public CityPickerView(final SignOptionsLayout p,
                          DeviceSettingsActivity c,
                          String lbl, final int item) {
        super(c);
        kind = ITEM;
        // In this mode layoutRect holds the SignOptionsLayout whose scale measure and layout read.
        layoutRect = p;
        setFocusable(true);
        // The row is the focusable, described unit. Both children are hidden from accessibility so
        // the label is not announced twice.
        setContentDescription(lbl);

        this.mainView = p.text(c, lbl);
        ((TextView) this.mainView).setGravity(Gravity.CENTER_VERTICAL);
        this.mainView.setImportantForAccessibility(
                IMPORTANT_FOR_ACCESSIBILITY_NO);

        this.sidebarView = new ColorDotView(p, c, item);
        this.sidebarView.setImportantForAccessibility(
                IMPORTANT_FOR_ACCESSIBILITY_NO);

        addView(this.mainView);
        addView(this.sidebarView);
    }
}
