/*
 * A Volley Request that takes its bodies, content types and headers from an AuthorizedRequest
 * instead of building them itself. Both byte getters return a clone of the stored array, or null
 * when none is set, so changes to the returned array can't reach the stored one.
 */
package com.example.taxipro;

import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public final class RawRequest extends Request<Object> {
    public final AuthorizedRequest request;

    public RawRequest(int method, String url, AuthorizedRequest request) {
        super(method, url, null);
        this.request = request;
    }

    @Override
    public final void deliverResponse(Object obj) {
    }

    @Override
    public final Response<Object> parseNetworkResponse(NetworkResponse httpResponse) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final byte[] getBody() {
        // encodedBody feeds getBody, while rawBody feeds the legacy getPostBody.
        byte[] bArr = request.encodedBody;
        return bArr == null ? null : bArr.clone();
    }

    @Override
    public final String getBodyContentType() {
        return request.contentType;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return request.headers;
    }

    @Override
    public final byte[] getPostBody() {
        byte[] bArr = request.rawBody;
        return bArr == null ? null : bArr.clone();
    }

    @Override
    public final String getPostBodyContentType() {
        return request.contentEncoding;
    }
}
