/*
 * Reports either a JSON object on success or a message with an error string.
 */
package com.example.taxipro;

import org.json.JSONObject;

public interface JsonResultCallback {

    void onSuccess(JSONObject data);

    void onFailure(String message, String error);
}
