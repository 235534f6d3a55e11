/*
 * Closes the owner activity when the view is tapped. The switch has only a default branch, so
 * every kind value does the same thing.
 */
package com.example.taxipro;

import android.view.View;

/**
 * Kind 0 closes the ad player on a tap anywhere.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public PlayerClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // owner must be an AdPlayerActivity, or this cast throws ClassCastException.
            default -> ((AdPlayerActivity) owner).finish();
        }
    }
}
