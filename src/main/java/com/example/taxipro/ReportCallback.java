package com.example.taxipro;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The reply to a stand check-in, check-out or heartbeat. When it is still for this service and
 * driver, the reported zone and sequence become current and the next report may go out.
 */
public final class ReportCallback implements Response.Listener<JSONObject> {
    public final LocationService service;
    public final LocationState state;
    public final Integer zoneId;
    public final long observationSeq;

    public ReportCallback(LocationService service, LocationState state, Integer zoneId, long observationSeq) {
        this.service = service;
        this.state = state;
        this.zoneId = zoneId;
        this.observationSeq = observationSeq;
    }

    @Override
    public final void onResponse(JSONObject response) {
        LocationService service = this.service;
        if (service.shuttingDown || !state.matchesContext(service)) return;
        service.checkinPending = false;
        String status = response == null ? "" : response.optString("status", "");
        if ("ok".equals(status) || "success".equals(status)) {
            service.currentZoneId = zoneId;
            service.lastObservationSeq = Math.max(service.lastObservationSeq, observationSeq);
        }
    }
}
