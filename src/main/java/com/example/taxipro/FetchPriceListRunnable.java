package com.example.taxipro;

/**
 * Runs on the UI thread after a preference change of the price list. Mode 0 (taxi_tariff: a
 * tariff or the language) redraws the list and the fare. Mode 1 (the driver's city, region,
 * phone or profile owner) searches again, so the home place follows the profile.
 */
public final class FetchPriceListRunnable implements Runnable {
    public final PriceListActivity activity;
    public final int mode;

    public FetchPriceListRunnable(PriceListActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        PriceListActivity activity = this.activity;
        if (!activity.active || activity.isFinishing() || activity.isDestroyed()) return;
        if (mode == 0) {
            activity.refreshUi();
        } else {
            activity.filterPlaces(activity.searchInput.getText().toString());
        }
    }
}
