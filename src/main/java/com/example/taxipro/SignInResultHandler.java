/*
 * Reports failed login requests back to MainActivity. Each mode clears the loading state and shows
 * a message built by ApiErrorHelper.errorMessage from the VolleyError and a mode-specific
 * fallback. Nothing is touched once the activity is finishing or destroyed.
 */
package com.example.taxipro;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed login request on MainActivity: mode 0 the Google login (it also ends the Google sign-in
 * progress), other modes the phone login. Both show the server's message or their own fallback.
 */
public final class SignInResultHandler implements Response.ErrorListener {
    /**
     * 0 selects the Google branch; any other value selects the phone branch.
     */
    public final int mode;

    public final MainActivity activity;

    public SignInResultHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError requestError) {
        switch (mode) {
            case 0:
                // Skipping the UI calls here keeps a late reply from updating an activity that is
                // finishing or already destroyed.
                if (!activity.isFinishing()
                        && !activity.isDestroyed()) {
                    activity.setLoading(false);
                    // Only mode 0 also ends the sign-in progress; the other mode leaves it
                    // unchanged.
                    activity.setSignInProgress(false);
                    // errorMessage is given the error and a fallback text, and its result is shown
                    // with showError.
                    activity.showError(ApiErrorHelper.errorMessage(requestError,
                            "\u041d\u044f\u043c\u0430 \u043e\u0442\u0433\u043e\u0432\u043e\u0440 \u043e\u0442 \u0441\u044a\u0440\u0432\u044a\u0440\u0430 \u043f\u0440\u0438 Google \u0432\u0445\u043e\u0434"));
                }
                break;
            default:
                if (!activity.isFinishing()
                        && !activity.isDestroyed()) {
                    activity.setLoading(false);
                    // Same checks and loading reset as mode 0, with a different fallback text.
                    activity.showError(ApiErrorHelper.errorMessage(requestError,
                            "\u0412\u0445\u043e\u0434\u044a\u0442 \u043d\u0435 \u0437\u0430\u0432\u044a\u0440\u0448\u0438. \u041f\u0440\u043e\u0432\u0435\u0440\u0435\u0442\u0435 "
                                    + "\u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 "
                                    + "\u0432\u0440\u044a\u0437\u043a\u0430\u0442\u0430 \u0438 \u043e\u043f\u0438\u0442\u0430\u0439\u0442\u0435 \u043e\u0442\u043d\u043e\u0432\u043e."));
                }
                break;
        }
    }
}
