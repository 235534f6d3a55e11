package com.example.taxipro;

import java.util.Objects;

/**
 * A snapshot of the driver's stand query: who asks (driver id and session token), for which
 * region and city, in which driving role, and whether taxi stands are allowed. A request made
 * under one snapshot is acted on only while a fresh snapshot still matches it.
 */
public final class RequestScope {
    public final String driverId;
    public final String token;
    public final String region;
    public final String city;
    public final String role;
    public final boolean standsAllowed;

    public RequestScope(String driverId, String token, String region, String city, String role, boolean standsAllowed) {
        this.driverId = driverId == null ? "" : driverId;
        this.token = token == null ? "" : token;
        this.region = region == null ? "" : region;
        this.city = city == null ? "" : city;
        this.role = role == null ? "" : role;
        this.standsAllowed = standsAllowed;
    }

    /** True when other is the same usable query: same driver, session, place and role, stands allowed. */
    public boolean matches(RequestScope other) {
        return other != null && standsAllowed && other.standsAllowed
                && !driverId.isEmpty() && !token.isEmpty()
                && driverId.equals(other.driverId) && token.equals(other.token)
                && region.equals(other.region) && city.equals(other.city)
                && Objects.equals(role, other.role);
    }
}
