/*
 * Declares three callbacks: a JSON result, an error message, and a plain message.
 */
package com.example.taxipro;

import org.json.JSONObject;

public interface RequestCallback {
    void onSuccess(JSONObject serverData);
    void onError(String message);
    void onMessage(String message);
}
