/*
 * Handles Volley results for LocationService requests, each tied to the LocationState it was made
 * for. Every branch ignores the result if the service is shutting down or that state no longer
 * matches. On error, type 1 clears standFetchPending and other types clear checkinPending. On
 * success, the stand list replaces standZones.
 */
package com.example.taxipro;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class StandFetchCallback implements Response.ErrorListener,Response.Listener<JSONObject>
{
	public final int actionType;
	public final LocationService service;
	public final LocationState zone;

	public StandFetchCallback(LocationService service,LocationState state,int actionType)
	{
		this.actionType = actionType;
		this.service = service;
		zone = state;
	}
	@Override
	public void onErrorResponse(VolleyError error){
	switch(actionType){
		case 1:
			if(!service.shuttingDown&&zone.matchesContext(service))service.standFetchPending=false;

			break;
	default:
		if(service.shuttingDown||!zone.matchesContext(service))break;
		service.checkinPending=false;
	}
	}
	@Override
	public void onResponse(JSONObject response){
		JSONObject object=response;
		if(!service.shuttingDown&&zone.matchesContext(service)){
			service.standFetchPending=false;LocationState current=LocationService.getActiveCandidate(service);
			// only accept the stand list while still near the requested position
			if(current!=null&&!(current.location.distanceTo(zone.location)>=1000f)){
			try{
				ArrayList parsed=LocationService.parseStandZones(object);
				// The zones are replaced in place. On a JSONException the old zones and the ready
				// flag stay as they were.
				service.standZones.clear();service.standZones.addAll(parsed);
				service.standZonesReady=true;
				service.reportStandZone(current,false);
			}catch(JSONException e){Log.w("ZONE","Invalid stand list",e);}
			}
		}
	}
}
