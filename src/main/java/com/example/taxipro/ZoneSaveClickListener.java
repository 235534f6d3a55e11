/*
 * Handles the two buttons of the zone details screen: mode 0 closes the screen, and any other mode
 * saves the zone. A save first requires a valid session, a non-blank name and an integer radius.
 * With a positive zoneId it sends an update that includes the id. Otherwise it sends a create that
 * includes the stored lat and lng, and only when both spinners hold a value other than their
 * excluded string. Requests are tagged with the activity's lock, not cached, and given a 15 second
 * timeout with no retries. The outcome is handled by ZoneCallback modes 2/3 for updates and 4/5
 * for creates.
 */
package com.example.taxipro;

import android.view.View;

import org.json.JSONObject;

public final class ZoneSaveClickListener implements View.OnClickListener {

    public final int mode;

    public final ZoneCreateDetailsActivity activity;

    public ZoneSaveClickListener(ZoneCreateDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                activity.finish();
                return;
            }
            default: {
                // A failed session check closes the screen instead of saving.
                if (!activity.auth.checkSession()) {
                    activity.finish();
                    return;
                }
                final String nameText = activity.nameInput.getText().toString().trim();
                // A blank name after trimming, or a radius that does not parse as an int, ends the
                // click with no request and no message.
                if (nameText.isEmpty()) return;

                int parsedRadius;
                try {
                    parsedRadius = Integer.parseInt(activity.radiusInput.getText().toString());
                } catch (Exception e) {
                    return;
                }
                final int radius = parsedRadius;
                // Sent as 1 when the checkbox is ticked, otherwise 0.
                final int nightFlag = activity.enabledCheckBox.isChecked() ? 1 : 0;

                if (activity.zoneId > 0) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("id", activity.zoneId);
                        params.put("name", nameText);
                        params.put("radius", radius);
                        params.put("night_mode", nightFlag);
                        // String.valueOf turns a null selection into the text "null"; the extra
                        // null check on the subtype selection keeps that case from being sent.
                        String cityText = String.valueOf(activity.typeSpinner.getSelectedItem());
                        String regionText = String.valueOf(activity.subtypeSpinner.getSelectedItem());
                        // Region and city are added only when the type spinner's value differs
                        // from one fixed string and the subtype's from another; the update is sent
                        // either way.
                        if (!"\u041e\u0431\u043b\u0430\u0441\u0442".equals(cityText)
                                && !"\u041e\u0431\u0449\u0438\u043d\u0430".equals(regionText)
                                && activity.subtypeSpinner.getSelectedItem() != null) {
                            // The type spinner's value goes out as region and the subtype
                            // spinner's as city.
                            params.put("region", cityText);
                            params.put("city", regionText);
                        }
                        AuthHeaderRequest request = new AuthHeaderRequest(
                            activity, params,
                            new ZoneCallback(activity, 2), new ZoneCallback(activity, 3), (byte) 0
                        );
                        request.setTag(activity.lock);
                        request.setShouldCache(false);
                        // 15,000 ms timeout, zero retries and a backoff multiplier of 1.0, so a
                        // slow save fails once rather than being re-sent.
                        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 0, 1.0f));
                        RequestQueueHolder.getRequestQueue(activity).add(request);
                    } catch (Exception e) { e.printStackTrace(); }
                } else {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("name", nameText);
                        params.put("lat", activity.lat);
                        params.put("lng", activity.lng);
                        params.put("radius", radius);
                        params.put("night_mode", nightFlag);
                        // toString on a null selection throws, and the exception is caught and
                        // printed below, so no request is sent.
                        String regionText = activity.subtypeSpinner.getSelectedItem().toString();
                        String cityText = activity.typeSpinner.getSelectedItem().toString();
                        // Unlike the update branch, the whole create request is skipped when
                        // either spinner holds its excluded string.
                        if (!"\u041e\u0431\u043b\u0430\u0441\u0442".equals(cityText)
                                && !"\u041e\u0431\u0449\u0438\u043d\u0430".equals(regionText)) {
                            params.put("region", cityText);
                            params.put("city", regionText);
                            AuthHeaderRequest request = new AuthHeaderRequest(
                                activity, params,
                                new ZoneCallback(activity, 4), new ZoneCallback(activity, 5)
                            );
                            request.setTag(activity.lock);
                            request.setShouldCache(false);
                            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 0, 1.0f));
                            RequestQueueHolder.getRequestQueue(activity).add(request);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
                return;
            }
        }
    }
}
