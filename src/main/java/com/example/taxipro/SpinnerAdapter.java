/*
 * ArrayAdapter for Registration1's region or municipality spinner that builds both the closed view
 * and the drop-down rows through one method, reusing an AppCompatTextView when one is passed in.
 * Position 0 shows a localized prompt instead of its item, chosen from the activity's english and
 * russian flags. All sizes are scaled by the activity's alpha factor.
 */
package com.example.taxipro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

public final class SpinnerAdapter extends ArrayAdapter<String> {
    public final Registration1 registration;
    /**
     * True for the region list and false for municipalities; it only selects the prompt text.
     */
    public final boolean isRegion;

    public SpinnerAdapter(Registration1 registration, String[] text, boolean b) {
        super(registration, android.R.layout.simple_spinner_item, text);
        this.registration = registration;
        this.isRegion = b;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, true);
    }

    public final AppCompatTextView buildView(int position, View reusable, boolean dropDown) {
        // A recycled view of any other type is ignored and a new one is created.
        AppCompatTextView view = reusable instanceof AppCompatTextView
                ? (AppCompatTextView) reusable
                : new AppCompatTextView(registration, null);
        Registration1 self = this.registration;
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        view.setTypeface(Typeface.createFromAsset(self.getAssets(), "montserrat_bold.ttf"));
        view.setSingleLine(false);
        view.setMaxLines(2);
        view.setIncludeFontPadding(false);
        // Horizontal padding is 20 units in the drop-down and 34 in the closed view, times alpha;
        // alpha 1.5 gives 30 and 51 px, with 27 px of vertical padding in the drop-down only.
        int dp = Math.round((dropDown ? 20 : 34) * self.alpha);
        int v = dropDown ? Math.round(18 * self.alpha) : 0;
        view.setPadding(dp, v, dp, v);
        String raw = getItem(position);
        String prompt = this.isRegion
                ? (self.english ? "REGION *" : (self.russian ? "ОБЛАСТЬ *" : "ОБЛАСТ *"))
                : (self.english ? "MUNICIPALITY *" : (self.russian ? "МУНИЦИПАЛИТЕТ *" : "ОБЩИНА *"));
        // The closed view adds "  ▾" to mark a selector: item "Sofia" at position 3 shows "Sofia
        // ▾", while position 0 shows the prompt.
        view.setText(new StringBuilder(position == 0 ? prompt : raw)
                .append(dropDown ? "" : "  ▾")
                .toString());
        // Drop-down rows get a dark opaque background and a minimum height of 68 times alpha; the
        // closed view stays transparent.
        view.setBackgroundColor(dropDown ? 0xFF181A1C : 0x00000000);
        view.setMinHeight(dropDown ? Math.round(68 * self.alpha) : 0);
        FlightAlerts.setScaledTextSize(view, self.alpha);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Drop-down rows use AbsListView params
        // because they sit inside a list.
        view.setLayoutParams(dropDown
                ? new AbsListView.LayoutParams(-1, -2)
                : new ViewGroup.LayoutParams(-1, -1));
        return view;
    }
}
