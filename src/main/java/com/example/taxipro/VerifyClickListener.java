package com.example.taxipro;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ДА (mode 0) or НЕ (mode 1) on the fixed-camera verification card: the answer goes to
 * confirm_fixed_camera.php with the button's own request token. A reply with status ok / success
 * closes the card; a failure gives the buttons back for another try.
 */
public final class VerifyClickListener implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
    public final Context context;
    public final int cameraId;
    public final String token;
    public final CameraVerifyView verifyView;
    public final Button confirmButton;
    public final Button rejectButton;
    public final int mode;

    public VerifyClickListener(Context context, int cameraId, String token, CameraVerifyView verifyView,
                               Button confirmButton, Button rejectButton, int mode) {
        this.context = context;
        this.cameraId = cameraId;
        this.token = token;
        this.verifyView = verifyView;
        this.confirmButton = confirmButton;
        this.rejectButton = rejectButton;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (DrawerController.view != verifyView) return;
        confirmButton.setEnabled(false);
        rejectButton.setEnabled(false);
        ConfirmFixedCameraRequest request = new ConfirmFixedCameraRequest(this, this,
                new RouteSessionHolder((ContextWrapper) context.getApplicationContext()), cameraId,
                mode == 0 ? "yes" : "no", token, null);
        request.setShouldCache(false);
        RequestQueueHolder.getRequestQueue(context).add(request);
    }

    @Override
    public final void onResponse(String response) {
        if (DrawerController.view != verifyView) return;
        String status = "";
        try {
            status = new JSONObject(response).optString("status", "");
        } catch (JSONException ignored) {
        }
        if ("ok".equalsIgnoreCase(status) || "success".equalsIgnoreCase(status)) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.example.taxipro.FIXED_CAMERA_DISMISSED"));
        } else {
            confirmButton.setEnabled(true);
            rejectButton.setEnabled(true);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (DrawerController.view != verifyView) return;
        confirmButton.setEnabled(true);
        rejectButton.setEnabled(true);
        Toast.makeText(context, ApiErrorHelper.errorMessage(error, "Няма връзка. Опитай отново."), Toast.LENGTH_LONG).show();
    }
}
