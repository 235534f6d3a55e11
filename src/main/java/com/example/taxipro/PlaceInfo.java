/*
 * Turns one positional JSON array into a place record. Slots hold key, name, municipality,
 * province, then optional address, notes, coordinates, codes and type. Missing optional slots get
 * defaults built from the required ones, and the mutable label is what toString shows in lists.
 */
package com.example.taxipro;

import org.json.JSONArray;
import org.json.JSONException;

public final class PlaceInfo {
    public final String category;
    public final String code;
    public final String fullAddress;
    public final double latitude;
    public final double longitude;
    public final String name;
    public final String notes;
    public final String region;
    public final String airportName;
    public final String iataCode;
    public final String placeType;
    public boolean flagged;
    public final String province;
    public String label;
    public final String key;
    public final String subtype;

    public PlaceInfo(JSONArray array) throws JSONException {
        new JSONArray(array.toString());
        // Slots 0 to 3 are read with getString, so a missing key, name, region or province throws
        // JSONException; every other slot has a fallback.
        String placeKey = array.getString(0);
        this.key = placeKey;
        this.category = array.optString(13, "");
        this.code = array.optString(8, "");
        this.subtype = array.optString(9, "");
        String rawName = array.getString(1);
        // For airport keys without slot 10, the name is cut at the first " — " separator, so "X —
        // Y" gives "X".
        this.airportName = placeKey.startsWith("airport-") ? array.optString(10, rawName.split(" — ", 2)[0]) : "";
        this.iataCode = placeKey.startsWith("airport-") ? array.optString(11, "") : "";
        // An explicit slot 12 wins; otherwise the type comes from the key prefix first, then from
        // the settlement prefix of the raw name, else it is empty.
        this.placeType = !array.optString(12, "").isEmpty() ? array.getString(12) : placeKey.startsWith("airport-") ? "летище" : placeKey.startsWith("osm-hotel-") ? "хотел" : rawName.startsWith("с.") ? "село" : rawName.startsWith("гр.") ? "град" : rawName.startsWith("к.к.") ? "курорт" : rawName.startsWith("ман.") ? "манастир" : placeKey.equals("poi-novo-selo-range") ? "полигон" : "";
        String shortName = rawName.replaceFirst("^(?:гр\\.|с\\.|к\\.к\\.|ман\\.)\\s*", "");
        this.name = shortName;
        this.region = array.getString(2);
        this.province = array.getString(3);
        // The default address keeps the prefixed raw name, while name and label use the stripped
        // form; e.g. "с. X" gives name "X" and label "(с) X — " plus the province.
        this.fullAddress = array.optString(4, rawName + ", община " + this.region + ", област " + this.province + ", България");
        this.notes = array.optString(5, "");
        // Missing coordinates become NaN, so callers must check before using them.
        this.latitude = array.optDouble(6, Double.NaN);
        this.longitude = array.optDouble(7, Double.NaN);
        this.label = (rawName.startsWith("с.") ? "(с) " : "") + shortName + " — " + this.province;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
