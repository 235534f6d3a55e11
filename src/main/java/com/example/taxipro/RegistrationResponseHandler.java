/*
 * Volley string listener for two kinds of registration reply on a Registration2 screen, chosen by
 * mode. Mode 0 reads an account status check: a free address moves on to Registration3, and an
 * existing one sets how the password is entered and may show the existing-account dialog. Any
 * other mode reads a link reply. On success it stores the token and, if that worked, the driver
 * prefs, then restarts at the menu or at MainActivity. Parse failures in both modes are swallowed,
 * so a malformed body leaves the screen unchanged.
 */
package com.example.taxipro;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

public final class RegistrationResponseHandler implements Response.Listener<String> {
    public final int mode;
    public final Registration2 registration;
    public final String email;

    public RegistrationResponseHandler(Registration2 registration, String email, int mode) {
        this.mode = mode;
        this.registration = registration;
        this.email = email;
    }

    @Override
    public final void onResponse(String body) {
        Registration2 reg = registration;
        String email = this.email;
        int mode = this.mode;
        switch (mode) {
            case 0: {
                int zeroValue = Registration2.zeroValue;
                reg.getClass();
                try {
                    JSONObject info = new JSONObject(body.trim());
                    String status = info.optString("status", "");
                    if ("free".equals(status)) {
                        Intent intent = new Intent(reg, Registration3.class);
                        intent.putExtra("auth_provider", reg.appState.authProvider);
                        reg.startActivity(intent);
                        reg.finish();
                    } else if ("exists".equals(status)) {
                        boolean isText = "text".equals(info.optString("password_input", ""));
                        // The server's password_input field decides whenever it is present; the
                        // super-admin phone check applies only when the field is absent. For
                        // example, {"password_input":"hidden"} gives false even for that phone.
                        if (isText || (!info.has("password_input") && PhoneInputWatcher.isSuperAdminPhone(reg, email))) {
                            reg.inputSecured = true;
                        } else {
                            reg.inputSecured = false;
                        }
                        // The dialog is skipped when the account already has Google linked. A
                        // missing has_google counts as false.
                        if (!info.optBoolean("has_google", false)) {
                            reg.showExistingAccountDialog(email);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            default: {
                int zeroValue = Registration2.zeroValue;
                reg.getClass();
                try {
                    JSONObject info = new JSONObject(body.trim());
                    if ("success".equals(info.optString("status", ""))) {
                        // If saving the token fails, the user goes back to MainActivity instead of
                        // into the app.
                        if (ApiErrorHelper.saveToken(info)) {
                            JSONObject driver = info.getJSONObject("driver");
                            ApiErrorHelper.saveDriverPrefs(reg, email, driver);
                            reg.startActivity(new Intent(reg, menu.class));
                        } else {
                            reg.startActivity(new Intent(reg, MainActivity.class));
                        }
                        // finishAffinity closes every lower activity of this task as well, so back
                        // does not return to registration.
                        reg.finishAffinity();
                    } else {
                        // A failure reply without a message shows a default text.
                        String msg = info.optString("message", "Link \u043d\u0435\u0443\u0441\u043f\u0435\u0448\u0435\u043d");
                        reg.errorView.setText(msg);
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
    }
}
