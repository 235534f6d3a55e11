/*
 * Main-thread task that reports a failed request on the registration screen and does nothing once
 * its request id is no longer current. After the general error display, it decides whether the
 * pending submission is given up. If so, the submission keys saved under the state's payload are
 * removed from the draft preferences. Otherwise a fixed follow-up message is shown on the
 * registration view, prefixed in some cases by the error's own text.
 */
package eu.lanlenor.authtest;

public final class ShowErrorTask implements Runnable {
    public final SmsRegistrationActivity activity;
    public final int requestId;
    public final Exception error;

    public final RequestSession state;

    public final boolean retryable;

    public ShowErrorTask(SmsRegistrationActivity activity, int requestId,
                         Exception error, RequestSession state,
                         boolean retryable) {
        this.activity = activity;
        this.requestId = requestId;
        this.error = error;
        this.state = state;
        this.retryable = retryable;
    }

    @Override
    public final void run() {
        if (!activity.isCurrentRequest(requestId)) {
            return;
        }
        activity.showError(error);
        // Without the retryable flag, the keys are removed only when the session is no longer
        // active. Retryable errors that are not API errors always keep them.
        boolean stateInactive = !state.active,
                shouldRemove = stateInactive && !retryable;
        if (retryable && error instanceof ApiException) {
            ApiException apiError = (ApiException) error;
            // For a retryable API error, a status of 500 or more always keeps the keys. A lower
            // status removes them when the session is inactive or the code is invalid_request; for
            // example, 400 invalid_request removes them even while active, and 503 keeps them.
            shouldRemove = apiError.httpStatus < 500
                    && (stateInactive || "invalid_request".equals(
                            apiError.code));
        }
        if (shouldRemove) {
            RequestSession.removeSubmissionKeys(activity.draftPrefs,
                    (String) state.payload);
            return;
        }

        boolean captcha = error instanceof ApiException
                && "captcha_required".equals(
                ((ApiException) error).code);
        // The error's message is put on its own first line unless the error is captcha_required or
        // its message is the fixed fallback text that ColdCaptchaService also uses.
        String message = !captcha && !"\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043e\u0431\u043d\u043e\u0432\u0438. \u041e\u0442\u0432\u043e\u0440\u0438 \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u2192 \u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u2192 DABG \u2192 \u041f\u0440\u0438\u043d\u0443\u0434\u0438\u0442\u0435\u043b\u043d\u043e \u0441\u043f\u0438\u0440\u0430\u043d\u0435, \u043f\u043e\u0441\u043b\u0435 \u043e\u0442\u0432\u043e\u0440\u0438 DABG \u043e\u0442\u043d\u043e\u0432\u043e. \u041d\u0435 \u0438\u0437\u0442\u0440\u0438\u0432\u0430\u0439 \u0434\u0430\u043d\u043d\u0438\u0442\u0435."
                .equals(error.getMessage())
                ? error.getMessage() + '\n' : "";

        activity.registrationView.showError(message
                        + "\u041d\u044f\u043c\u0430 \u043f\u043e\u0442\u0432\u044a\u0440\u0434\u0435\u043d \u043e\u0442\u0433\u043e\u0432\u043e\u0440. \u041f\u0440\u043e\u0444\u0438\u043b\u044a\u0442 \u043c\u043e\u0436\u0435 \u0432\u0435\u0447\u0435 \u0434\u0430 \u0435 \u0441\u044a\u0437\u0434\u0430\u0434\u0435\u043d. \u041c\u043e\u0436\u0435\u0448 \u0434\u0430 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0448 \u0437\u0430\u043f\u0438\u0441\u0430 \u0438\u043b\u0438 \u0434\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0448 \u0412\u0425\u041e\u0414 \u0441 \u0438\u0437\u0431\u0440\u0430\u043d\u0430\u0442\u0430 \u043f\u0430\u0440\u043e\u043b\u0430.",
                true
        );
    }
}
