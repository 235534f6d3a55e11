/*
 * Volley RequestQueue that prepares authorization before queueing. For URLs accepted by
 * RoadSignalParser.isAllowedEndpoint, it builds an AuthorizedRequest from the driver id and
 * ApiSecrets.token and records it in RequestQueueHolder.weakCache, keyed by the request. Every
 * request, matched or not, then goes to the normal queue.
 */
package com.example.taxipro;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;

public final class ProtectedRequestInterceptor extends RequestQueue {

    public ProtectedRequestInterceptor(
            Cache requestFactory,
            Network searchRules,
            ResponseDelivery bindingResolver
    ) {
        // Volley's default of four network threads.
        super(requestFactory, searchRules, 4, bindingResolver);
    }

    @Override
    public final <T> Request<T> add(@NonNull Request<T> request) {

        if (RoadSignalParser.isAllowedEndpoint(request.getUrl())) {

            RouteSessionHolder fallbackOwner =
                    new RouteSessionHolder(
                            TaxiUtils2.getDriverId(RequestQueueHolder.appContext),
                            ApiSecrets.token
                    );
            AuthorizedRequest authorized;

            try {
                // If construction throws AuthFailureError, the error is kept in an
                // AuthorizedRequest. A RequestOwnerChangedException supplies its own owner in
                // place of the fallback.
                authorized = new AuthorizedRequest(request, fallbackOwner);

            } catch (AuthFailureError exception) {
                RouteSessionHolder owner = fallbackOwner;
                if (exception instanceof RequestOwnerChangedException) {
                    owner = ((RequestOwnerChangedException) exception).owner;
                }
                authorized = new AuthorizedRequest(owner, exception);
            }

            RequestQueueHolder.weakCache.put(request, authorized);

            // A request with a token or an error is kept out of Volley's cache, so its response is
            // neither stored nor served from there.
            if (authorized.bearerToken != null || authorized.error != null) {
                request.setShouldCache(false);
            }
        }

        return super.add(request);
    }
}
