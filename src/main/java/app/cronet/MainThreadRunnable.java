/*
 * Static pass-through helpers for the android.net.http option builders. Each public static method
 * forwards its one argument to the single builder setter named in its Javadoc and discards
 * whatever that setter returns, so calls cannot be chained. The class is abstract and keeps no
 * state, so the helpers are called on the class and work directly on the builder passed in. The
 * HttpEngine.Builder helpers take already built QuicOptions, DnsOptions and
 * ConnectionMigrationOptions objects. Those option builders therefore have to be filled through
 * their own helpers and built before the results are passed to applyQuicOptions, applyDnsOptions
 * or applyConnectionMigrationOptions.
 */
package app.cronet;

import android.net.http.ConnectionMigrationOptions;
import android.net.http.DnsOptions;
import android.net.http.HttpEngine;
import android.net.http.QuicOptions;

import java.time.Duration;

/**
 * Static wrappers around the android.net.http builder setters.
 */
public abstract class MainThreadRunnable {

    /**
     * Empty body. A call only makes the JVM load and initialize this class, and the class has no
     * static fields or initializer blocks, so it has no further effect.
     */
    public static void prepare(){}

    // ── QuicOptions.Builder ───────────────────────────────────────────────────

    /** QuicOptions.Builder::setIdleConnectionTimeout */
    public static void applyIdleConnectionTimeout(QuicOptions.Builder b, Duration d)   { b.setIdleConnectionTimeout(d); }
    /** QuicOptions.Builder::setHandshakeUserAgent */
    public static void applyHandshakeUserAgent(QuicOptions.Builder b, String ua)       { b.setHandshakeUserAgent(ua); }
    /** QuicOptions.Builder::setInMemoryServerConfigsCacheSize */
    public static void applyInMemoryServerConfigsCacheSize(QuicOptions.Builder b, int n){ b.setInMemoryServerConfigsCacheSize(n); }
    /** QuicOptions.Builder::addAllowedQuicHost */
    public static void addAllowedQuicHost(QuicOptions.Builder b, String host)          { b.addAllowedQuicHost(host); }

    // ── ConnectionMigrationOptions.Builder ───────────────────────────────────

    /** ConnectionMigrationOptions.Builder::setPathDegradationMigration */
    public static void applyPathDegradationMigration(ConnectionMigrationOptions.Builder b, int v)      { b.setPathDegradationMigration(v); }
    /** ConnectionMigrationOptions.Builder::setDefaultNetworkMigration */
    public static void applyDefaultNetworkMigration(ConnectionMigrationOptions.Builder b, int v)       { b.setDefaultNetworkMigration(v); }
    /** ConnectionMigrationOptions.Builder::setAllowNonDefaultNetworkUsage */
    public static void applyAllowNonDefaultNetwork(ConnectionMigrationOptions.Builder b, int v)        { b.setAllowNonDefaultNetworkUsage(v); }

    // ── DnsOptions.StaleDnsOptions.Builder ───────────────────────────────────

    /** DnsOptions.StaleDnsOptions.Builder::setFreshLookupTimeout */
    public static void applyFreshLookupTimeout(DnsOptions.StaleDnsOptions.Builder b, Duration d){ b.setFreshLookupTimeout(d); }
    /** DnsOptions.StaleDnsOptions.Builder::setMaxExpiredDelay */
    public static void applyMaxExpiredDelay(DnsOptions.StaleDnsOptions.Builder b, Duration d)  { b.setMaxExpiredDelay(d); }

    // ── DnsOptions.Builder ───────────────────────────────────────────────────

    /** DnsOptions.Builder::setPersistHostCachePeriod */
    public static void applyPersistHostCachePeriod(DnsOptions.Builder b, Duration d)           { b.setPersistHostCachePeriod(d); }

    // ── HttpEngine.Builder ───────────────────────────────────────────────────

    /** HttpEngine.Builder::setQuicOptions */
    public static void applyQuicOptions(HttpEngine.Builder b, QuicOptions opts)                { b.setQuicOptions(opts); }
    /** HttpEngine.Builder::setDnsOptions */
    public static void applyDnsOptions(HttpEngine.Builder b, DnsOptions opts)                  { b.setDnsOptions(opts); }
    /** HttpEngine.Builder::setConnectionMigrationOptions */
    public static void applyConnectionMigrationOptions(HttpEngine.Builder b, ConnectionMigrationOptions opts){ b.setConnectionMigrationOptions(opts); }
    /** HttpEngine.Builder::setUserAgent */
    public static void applyUserAgent(HttpEngine.Builder b, String ua)                         { b.setUserAgent(ua); }
}
