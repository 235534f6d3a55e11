package com.example.taxipro;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder (a device service; Robolectric's own answers per instance and empty): it knows the
 * places of the run, the system property device.places, read at each call: entries separated by ";", each
 * "LAT,LNG,LOCALITY,SUB_ADMIN_AREA" (either name may be empty), e.g.
 * -Ddevice.places="42.6977,23.3219,София,Столична". A position is named by the known places nearest it.
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> places = new ArrayList<>();
        for (String entry : System.getProperty("device.places", "").split(";")) {
            String[] f = entry.trim().split(",", -1);
            if (f.length < 4) continue;
            Address address = new Address(Locale.getDefault());
            address.setLatitude(Double.parseDouble(f[0].trim()));
            address.setLongitude(Double.parseDouble(f[1].trim()));
            if (!f[2].isEmpty()) address.setLocality(f[2]);
            if (!f[3].isEmpty()) address.setSubAdminArea(f[3]);
            places.add(address);
        }
        double cos = Math.cos(Math.toRadians(latitude));
        places.sort(Comparator.comparingDouble(a ->
                Math.hypot(a.getLatitude() - latitude, (a.getLongitude() - longitude) * cos)));
        return places.subList(0, Math.min(maxResults, places.size()));
    }
}
