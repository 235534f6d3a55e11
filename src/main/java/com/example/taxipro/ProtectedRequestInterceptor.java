package com.example.taxipro;

import androidx.annotation.NonNull;

public final class ProtectedRequestInterceptor extends com.google.android.recaptcha.internal.y6 {

    public ProtectedRequestInterceptor(
            net.RequestFactory requestFactory,
            text.TextStyleBuilder searchRules,
            Api.BindingResolver bindingResolver
    ) {
        super(requestFactory, searchRules, bindingResolver);
    }

    /**
     * For allowed endpoints, records an AuthorizedRequest in the weak cache before passing the
     * request on. All other requests pass through unchanged.
     */
    @Override
    public final void a(@NonNull Api.Request request) {

        if (EndpointRules.isAllowedEndpoint(request.url)) {

            RouteSessionHolder fallbackOwner =
                    new RouteSessionHolder(
                            TaxiUtils2.getDriverId(RequestQueueHolder.appContext),
                            ApiSecrets.defaultToken
                    );
            AuthorizedRequest authorized;

            try {
                authorized = new AuthorizedRequest(request, fallbackOwner);

            } catch (Api.RequestException exception) {
                // On failure, the error is recorded against the default owner, or against the
                // owner named by an owner-changed exception.
                RouteSessionHolder owner = fallbackOwner;
                if (exception instanceof RequestOwnerChangedException) {
                    owner = ((RequestOwnerChangedException) exception).owner;
                }
                authorized = new AuthorizedRequest(owner, exception);
            }

            RequestQueueHolder.weakCache.put(request, authorized);

            // Requests carrying a token or an error are kept out of the cache.
            if (authorized.bearerToken != null || authorized.error != null) {
                request.cacheEnabled = false;
            }
        }

        super.a(request);
    }
}
