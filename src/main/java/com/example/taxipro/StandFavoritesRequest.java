/*
 * A JSON request whose headers are built only after it checks that the state it was created with
 * still holds. The first constructor sets mode 1 and posts to stand_favorites.php with a
 * RequestScope. getHeaders then compares it with a fresh scope from createStandQuery. The second
 * sets mode 0 with a LocationState that must still match the context and hold a valid fix. Both
 * modes send the stored token as a Bearer header. Note that the second constructor takes the error
 * listener before the response listener.
 */
package com.example.taxipro;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public final class StandFavoritesRequest extends JsonObjectRequest {
    public final Object source;
    public final Context context;


    public final int mode;

    public StandFavoritesRequest(int service, JSONObject body, ProfileResponseHandler success, ProfileResponseHandler error, Context context, RequestScope scope) {
        super(service, BackendConfig.API + "stand_favorites.php", body, success, error);
        this.context = context; source = scope;
        mode=1;
    }

    public StandFavoritesRequest(int method, String url, JSONObject requestBody, Response.ErrorListener errorListener,
                                 Response.Listener<JSONObject> responseListener, LocationState owner, Context context) {
        super(method, url, requestBody, responseListener, errorListener);
        source = owner;
        this.context = context;
        mode=0;
    }

    /**
     * Checks run each time Volley builds the headers, so a request made under an older account or
     * scope fails then.
     */
    @Override public final Map<String, String> getHeaders() throws AuthFailureError {


      switch (mode) {
        case 0: Context context = this.context;
        // An account mismatch throws RequestOwnerChangedException carrying the captured driver id
        // and token; an invalid fix throws AuthFailureError.
        if (!((LocationState)source).matchesContext(context)) throw new RequestOwnerChangedException(
                new RouteSessionHolder(((LocationState)source).driverId, ((LocationState)source).token));
        if (!LocationState.isValidFix(((LocationState)source).location)) throw new AuthFailureError("Expired location");
        return Collections.singletonMap("Authorization", "Bearer "+((LocationState)source).token);
        default:
            // Any mode other than 0 compares the stored scope with a new one built from the
            // current context.
            RequestScope current= TaxiStandUtils.createStandQuery(this.context);
            if (!((RequestScope)source).matches(current)) throw new AuthFailureError("Favorite catalog scope changed");
        return Collections.singletonMap("Authorization", "Bearer " +((RequestScope)source).token);}
    }
}
