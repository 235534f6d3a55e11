/*
 * Runnable that fetches a route for one coordinate through RouteRequester and returns the outcome
 * to PriceListActivity on the UI thread. A result goes to a RoadEventUpdateTask and any exception
 * goes to a DeferredActionRunnable. Both carry requestId and the requester along.
 */
package com.example.taxipro;

public final class PriceLookupTask
implements Runnable {
    public final PriceListActivity activity;
    public final RouteRequester calculator;
    public final double latitude;
    public final double longitude;
    public final PlaceInfo callback;
    public final int requestId;

    public PriceLookupTask(PriceListActivity activity, RouteRequester calculator, double latitude, double longitude,
                    PlaceInfo callback, int requestId) {
        this.activity = activity;
        this.calculator = calculator;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        RouteRequester fetcher = this.calculator;
        double lat = this.latitude;
        double lon = this.longitude;
        PlaceInfo cb = this.callback;
        int id = this.requestId;
        PriceListActivity host = this.activity;
        try {
            // fetchRoute runs on whatever thread runs this task; only the result and error
            // handlers are moved to the UI thread.
            DestinationItem item = fetcher.fetchRoute(host.getApplicationContext(), lat, lon, cb);
            host.runOnUiThread(new RoadEventUpdateTask(host, id, fetcher, cb, item, 4));
        }
        catch (Exception ex) {
            host.runOnUiThread(new DeferredActionRunnable(host, id, fetcher, ex, 1));
        }
    }
}
