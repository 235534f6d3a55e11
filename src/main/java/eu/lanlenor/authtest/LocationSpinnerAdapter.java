/*
 * Supplies rows for the region and municipality spinners from an array given by the caller. Each
 * row is styled through RegistrationView.styleSpinnerText, and row 0 is rewritten with translated
 * text in screen.languageIndex.
 */
package eu.lanlenor.authtest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter whose first entry shows a translated region or municipality prompt via {@link AuthStrings}.
 */
public final class LocationSpinnerAdapter extends ArrayAdapter<String> {

    public final RegistrationView screen;
    public final boolean isRegion;

    public LocationSpinnerAdapter(RegistrationView screen, String[] items, boolean isRegion) {
        super(screen.getContext(), android.R.layout.simple_spinner_item, items);
        this.screen = screen;
        this.isRegion = isRegion;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        // The boolean tells styleSpinnerText whether the row is in the open dropdown (true) or the
        // collapsed spinner (false).
        screen.styleSpinnerText(view, true);
        if (position == 0) {
            // In the dropdown, row 0 translates the item's own text, while the collapsed spinner
            // below translates a fixed label picked by isRegion, so the two can differ.
            view.setText(AuthStrings.lookupTranslation(screen.languageIndex, getItem(position)));
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        screen.styleSpinnerText(view, false);
        if (position == 0) {
            view.setText(AuthStrings.lookupTranslation(screen.languageIndex,
                    isRegion ? "ОБЛАСТ *" : "ОБЩИНА *"));
        }
        return view;
    }
}
