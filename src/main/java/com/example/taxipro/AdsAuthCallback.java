package com.example.taxipro;

import com.google.firebase.auth.FirebaseAuth;

import eu.lanlenor.authtest.AuthCallback;
import eu.lanlenor.authtest.GoogleSignInHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Serves two callbacks: the ad-slot list reply (AdSlotsAdapter, order id, status) and Firebase
 * sign-in completion (GoogleSignInHelper, FirebaseAuth, AuthCallback). The fields are cast to
 * match the constructor used.
 */
public final class AdsAuthCallback implements v0.n_2, v0.m_2, P1.c_2 {
    public final Object owner;
    public final int requestId;
    public final Object firstArg;
    public final Object secondArg;

    public AdsAuthCallback(AdSlotsAdapter owner, int requestId, String orderId, String status) {
        this.owner = owner;
        this.requestId = requestId;
        this.firstArg = orderId;
        this.secondArg = status;
    }

    @Override
    public void a(v0.p_2 error) {
        AdSlotsAdapter adapter = (AdSlotsAdapter) owner;
        // Replies for a superseded request id are ignored.
        if (requestId == adapter.requestId) {
            adapter.isAccountValid((String) firstArg, (String) secondArg);
        }
    }

    @Override
    public void b(Object result) {
        String body = (String) result;
        AdSlotsAdapter adapter = (AdSlotsAdapter) owner;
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
                // Slot keys must parse as integer positions. A bad key or field aborts the loop;
                // slots already stored stay, but notifyDataSetChanged is skipped.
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
    public void e(P1.p_2 task) {
        GoogleSignInHelper helper = (GoogleSignInHelper) owner;
        helper.getClass();
        FirebaseAuth auth = (FirebaseAuth) firstArg;
        HashSet activeAuths = GoogleSignInHelper.activeAuths;
        // The auth instance leaves activeAuths even if c() throws, and before the request id is
        // checked.
        try {
            auth.c();
        } finally {
            activeAuths.remove(auth);
        }
        if (!helper.isCurrentRequest(requestId)) {
            return;
        }
        boolean successful = task.j();
        AuthCallback authCallback = (AuthCallback) secondArg;
        if (!successful) {
            authCallback.onError("Google профилът не е потвърден от Firebase.");
            return;
        }
        // A null or empty token counts as a failure, not a success.
        String str = task.g() == null ? null : ((J2.f_2) task.g()).a;
        if (str == null || str.isEmpty()) {
            authCallback.onError("Липсва потвърждение от Google.");
        } else {
            authCallback.onToken(str);
        }
    }

    public AdsAuthCallback(GoogleSignInHelper owner, FirebaseAuth auth, int requestId, AuthCallback callback) {
        this.owner = owner;
        this.firstArg = auth;
        this.requestId = requestId;
        this.secondArg = callback;
    }
}
