/*
 * Delivers a route result to the price list activity only while the activity is active, not
 * finishing, not destroyed and not closing. It also requires that the account the request was made
 * for is still the current driver; otherwise the result is dropped. The item key tells
 * applyRouteResult which entry the result belongs to.
 */
package com.example.taxipro;

import java.util.function.Consumer;

public final class PriceListUpdateConsumer implements Consumer {
    public final PriceListActivity activity;
    public final String accountId;
    public final String itemKey;

    public PriceListUpdateConsumer(PriceListActivity activity, String accountId, String itemKey) {
        this.activity = activity;
        this.accountId = accountId;
        this.itemKey = itemKey;
    }

    @Override
    public final void accept(Object routeResultObj) {
        RouteResult routeResult = (RouteResult) routeResultObj;
        PriceListActivity activity = this.activity;
        if (activity.active && !activity.isFinishing() && !activity.isDestroyed() && !activity.closing) {
            String driverId = TaxiUtils2.getDriverId(activity);
            if (accountId.equals(driverId)) {
                activity.applyRouteResult(itemKey, routeResult);
            }
        }
    }
}
