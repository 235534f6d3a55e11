/*
 * Binds StandItem entries to rows inflated from R.layout.stand_row. Each row shows a star for
 * favorites, the distance and a taxi count, with a background color chosen by that count. A stand
 * with a positive myPosition is collapsed to zero height and hidden, and its count and color are
 * left unchanged.
 */
package com.example.taxipro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * activity and stands must be set before use, and getItemCount() reads stands.size().
 */
public final class StandListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    public StandListActivity activity;

    /**
     * Raw list; every element must be a StandItem, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    public ArrayList stands;


    @Override
    public final int getItemCount() {
        return stands.size();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast to RowViewHolder holds.
        RowViewHolder row = (RowViewHolder) holder;
        StandItem stand = (StandItem) stands.get(position);

        row.titleView.setText((stand.favorite ? "★ " : "") + stand.name);
        // Distance is rounded to whole units using the default locale, for example 152.6 shows as
        // 153.
        row.detailView.setText(String.format(Locale.getDefault(), "%.0f м", Double.valueOf(stand.distance)));

        // The stand the driver queues at is collapsed and not shown; the header shows it.
        boolean hasQueue = stand.myPosition > 0;
        // Rows are reused, so visibility and height are set on every bind, both to hide a row and
        // to restore it.
        int queueVisibility = hasQueue
                ? View.GONE
                : View.VISIBLE;
        View itemView = row.itemView;
        itemView.setVisibility(queueVisibility);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        int itemHeight = hasQueue
                ? 0
                : row.baseHeight;
        // setLayoutParams requests a new layout, so it is called only when the height actually
        // changes.
        if (layoutParams.height != itemHeight) {
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
        }
        // Hidden rows skip the count and color, which may keep values from an earlier bind.
        if (hasQueue) {
            return;
        }

        // Example: total 0 uses the first color, 1 or 2 the second, and 3 or more the third.
        boolean taxisGreen = stand.total == 0;
        boolean taxisYellow = stand.total <= 2;
        int taxisCount = stand.total;
        row.timeView.setText(String.valueOf(taxisCount));
        int taxisColor;
        if (taxisGreen) {
            taxisColor = -15848704;
        } else if (taxisYellow) {
            taxisColor = -11981568;
        } else {
            taxisColor = -12648448;
        }
        // The whole row background is painted, not just the count view.
        itemView.setBackgroundColor(taxisColor);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated against the parent for its layout params but not attached; the RecyclerView
        // adds it itself.
        View item = layoutInflater.inflate(R.layout.stand_row, parent, false);
        RowViewHolder rowViewHolder = new RowViewHolder(item);
        return rowViewHolder;
    }
}
