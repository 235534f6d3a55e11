package com.example.taxipro;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed camera confirmation: while the same prompt is still shown its buttons come back on so
 * the driver can answer again, and the reason is shown.
 */
public final class CameraErrorListener implements Response.ErrorListener {
    public final Context context;
    public final LinearLayout layout;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final EditText input;

    public CameraErrorListener(Context context, LinearLayout layout, Button primaryButton, Button secondaryButton,
                               EditText input) {
        this.context = context;
        this.layout = layout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.input = input;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (PendingView.shownLayout != layout) return;
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        if (input != null) input.setEnabled(true);
        Toast.makeText(context, ApiErrorHelper.errorMessage(error, "Няма връзка. Опитай отново."), Toast.LENGTH_LONG).show();
    }
}
