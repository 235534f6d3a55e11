/*
 * An executor that hands each task to the activity's runOnUiThread, so tasks run on the main
 * thread.
 */
package com.example.taxipro;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final PriceListActivity activity;

    public MainThreadExecutor(PriceListActivity priceListActivity) {
        this.activity = priceListActivity;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.activity.runOnUiThread(runnable);
    }
}
