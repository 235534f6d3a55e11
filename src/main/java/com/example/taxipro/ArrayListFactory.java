/*
 * Maps one input object to one result, and the constructor's kind chooses the mapping: road events
 * become badge text or a "kind:id" key, JSON yields a phone string, kind 5 builds a fresh
 * DeviceState, and the remaining kinds return a new empty ArrayList.
 */
package com.example.taxipro;

import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONObject;

public final class ArrayListFactory implements Function {
    public final int kind;
    public ArrayListFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        Object result = null;
        switch (kind) {
            case 0:
                ApiRoadData.Event v = (ApiRoadData.Event) obj;
                // Splitting on blank lines keeps only the last paragraph: "Title\n\nBody" gives
                // "Body", and a description without a blank line is used whole.
                String[] parts = v.description.split("\n\n");
                String bodyTxt = parts.length > 1 ? parts[parts.length - 1] : parts[0];
                bodyTxt = bodyTxt.trim();

                // Longer texts are cut to 97 characters plus the ellipsis, so a 150-character body
                // shows as 98 characters.
                if (bodyTxt.length() > 100) {
                    bodyTxt = bodyTxt.substring(0, 97) + "…";
                }

                // Only the exact kind "Maintenance" gets the first badge title; every other kind
                // gets the second.
                String badgeTitle = v.kind.equals("Maintenance")
                        ? "РЕМОНТ" : "ЗАТВОРЕН ПЪТ";
                result = badgeTitle + " · " + bodyTxt;
                break;
            case 1:
                ApiRoadData.Event ev = (ApiRoadData.Event) obj;
                // A null id leaves the key ending in the colon, for example "Maintenance:".
                result = ev.kind + ":" + (ev.id != null ? ev.id : "");
                break;
            case 2:
                Long k2 = (Long) obj;
                result = new ArrayList();
                break;
            case 3:
                JSONObject item3 = (JSONObject) obj;
                int index = FriendsActivity.DEFAULT_INDEX;
                result = item3.optString("phone", "");
                break;
            case 4:
                Long k3 = (Long) obj;
                result = new ArrayList();
                break;
            case 5:
                String deviceId = (String) obj;
                DeviceState state = new DeviceState();
                state.timestamp = -1L;
                state.value = Float.NaN;
                result = state;
                break;
            default:
                Long k4 = (Long) obj;
                result = new ArrayList();
                break;
        }
        return result;
    }
}
