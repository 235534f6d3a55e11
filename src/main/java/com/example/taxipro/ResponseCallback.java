/*
 * Callback pair for a JSON request: the parsed response, or a failure code with a message.
 */
package com.example.taxipro;

import org.json.JSONObject;

public interface ResponseCallback {
  void onSuccess(JSONObject response);
  void onFailure(String code, String message);
}
