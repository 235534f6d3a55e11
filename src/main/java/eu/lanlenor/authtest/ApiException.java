/*
 * Carries a failed API call's HTTP status, error code and retry delay, with a message chosen from
 * the error JSON.
 */
package eu.lanlenor.authtest;

import java.io.IOException;

import org.json.JSONObject;

public final class ApiException extends IOException {
    public final int httpStatus;
    public final String code;
    public final long retryAfter;

    public ApiException(int status, JSONObject error) {
        super(messageFor(status, error));
        httpStatus = status;
        // Falls back to request_failed when the JSON has no code.
        code = error.optString("code", "request_failed");
        // optLong gives 0 when retry_after is absent or not a number.
        retryAfter = error.optLong("retry_after");
    }

    /**
     * Reads code with no fallback, so a missing code matches neither special case and returns the
     * JSON message or the built-in default text.
     */
    private static String messageFor(int status, JSONObject error) {
        String code = error.optString("code");
        String message = error.optString("message",
                "\u0417\u0430\u044f\u0432\u043a\u0430\u0442\u0430 \u043d\u0435 \u0435 \u043f\u043e\u0442\u0432\u044a\u0440\u0434\u0435\u043d\u0430.");
        // Each of the two known codes gets fixed text that embeds the code name and the status,
        // for example (HTTP 429), and ignores the server's message.
        if ("captcha_required".equals(code)) {
            return "\u0421\u044a\u0440\u0432\u044a\u0440\u043d\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430: CAPTCHA_REQUIRED (HTTP " + status + "). \u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043e\u0431\u043d\u043e\u0432\u0438. \u041e\u0442\u0432\u043e\u0440\u0438 \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u2192 \u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u2192 Marlin \u2192 \u041f\u0440\u0438\u043d\u0443\u0434\u0438\u0442\u0435\u043b\u043d\u043e \u0441\u043f\u0438\u0440\u0430\u043d\u0435, \u043f\u043e\u0441\u043b\u0435 \u043e\u0442\u0432\u043e\u0440\u0438 Marlin \u043e\u0442\u043d\u043e\u0432\u043e. \u041d\u0435 \u0438\u0437\u0442\u0440\u0438\u0432\u0430\u0439 \u0434\u0430\u043d\u043d\u0438\u0442\u0435.";
        }
        if ("verification_unavailable".equals(code)) {
            return "\u0421\u044a\u0440\u0432\u044a\u0440\u043d\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430: VERIFICATION_UNAVAILABLE (HTTP " + status + "). \u041e\u043f\u0438\u0442\u0430\u0439 \u043e\u0442\u043d\u043e\u0432\u043e.";
        }
        return message;
    }
}
