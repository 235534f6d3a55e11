package com.example.taxipro;

import android.content.DialogInterface;

import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;

// Dialog listener that deletes the chosen zone on the server.
public final class ZoneDeleteClickListener implements DialogInterface.OnClickListener {
  public final ZoneListActivity activity;

  public final int zoneIndex;

  public ZoneDeleteClickListener(ZoneListActivity activity, int zoneIndex) {
    this.activity = activity;
    this.zoneIndex = zoneIndex;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int index) {
    ZoneListActivity activity = this.activity;
    // zoneIndex is resolved against the activity's current zone ids (extras) when the button is clicked.
    int zoneId = ((Integer) activity.extras.get(zoneIndex));

    try {
      JSONObject request = new JSONObject();
      // Request body: {"id": zoneId}.
      request.put("id", zoneId);
      JsonObjectRequest request1 =
              new JsonObjectRequest(
                      1,
                      BackendConfig.API + "zones_delete.php",
                      request,
                      new ZoneListResponse(activity, 1),
                      new InsetsPaddingListener(0));
      RequestQueueHolder.getRequestQueue(activity).add(request1);
    } catch (Exception e) {
      // Failures while building or queueing the request are only printed.
      e.printStackTrace();
    }
  }
}
