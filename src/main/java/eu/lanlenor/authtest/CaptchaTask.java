/*
 * Background job that fetches a captcha token for the given key and action. It passes the token,
 * or else the exception's message, to the service's replyWithResult on the main thread. On failure
 * the token stays null, and the error text may itself be null if the exception had no message.
 */
package eu.lanlenor.authtest;

import android.os.Messenger;

public final class CaptchaTask implements Runnable {

    public final ColdCaptchaService service;
    public final String key;
    public final String action;
    public final Messenger replyTo;

    public CaptchaTask(ColdCaptchaService service, String key, String action, Messenger replyTo) {
        this.service = service;
        this.key = key;
        this.action = action;
        this.replyTo = replyTo;
    }

    @Override
    public void run() {
        String token = null;
        String error = null;
        try {
            token = AuthStrings.fetchCaptchaToken(service.getApplication(), key, action);
        } catch (Exception e) {
            error = e.getMessage();
        }
        var finalToken = token;
        var finalError = error;
        // the reply is sent from the main thread
        service.mainHandler.post(() -> service.replyWithResult(replyTo, finalToken, finalError));
    }
}
