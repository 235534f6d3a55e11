package com.example.taxipro;

import java.util.LinkedHashMap;

/** Small bounded key/value store; the eldest entry is dropped once it holds more than 1,500. */
public final class LruStringCache {

    public final LinkedHashMap<String, String> entries;

    /** Both variants start with an empty map. */
    public LruStringCache(int variant) {
        entries = new LinkedHashMap<>();
    }

    /** Builds the key for one signal from its id, normalised type and speed limit. */
    public static String signalKey(TrafficSignal signal) {
        return signal.getId() + "|" + TaxiUtils.normalizeType(signal.getType()) + "|"
                + signal.getSpeedLimit();
    }

    /** Adds an entry, evicting the eldest entry once there are more than 1,500. */
    public void put(String key, String value) {
        entries.put(key, value);
        if (entries.size() <= 1500) return;
        String eldest = entries.keySet().iterator().next();
        entries.remove(eldest);
    }

    /**
     * Copies entries from a map of at most 1,500 entries; four-part "signal:" values
     * are rewritten to id, normalised type and the last part.
     */
    public void putAllFiltered(java.util.Map<?, ?> source) {
        if (source == null || source.size() > 1500) return;
        for (java.util.Map.Entry<?, ?> entry : source.entrySet()) {
            String value = (String) entry.getValue();
            if (value == null || entry.getKey() == null) continue;
            if (((String) entry.getKey()).startsWith("signal:")) {
                String[] parts = value.split("\\|", -1);
                if (parts.length == 4) {
                    value = parts[0] + "|" + TaxiUtils.normalizeType(parts[1]) + "|" + parts[3];
                }
            }
            put((String) entry.getKey(), value);
        }
    }

    /** SHA-256 over the length-prefixed event fields, as lowercase hex. */
    public static String computeEventHash(ApiRoadData.Event event) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            String[] values = {
                    event.kind,
                    event.description,
                    event.end,
                    Double.toString(event.lat),
                    Double.toString(event.lon)
            };
            for (String value : values) {
                byte[] bytes = String.valueOf(value).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                digest.update(java.nio.ByteBuffer.allocate(4).putInt(bytes.length).array());
                digest.update(bytes);
            }
            StringBuilder hash = new StringBuilder();
            for (byte value : digest.digest()) {
                hash.append(String.format(java.util.Locale.ROOT, "%02x", value & 0xff));
            }
            return hash.toString();
        } catch (java.security.NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }
}
