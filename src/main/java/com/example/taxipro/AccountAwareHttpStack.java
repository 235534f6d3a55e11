/*
 * Sends Volley requests over HttpURLConnection, adding account checks for URLs that
 * RoadSignalParser.isAllowedEndpoint accepts. For such a URL it finds the request's
 * AuthorizedRequest session in RequestQueueHolder.weakCache and checks it before and after
 * building the headers. It then sends a RawRequest built from that session in place of the
 * original. It reads the whole response body, lets ApiErrorHelper look for a session error, and
 * returns a new response over the buffered bytes. Any other URL goes straight to HurlStack. Any
 * Throwable raised along the way, checked or not, is rethrown unchanged.
 */
package com.example.taxipro;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public final class AccountAwareHttpStack extends HurlStack {

    /**
     * Every connection of the protected queue is opened here.
     */
    @Override
    protected final HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);

        // Redirects are not followed for any request.
        connection.setInstanceFollowRedirects(false);
        // With redirects off, a 3xx status and its headers come back to the caller as the response
        // itself.
        return connection;
    }

    @Override
    public final HttpResponse executeRequest(Request<?> sysRequest, java.util.Map<String, String> headers) {
        try {
            String sysUrl = sysRequest.getUrl();
            // This flag controls both the session checks before sending and the body buffering
            // after it; for a URL that fails it, the request and the response pass through
            // untouched.
            boolean allowed = RoadSignalParser.isAllowedEndpoint(sysUrl);
            Request<?> sysActual = sysRequest;
            AuthorizedRequest sessionState = null;
            String responseAppId = null;

            if (allowed) {
                // A missing cache entry is handled the same way as a session that is no longer
                // authorized: the request fails before anything is sent.
                sessionState = (AuthorizedRequest) RequestQueueHolder.weakCache.get(sysRequest);
                if (sessionState == null || !sessionState.isAuthorized()) {
                    throw new AuthFailureError("Account changed before dispatch");
                }

                // An error already recorded on the session is thrown as is, before any network
                // access.
                AuthFailureError error = sessionState.error;
                if (error != null) {
                    throw error;
                }

                // Building the headers re-validates the session; the account is checked again afterwards.
                sysRequest.getHeaders();
                if (!sessionState.isAuthorized()) {
                    throw new AuthFailureError("Account changed during dispatch validation");
                }

                // The token is captured here, so the session-error handler gets the token this
                // request was sent with even if the session changes while the call runs.
                responseAppId = sessionState.bearerToken;
                // Only the method, the URL and the retry policy carry over from the original
                // request; the header map given to this method is still the one passed to super.
                Request<?> sysScoped = new RawRequest(sysRequest.getMethod(), sysUrl, sessionState);
                sysScoped.setRetryPolicy(sysRequest.getRetryPolicy());
                sysActual = sysScoped;
            }

            HttpResponse sysResponse = super.executeRequest(sysActual, headers);

            if (allowed) {
                InputStream inputStream = sysResponse.getContent();
                if (inputStream != null) {
                    // The body is buffered so it can be inspected and still be handed on.
                    byte[] sysResponseResponseBytes;
                    try (InputStream responseResponse = inputStream;
                         ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        // Reads in 4096-byte chunks until read returns -1; try-with-resources
                        // closes the original stream even if a read fails.
                        byte[] responseResponseChunk = new byte[4096];
                        int len;
                        while ((len = responseResponse.read(responseResponseChunk)) != -1) {
                            out.write(responseResponseChunk, 0, len);
                        }
                        sysResponseResponseBytes = out.toByteArray();
                    }

                    // The UTF-8 string is used only for the session-error check; the raw bytes are
                    // what is handed on.
                    String body = new String(sysResponseResponseBytes, StandardCharsets.UTF_8);
                    if (ApiErrorHelper.isSessionErrorBody(body)) {
                        ApiErrorHelper.handleSessionError(GlobalClass.instance, responseAppId);
                    }

                    List<Header> headerList = Collections.unmodifiableList(sysResponse.getHeaders());
                    // The length comes from the buffer: a 1,500-byte body gives a length of 1500
                    // and a fresh stream over those same bytes, so the caller can still read the
                    // whole body.
                    sysResponse = new HttpResponse(sysResponse.getStatusCode(), headerList,
                            sysResponseResponseBytes.length, new ByteArrayInputStream(sysResponseResponseBytes));
                }
            }

            return sysResponse;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public AccountAwareHttpStack() {
        super();
    }

    /**
     * At the call site T is inferred as RuntimeException, and the unchecked cast is erased, so the
     * original Throwable, even a checked AuthFailureError or IOException, is thrown as is. The
     * declared return type only lets callers write throw rethrow(...); the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
