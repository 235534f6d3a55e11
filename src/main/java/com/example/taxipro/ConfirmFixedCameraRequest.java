/*
 * Sends a camera confirmation to the backend as a Volley string request, carrying the camera id,
 * the answer, a request id and an optional speed limit. Auth headers come from the supplied holder
 * on each send, and the form body is built from the final fields when Volley asks for parameters.
 */
package com.example.taxipro;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class ConfirmFixedCameraRequest extends StringRequest {

    public final RouteSessionHolder authProvider;

    public final int cameraId;

    public final String answer;

    public final String requestId;

    public final Integer speedLimit;

    public ConfirmFixedCameraRequest(
            Response.ErrorListener errorListener,
            Response.Listener<String> responseListener,
            RouteSessionHolder authProvider,
            int cameraId,
            String answer,
            String requestId,
            Integer speedLimit) {
        // Method 1 is Volley's POST, so getParams below is encoded as the form body of this
        // request.
        super(1, BackendConfig.API + "confirm_fixed_camera.php", responseListener, errorListener);
        this.authProvider = authProvider;
        this.cameraId = cameraId;
        this.answer = answer;
        this.requestId = requestId;
        this.speedLimit = speedLimit;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        return this.authProvider.buildAuthHeaders();
    }

    @Override
    protected final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("camera_id", Integer.toString(this.cameraId));
        params.put("answer", this.answer);
        params.put("request_id", this.requestId);
        // When speedLimit is null the speed_limit key is left out of the body entirely, rather
        // than being sent empty.
        if (this.speedLimit != null) {
            params.put("speed_limit", Integer.toString(this.speedLimit));
        }
        return params;
    }
}
