/*
 * Loads a bundled JSON asset holding two string-to-string tables, "byId" and "byName", and
 * publishes them as static read-only maps. Until load succeeds, both fields point at one shared
 * empty map. load reads the whole asset, parses both tables into local maps, and assigns the
 * fields only after both parses succeed, so a read or parse error leaves the previous maps in
 * place.
 */
package com.example.taxipro;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LatinNameTable {
    public static volatile Map<String, String> latinById;
    /**
     * Both fields start as the same immutable empty map, so lookups before load return null
     * instead of failing.
     */
    public static volatile Map<String, String> latinByName = (latinById = Collections.emptyMap());

    public static void load(Context context) throws IOException, JSONException {
        StringBuilder jsonBuilder = new StringBuilder();
        try (Reader reader = new InputStreamReader(
                context.getAssets().open("bg_latin_names.json"), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            // Reads 4096-char chunks until read returns -1, appending only the count actually
            // read.
            for (int result = 0; (result = reader.read(buffer)) != -1; ) {
                jsonBuilder.append(buffer, 0, result);
            }
        }
        JSONObject root = new JSONObject(jsonBuilder.toString());

        // A missing "byId" or "byName" object makes getJSONObject throw before either field is
        // replaced.
        JSONObject byIdNode = root.getJSONObject("byId");
        Map<String, String> byId = new HashMap<>();
        for (Iterator<String> it = byIdNode.keys(); it.hasNext(); ) {
            String key = it.next();
            byId.put(key, byIdNode.getString(key));
        }

        JSONObject byNameNode = root.getJSONObject("byName");
        Map<String, String> byName = new HashMap<>();
        for (Iterator<String> it = byNameNode.keys(); it.hasNext(); ) {
            String key = it.next();
            byName.put(key, byNameNode.getString(key));
        }


        // The two fields are set one after the other, so a reader between these lines can see the
        // new id table with the old name table.
        latinById = Collections.unmodifiableMap(new HashMap<>(byId));
        latinByName = Collections.unmodifiableMap(new HashMap<>(byName));
    }
}
