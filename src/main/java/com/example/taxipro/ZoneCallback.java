/*
 * Volley listener for both the success and the error of ZoneCreateDetailsActivity requests, with
 * mode choosing how each is handled. On success, mode 0 fills the edit form from the returned
 * zone, and every other mode closes the screen when the server reports status ok. On error, modes
 * 1 and 3 only print the stack trace, while every other mode also shows a save-error message
 * through ApiErrorHelper. Each branch first requires auth.checkSession and a live activity, so a
 * reply that arrives after the screen closes touches no views.
 */
package com.example.taxipro;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ZoneCallback implements Response.ErrorListener, Response.Listener<JSONObject> {
    public final ZoneCreateDetailsActivity activity;
    public final int mode;

    public ZoneCallback(ZoneCreateDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject data) {
        JSONObject json = data;
        switch (mode) {
            case 0:
                if (activity.auth.checkSession() && !activity.isFinishing() && !activity.isDestroyed()) {
                    JSONObject z = json.optJSONObject("zone");
                    if (z != null) {
                        activity.typeName = z.optString("region");
                        activity.subtypeName = z.optString("city");
                        // The region is matched to spinner items by their toString text. On a
                        // match the spinner is set and populateSubtypes runs with that index; with
                        // no match the spinner stays unchanged.
                        for (int i = 0; i < activity.typeSpinner.getCount(); i++) {
                            if (activity.typeName.equals(activity.typeSpinner.getItemAtPosition(i).toString())) {
                                activity.typeSpinner.setSelection(i);
                                activity.populateSubtypes(i);
                                break;
                            }
                        }
                        activity.nameInput.setText(z.optString("name"));
                        // A missing radius shows 0, and any night_mode other than 1, including a
                        // missing one, leaves the box unchecked.
                        activity.radiusInput.setText(String.valueOf(z.optInt("radius")));
                        activity.enabledCheckBox.setChecked(z.optInt("night_mode") == 1);
                    }
                }
                return;
            case 1:
            default:
                if (activity.auth.checkSession() && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Only a response with no error text (errorText returns null) and status ok
                    // finishes the screen; too_close or any other status leaves it open.
                    if (ApiErrorHelper.errorText(json) == null) {
                        if (json.optString("status").equals("too_close")) {
                            json.optString("existing_zone");
                        } else if (json.optString("status").equals("ok")) {
                            activity.finish();
                        }
                    }
                }
                return;
            case 2:
                if (activity.auth.checkSession() && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (ApiErrorHelper.errorText(json) == null) {
                        if (json.optString("status").equals("too_close")) {
                            json.optString("existing_zone");
                        } else if (json.optString("status").equals("ok")) {
                            activity.finish();
                        }
                    }
                }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (mode) {
            case 1:
                if (activity.auth.checkSession() && !activity.isFinishing() && !activity.isDestroyed()) {
                    error.printStackTrace();
                }
                return;
            case 3:
                if (activity.auth.checkSession() && !activity.isFinishing() && !activity.isDestroyed()) {
                    error.printStackTrace();
                }
                return;
            default:
                // Modes 0, 2 and any value other than 1 and 3 end up here.
                if (activity.auth.checkSession() && !activity.isFinishing() && !activity.isDestroyed()) {
                    error.printStackTrace();
                    ApiErrorHelper.showError(error, "Грешка при запис");
                }
        }
    }
}
