/*
 * Defines a Volley POST request to the backend's phone-check endpoint. The phone number is sent as
 * the single form parameter "phone". Both values of mode produce that same key and value: mode 0
 * returns a fixed single-entry map and any other value builds a fresh HashMap.
 */
package com.example.taxipro;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;

public final class CheckPhoneRequest extends StringRequest {

    public final int mode;
    public final String targetPhone;

    public CheckPhoneRequest(int mode, String phone,
                             Response.ErrorListener errorListener,
                             Response.Listener<String> listener) {
        super(Request.Method.POST,
                BackendConfig.API + "check_phone.php",
                listener,
                errorListener);
        this.mode = mode;
        this.targetPhone = phone;
    }

    @Override
    public final java.util.Map<String, String> getParams() {
        switch (this.mode) {
            case 0:
                // Collections.singletonMap is immutable, so nothing downstream can add parameters
                // in this mode.
                return Collections.singletonMap("phone", this.targetPhone);
            default:
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("phone", this.targetPhone);
                return hashMap;
        }
    }
}
