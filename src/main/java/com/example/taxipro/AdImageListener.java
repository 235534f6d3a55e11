package com.example.taxipro;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener of one ad image, created with the player's token of that showing. A loaded image
 * starts the 15-second showing (AdCycleRunnable kind 0). A failed one keeps the placeholder for
 * the same 15 s and then moves on without credit (kind 1). Stale tokens do nothing.
 */
public final class AdImageListener implements RequestListener<Drawable> {
    public final AdPlayerActivity activity;
    public final int token;
    public final AdCallback ad;

    public AdImageListener(AdPlayerActivity activity, int token, AdCallback ad) {
        this.activity = activity;
        this.token = token;
        this.ad = ad;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                         DataSource dataSource, boolean isFirstResource) {
        if (AdPlayerActivity.isAdActive(activity, token)) {
            activity.handler.post(new AdCycleRunnable(new AdPlaybackState(activity, token, ad), token, ad, 0));
        }
        // false lets Glide put the image into the view.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                      boolean isFirstResource) {
        if (AdPlayerActivity.isAdActive(activity, token)) {
            AdCycleRunnable next = new AdCycleRunnable(new AdPlaybackState(activity, token, ad), token, ad, 1);
            activity.advanceRunnable = next;
            activity.handler.postDelayed(next, 15000L);
        }
        // false lets Glide show the error drawable.
        return false;
    }
}
