/*
 * Receives a result either as a key and value pair or as a parsed JSON object.
 */
package com.example.taxipro;

import org.json.JSONObject;

public interface ResultListener
{
    void onPairResult(String key, String value);
    void onJsonResult(JSONObject result);
}
