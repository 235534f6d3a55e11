/*
 * Handles long presses in one of two modes fixed at construction. Mode 0 treats the owner as a
 * HoldHintDialog and shows a hint anchored to its hint button. Every other mode treats the owner
 * as a RoadEventCache. In that mode, when the owner reports isOwner and the MeterStore is not
 * closed, it opens a scrollable dialog of eight tariff fields filled from stored cent values.
 * Saving is left to the SaveLimitsClickListener that is attached to the positive button once the
 * dialog is shown.
 */
package com.example.taxipro;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;

public final class ActionLongClickListener implements View.OnLongClickListener {
    /**
     * Picks the branch in onLongClick: 0 shows the hint, and any other value opens the tariff
     * editor.
     */
    public final int mode;
    /**
     * Cast to HoldHintDialog or RoadEventCache according to mode, so the owner passed in must
     * match the mode or the long press throws ClassCastException.
     */
    public final Object owner;
    public final BaseActivity activity;

    public ActionLongClickListener(Object owner, BaseActivity activity, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0: {
                HoldHintDialog holdHintDialog = (HoldHintDialog) this.owner;
                // The activity must also be a menu instance in this mode, because it is cast
                // before the hint is shown.
                ActivityCleanup.showHint(
                        (menu) this.activity,
                        holdHintDialog.hintButton,
                        "ПРИЯТЕЛИ"
                );
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }

            default: {
                RoadEventCache roadCache = (RoadEventCache) this.owner;
                // Non-owners get no dialog, but the press is still consumed by the return at the
                // end.
                if (roadCache.isOwner()) {
                    BaseActivity activity = this.activity;
                    MeterStore clientInfoProvider = MeterStore.getInstance(activity);

                    if (!clientInfoProvider.closed) {
                        StyledAlertDialogBuilder styledAlertDialogBuilder =
                                new StyledAlertDialogBuilder(activity, android.R.style.Theme_Material_Dialog_Alert);
                        Context context = styledAlertDialogBuilder.getContext();

                        ScrollView scrollView = new ScrollView(context);
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                        // 20dp is converted to pixels, e.g. 55 px at density 2.75. The same value
                        // pads the dialog, and half of it spaces each label.
                        int padding = Math.round(
                                activity.getResources().getDisplayMetrics().density * 20.0f
                        );
                        linearLayout.setPadding(padding, padding, padding, padding);
                        scrollView.addView(linearLayout);

                        // Parallel arrays indexed 0 to 7. The loop below needs TARIFF_KEYS and
                        // TARIFF_DEFAULTS to have at least eight entries.
                        EditText[] editTexts = new EditText[8];
                        int[] limits = new int[8];

                        // Stored prices are in cents
                        for (int i = 0; i < 8; i++) {
                            String key = MeterStore.TARIFF_KEYS[i];
                            int defaultCents = MeterStore.TARIFF_DEFAULTS[i];
                            // Values are read in TARIFF_KEYS order, so the labels below must stay
                            // in the same order as those keys and defaults.
                            limits[i] = clientInfoProvider.prefs.getInt(key, defaultCents);
                        }

                        // Same order as the stored keys: three day values, three night values,
                        // then the day and night out-of-town per-km prices.
                        String[] labels = {
                                "Дневна · начална такса (€)",
                                "Дневна · цена за 1 км (€)",
                                "Дневна · 1 мин престой (€)",

                                "Нощна · начална такса (€)",
                                "Нощна · цена за 1 км (€)",
                                "Нощна · 1 мин престой (€)",

                                "Дневна · извънградски 1 км (€)",
                                "Нощна · извънградски 1 км (€)"
                        };

                        TextView title = new TextView(context);
                        title.setText(
                                "Дневна 06:00–22:00 · Нощна 22:00–06:00\n" +
                                        "Тарифата се избира при старта на курса."
                        );
                        linearLayout.addView(title);

                        for (int i = 0; i < 8; i++) {
                            TextView label = new TextView(context);
                            label.setText(labels[i]);
                            label.setPadding(0, padding / 2, 0, 0);
                            linearLayout.addView(label);

                            editTexts[i] = new EditText(context);
                            editTexts[i].setSingleLine(true);
                            // 8194 is the number input class with the decimal flag, so a
                            // fractional euro amount such as 1.20 can be typed.
                            editTexts[i].setInputType(8194);

                            // valueOf(cents, 2) moves the decimal point two places, so 250 shows
                            // as 2.50 and 5 as 0.05. toPlainString never uses exponent notation.
                            editTexts[i].setText(
                                    BigDecimal.valueOf(limits[i], 2).toPlainString()
                            );

                            editTexts[i].setContentDescription(labels[i]);
                            linearLayout.addView(editTexts[i]);
                        }

                        AlertDialog dialog =
                                styledAlertDialogBuilder
                                        .setTitle("НАСТРОЙКИ ТАРИФИ")
                                        .setView(scrollView)
                                        .setPositiveButton("ЗАПАМЕТИ", null)
                                        .setNegativeButton("НАЗАД", null)
                                        .create();

                        dialog.show();
                        // getButton(-1) returns the positive button, which exists only after
                        // show(), so the order of these two calls matters.
                        dialog.getButton(-1).setOnClickListener(
                                new SaveLimitsClickListener(editTexts, clientInfoProvider, dialog, activity)
                        );
                    }
                }

                return true;
            }
        }
    }
}
