package com.example.taxipro;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Registration2's request failures: mode 0 the phone check, mode 1 the Google link. */
public final class RegistrationCallback2 implements Response.ErrorListener {
    public final int mode;
    public final Registration2 registration;

    public RegistrationCallback2(Registration2 registration, int mode) {
        this.mode = mode;
        this.registration = registration;
    }

    /** The failure is shown in the screen's error line, unless the screen is going away. */
    @Override
    public final void onErrorResponse(VolleyError error) {
        Registration2 registration = this.registration;
        if (registration.isFinishing() || registration.isDestroyed()) {
            return;
        }
        switch (mode) {
            case 0:
                registration.errorView.setText(ApiErrorHelper.errorMessage(error,
                        "Телефонът не може да се провери. Опитайте отново."));
                return;
            default:
                registration.errorView.setText(ApiErrorHelper.errorMessage(error,
                        "Свързването с Google не успя. Опитайте отново."));
                return;
        }
    }
}
