package com.example.taxipro;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A tap on the fixed-camera sign dismisses that camera until the driver has left it.
 */
public final class BannerTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            view.performClick();
            LocalBroadcastManager.getInstance(view.getContext())
                    .sendBroadcast(new Intent("com.example.taxipro.FIXED_CAMERA_DISMISSED"));
        }
        return true;
    }
}
