/*
 * Serves as the callback for two unrelated flows, chosen by constructor. One is a Volley string
 * request that loads ad slot image URLs into an AdSlotsAdapter. The other is a Firebase task that
 * yields an ID token for a GoogleSignInHelper caller. The four generic fields hold different
 * objects in each flow, so the Volley methods only work on an instance built with the adapter and
 * onComplete only on one built with the helper; any other mix throws ClassCastException. Both
 * flows drop results whose requestId no longer matches the owner's current request.
 */
package com.example.taxipro;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

import eu.lanlenor.authtest.AuthCallback;
import eu.lanlenor.authtest.GoogleSignInHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public final class AdsAuthCallback implements Response.Listener, Response.ErrorListener, OnCompleteListener {
    public final Object owner;
    public final int requestId;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * Adapter flow: firstArg holds the order id and secondArg the status, and both are passed back
     * to isAccountValid.
     */
    public AdsAuthCallback(AdSlotsAdapter owner, int requestId, String orderId, String status) {
        this.owner = owner;
        this.requestId = requestId;
        this.firstArg = orderId;
        this.secondArg = status;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AdSlotsAdapter adapter = (AdSlotsAdapter) owner;
        // A stale request, whose id differs from the adapter's current one, does nothing;
        // otherwise isAccountValid is called and its result ignored.
        if (requestId == adapter.requestId) {
            adapter.isAccountValid((String) firstArg, (String) secondArg);
        }
    }

    @Override
    public void onResponse(Object result) {
        String body = (String) result;
        AdSlotsAdapter adapter = (AdSlotsAdapter) owner;
        // Parsing starts only for the current request and only while isAccountValid still returns
        // true.
        if (requestId != adapter.requestId || !adapter.isAccountValid((String) firstArg, (String) secondArg)) {
            return;
        }
        try {
            JSONObject response = new JSONObject(body);
            if (!"success".equals(response.getString("status"))) {
                throw new IOException("Rejected list");
            }
            JSONObject ads = response.getJSONObject("ads");
            Iterator<String> slots = ads.keys();
            while (slots.hasNext()) {
                String key = slots.next();
                // Each key of "ads" is a slot position, e.g. key "3" stores that ad's portrait URL
                // at 3 in frontImageUrls and its landscape URL at 3 in backImageUrls. A
                // non-numeric key or a missing field throws into the catch, leaving the slots
                // stored so far in place without a notifyDataSetChanged call.
                int position = Integer.parseInt(key);
                JSONObject ad = ads.getJSONObject(key);
                adapter.frontImageUrls.put(position, ad.getString("portrait"));
                adapter.backImageUrls.put(position, ad.getString("landscape"));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception exception) {
            // Malformed or rejected responses are ignored.
        }
    }

    @Override
    public void onComplete(Task task) {
        GoogleSignInHelper helper = (GoogleSignInHelper) owner;
        helper.getClass();
        FirebaseAuth auth = (FirebaseAuth) firstArg;
        HashSet activeAuths = GoogleSignInHelper.activeAuths;
        // The auth instance leaves activeAuths even if signOut() throws, and before the request id is
        // checked.
        try {
            auth.signOut();
        } finally {
            activeAuths.remove(auth);
        }
        // Token results for a superseded sign-in request are dropped after the cleanup above, so
        // the AuthCallback is not called at all.
        if (!helper.isCurrentRequest(requestId)) {
            return;
        }
        boolean successful = task.isSuccessful();
        AuthCallback authCallback = (AuthCallback) secondArg;
        if (!successful) {
            authCallback.onError("Google профилът не е потвърден от Firebase.");
            return;
        }
        // A successful task whose result is null or whose token is empty is reported through
        // onError, not onToken.
        String str = task.getResult() == null ? null : ((GetTokenResult) task.getResult()).getToken();
        if (str == null || str.isEmpty()) {
            authCallback.onError("Липсва потвърждение от Google.");
        } else {
            authCallback.onToken(str);
        }
    }

    /**
     * Helper flow: firstArg is the FirebaseAuth instance to sign out and remove, secondArg the
     * AuthCallback to notify.
     */
    public AdsAuthCallback(GoogleSignInHelper owner, FirebaseAuth auth, int requestId, AuthCallback callback) {
        this.owner = owner;
        this.firstArg = auth;
        this.requestId = requestId;
        this.secondArg = callback;
    }
}
