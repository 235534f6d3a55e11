/*
 * Click handler for a result row: it stores the row's position as the airportIndex of the owner's
 * target activity and then calls showResults(false, true) on that activity.
 */
package com.example.taxipro;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    public final ActionListener owner;
    public final int position;

    public PositionClickListener(ActionListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        SearchBaseActivity activity = (SearchBaseActivity) owner.target;
        activity.airportIndex = position;
        activity.showResults(false, true);
    }
}
