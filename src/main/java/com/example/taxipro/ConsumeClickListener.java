package com.example.taxipro;

import android.view.View;

/**
 * Takes taps on an overlay's backdrop so they do not reach the app underneath; the tap does
 * nothing else.
 */
public final class ConsumeClickListener implements View.OnClickListener {
    public final int mode;

    public ConsumeClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
    }
}
