package com.example.taxipro;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of AdSlotsAdapter: the slot title, its two images (front and back) and the confirm and
 * cancel buttons. The views are looked up by the adapter.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public ImageView statusIcon;
    public Button confirmButton;
    public Button cancelButton;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
