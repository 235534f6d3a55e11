/*
 * Builds list rows for five screens from one ArrayAdapter, with the constructor used setting mode
 * and storing the owning screen or task in host. getView switches on mode and casts host back to
 * the type that constructor took, so the constructor and the matching branch must stay paired.
 * Modes 0, 2 and 3 restyle the rows the superclass inflates. Mode 1 builds rounded place cards
 * from scratch. Mode 4 makes spinner items for UserSettingsActivity, and it is the only mode with
 * custom drop-down rows.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public final class ChoiceListAdapter extends ArrayAdapter {
    /**
     * Set to 0 to 4 by the constructors; getView treats any value other than 0 to 3 as mode 4,
     * which works only when host is a UserSettingsActivity.
     */
    public final int mode;
    public final Object host;

    /**
     * Mode 0 inflates favorite_stand_item, and getView casts the superclass row to
     * CheckedTextView, so that layout's root must be one; host must be a task whose activity is a
     * FavoriteStandsActivity.
     */
    public ChoiceListAdapter(LoadTasks.LoadTask task, Context context, ArrayList list) {
        super(context, R.layout.favorite_stand_item, list);
        this.mode = 0;
        this.host = task;
    }

    /**
     * Mode 4: spinner entries for the settings screen, drawn by createItemView for both the
     * collapsed and the drop-down view.
     */
    public ChoiceListAdapter(UserSettingsActivity ctx, String[] items) {
        super(ctx, android.R.layout.simple_spinner_item, items);
        this.mode = 4;
        this.host = ctx;
    }

    /**
     * Creates a new TextView on every call and never reuses the recycled view. The collapsed form
     * gets a trailing "  ▾", no left or top padding, a transparent background and fills its
     * parent. The drop-down form is padded, has a dark background and wraps its height. Gravity 16
     * is center-vertical, and setTextColor(-1) is white.
     */
    public TextView createItemView(int index, boolean isDropDownView) {
        final UserSettingsActivity activity = (UserSettingsActivity) this.host;
        TextView textView = new TextView(activity);
        textView.setText(((String) getItem(index)) + (isDropDownView ? "" : "  ▾"));
        textView.setTextColor(-1);
        textView.setTypeface(activity.typeface);
        FlightAlerts.setScaledTextSize(textView, activity.scale);
        textView.setGravity(16);
        textView.setPadding(isDropDownView ? activity.dp(12) : 0, isDropDownView ? activity.dp(10) : 0, activity.dp(6), isDropDownView ? activity.dp(10) : 0);
        textView.setMaxLines(2);
        textView.setBackgroundColor(isDropDownView ? -15197668 : 0);
        // Drop-down rows sit in a list, so they need AbsListView params; the collapsed view gets
        // plain ViewGroup params.
        textView.setLayoutParams(isDropDownView ? new AbsListView.LayoutParams(-1, -2) : new ViewGroup.LayoutParams(-1, -1));
        return textView;
    }

    @Override
    public View getDropDownView(int index, View view, ViewGroup parent) {
        // Only mode 4 replaces the drop-down row; the other modes keep the stock drop-down from
        // the layout given to the superclass.
        switch (this.mode) {
            case 4:
                return createItemView(index, true);
            default:
                return super.getDropDownView(index, view, parent);
        }
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        CheckedTextView checkedTextView;
        // Starts true and is cleared only in mode 3 when the configuration is not landscape.
        boolean isLandscape = true;
        int mode = this.mode;
        Object host = this.host;
        switch (mode) {
            case 0:
                // Reuses the superclass row (recycled or inflated) and only restyles it: white
                // 20sp text, at least 56dp tall, wrapping to two lines with an ellipsis.
                checkedTextView = (CheckedTextView) super.getView(index, view, parent);
                checkedTextView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                checkedTextView.setTextColor(-1);
                checkedTextView.setTextSize(20.0f);
                FavoriteStandsActivity favoriteStandsActivity = (FavoriteStandsActivity) ((LoadTasks.LoadTask) host).activity;
                checkedTextView.setMinHeight(favoriteStandsActivity.dpToPx(56));
                checkedTextView.setSingleLine(false);
                checkedTextView.setMaxLines(2);
                checkedTextView.setEllipsize(TextUtils.TruncateAt.END);
                return checkedTextView;
            case 1:
                // Mode 1 passes resource 0 to the superclass, so rows are never inflated. A
                // recycled LinearLayout is reused but emptied first, so each call rebuilds the
                // title and subtitle from scratch.
                LinearLayout container = view instanceof LinearLayout ? (LinearLayout) view : new LinearLayout((PriceListActivity) host);
                container.removeAllViews();
                container.setOrientation(1);
                container.setPadding(((PriceListActivity) host).dpToPx(6), ((PriceListActivity) host).dpToPx(5), ((PriceListActivity) host).dpToPx(6), ((PriceListActivity) host).dpToPx(5));
                PlaceInfo item = (PlaceInfo) getItem(index);
                GradientDrawable background = new GradientDrawable();
                // Selection is by identity, so an equal but different PlaceInfo is not
                // highlighted. The selected row becomes the home entry, with no prefix, a fixed
                // title and the region in place of the address.
                int selected = item == ((PriceListActivity) host).currentPlace ? 1 : 0;
                // The fill colour shows three cases: the selected place; places whose type is
                // "град", "село" or "курорт"; and every other type.
                background.setColor(selected != 0 ? -13104887 : "град".equals(item.placeType) || "село".equals(item.placeType) || "курорт".equals(item.placeType) ? -16762076 : -16777148);
                background.setCornerRadius(((PriceListActivity) host).dpToPx(14));
                background.setStroke(((PriceListActivity) host).dpToPx(2), -10067872);
                container.setBackground(background);
                container.setClipToOutline(true);
                String prefix = selected != 0 ? "" : item.placeType;
                if (selected == 0) {
                    PriceListActivity priceListActivity = (PriceListActivity) host;
                    int languageMode = priceListActivity.language;
                    // Language 1 translates the type through FlightAlerts. Otherwise known types
                    // are shortened, so "село" becomes "с.", and any other type is kept as it is.
                    if (languageMode == 1) {
                        prefix = FlightAlerts.translatePlaceType(languageMode, prefix);
                    } else if ("гкпп".equals(prefix)) {
                        prefix = "ГКПП";
                    } else if ("град".equals(prefix)) {
                        prefix = "гр.";
                    } else if ("село".equals(prefix)) {
                        prefix = "с.";
                    } else if ("курорт".equals(prefix)) {
                        prefix = "к.к.";
                    } else if ("манастир".equals(prefix)) {
                        prefix = "ман.";
                    }
                }
                String title = selected != 0 ? ((PriceListActivity) host).language == 1 ? "HOME" : "КЪМ ДОМА" : ((PriceListActivity) host).formatTitle(item);
                // The prefix and title are joined with one space, and a 0.6 relative size span
                // makes the prefix smaller than the title. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                // With no prefix the title stands alone and gets no span.
                SpannableString spannableString = new SpannableString(!prefix.isEmpty() ? prefix + " " + title : title);
                if (!prefix.isEmpty()) {
                    spannableString.setSpan(new RelativeSizeSpan(0.6f), 0, prefix.length(), 33);
                }
                // Starts at 28sp; the autosize call below then lets the text shrink in 1sp steps
                // down to 16sp so it fits the fixed 48dp height.
                TextView titleView = ((PriceListActivity) host).createTextView("", 28.0f, -1);
                titleView.setText(spannableString);
                titleView.setGravity(17);
                titleView.setMaxLines(2);
                titleView.setIncludeFontPadding(false);
                titleView.setShadowLayer(((PriceListActivity) host).dpToPx(2), 0.0f, 0.0f, -16777216);
                androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView, 16, 28, 1, android.util.TypedValue.COMPLEX_UNIT_SP);
                container.addView(titleView, new LinearLayout.LayoutParams(-1, ((PriceListActivity) host).dpToPx(48)));
                // The selected row shows the region joined with the province, or a "not set"
                // message when the region normalizes to empty. The other rows use the activity's
                // formatted address.
                String formatAddress = selected != 0 ? (item == null || FormUtils.normalizeRegion(item.region).isEmpty()) ? "Общината не е зададена" : KeyUtils.joinNonEmpty(item.region, item.province) : ((PriceListActivity) host).formatAddress(item);
                if (selected == 0) {
                    // Title-case the address, keeping connecting words in lower case
                    StringBuilder sb = new StringBuilder();
                    // Lower-cases the address, splits it on runs of whitespace and skips empty
                    // tokens, then upper-cases the first letter of each word except the listed
                    // connecting words. For example "ОБЛАСТ ВАРНА" becomes "област Варна".
                    for (String word : formatAddress.toLowerCase(Locale.ROOT).split("\\s+")) {
                        if (!word.isEmpty()) {
                            if (sb.length() > 0) {
                                sb.append(' ');
                            }
                            if (word.equals("област") || word.equals("община") || word.equals("и") || word.equals("на") || word.equals("of") || word.equals("and")) {
                                sb.append(word);
                            } else {
                                sb.append(Character.toUpperCase(word.charAt(0)));
                                sb.append(word.substring(1));
                            }
                        }
                    }
                    formatAddress = sb.toString();
                }
                // An empty address adds no subtitle view, so the card holds only the title.
                if (!formatAddress.isEmpty()) {
                    TextView subtitleView = ((PriceListActivity) host).createTextView(formatAddress, 14.0f, -2171170);
                    subtitleView.setGravity(17);
                    subtitleView.setIncludeFontPadding(false);
                    subtitleView.setMaxLines(2);
                    subtitleView.setPadding(((PriceListActivity) host).dpToPx(4), ((PriceListActivity) host).dpToPx(2), ((PriceListActivity) host).dpToPx(4), ((PriceListActivity) host).dpToPx(3));
                    container.addView(subtitleView, new LinearLayout.LayoutParams(-1, -2));
                }
                container.setMinimumHeight(((PriceListActivity) host).dpToPx(76));
                return container;
            case 2:
                // Mode 2 restyles a simple_list_item_1 row: it sets the activity's font and scale,
                // white text and 24dp/12dp padding.
                TextView textView = (TextView) super.getView(index, view, parent);
                RegistrationCarActivity registrationCarActivity = (RegistrationCarActivity) host;
                textView.setTypeface(registrationCarActivity.font);
                FlightAlerts.setScaledTextSize(textView, registrationCarActivity.scale);
                textView.setTextColor(-1);
                textView.setPadding(registrationCarActivity.dpToPx(24.0f), registrationCarActivity.dpToPx(12.0f), registrationCarActivity.dpToPx(24.0f), registrationCarActivity.dpToPx(12.0f));
                return textView;
            // Mode 3 scales the text from the decor view's current size: its height over 660 in
            // landscape (orientation 2), otherwise its width over 709. For example, a 1418px-wide
            // portrait window gives a scale of 2.
            case 3:
                TextView choiceView = (TextView) super.getView(index, view, parent);
                RegistrationPhoneActivity registrationPhoneActivity = (RegistrationPhoneActivity) host;
                if (registrationPhoneActivity.getResources().getConfiguration().orientation != 2) {
                    isLandscape = false;
                }
                View rootView = registrationPhoneActivity.getWindow().getDecorView();
                if (isLandscape) {
                    FlightAlerts.setScaledTextSize(choiceView, rootView.getHeight() / 660.0f);
                } else {
                    FlightAlerts.setScaledTextSize(choiceView, rootView.getWidth() / 709.0f);
                }
                choiceView.setSingleLine(false);
                return choiceView;
            // Mode 4 and any other unhandled mode use the collapsed spinner item.
            default:
                return createItemView(index, false);
        }
    }

    /**
     * Mode 2: the stock single-TextView row, which getView casts to TextView.
     */
    public ChoiceListAdapter(RegistrationCarActivity registrationCarActivity, Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.mode = 2;
        this.host = registrationCarActivity;
    }

    /**
     * Mode 3: the stock single-choice row, used by the phone screen's language and country
     * pickers.
     */
    public ChoiceListAdapter(RegistrationPhoneActivity registrationPhoneActivity, RegistrationPhoneActivity context, String[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
        this.mode = 3;
        this.host = registrationPhoneActivity;
    }

    /**
     * Mode 1: resource 0 is safe only because getView never inflates rows in this mode.
     */
    public ChoiceListAdapter(PriceListActivity priceListActivity, ArrayList list) {
        super(priceListActivity, 0, list);
        this.mode = 1;
        this.host = priceListActivity;
    }
}
