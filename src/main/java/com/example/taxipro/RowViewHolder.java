/*
 * Keeps a list row's three text views and the row's height at creation. The height is read from
 * the view's layout params, which must already be set.
 */
package com.example.taxipro;

import android.view.View;
import android.widget.TextView;

public final class RowViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView detailView;
    public final TextView timeView;
    public final int baseHeight;

    public RowViewHolder(View v) {
        super(v);
        baseHeight = v.getLayoutParams().height;
        titleView = v.findViewById(R.id.stand_name);
        detailView = v.findViewById(R.id.stand_distance);
        timeView = v.findViewById(R.id.stand_count);
    }
}
