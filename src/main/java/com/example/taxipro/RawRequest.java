package com.example.taxipro;

import java.util.Map;

/**
 * Request whose bodies, headers, content type and encoding all come from the wrapped
 * AuthorizedRequest.
 */
public final class RawRequest extends v0.l_2 {
    public final AuthorizedRequest request;

    public RawRequest(int method, String url, AuthorizedRequest request) {
        super(method, url, null);
        this.request = request;
    }

    @Override
    public final void c(Object obj) {
    }

    @Override
    public final com.bumptech.glide.manager.q_2 q(v0.h httpResponse) {
        // Responses are never parsed through this request, and calling this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final byte[] f() {
        // Each call returns a fresh copy of the body, and null stays null.
        byte[] bArr = request.encodedBody;
        return bArr == null ? null : bArr.clone();
    }

    @Override
    public final String g() {
        return request.contentType;
    }

    @Override
    public final Map i() {
        return request.headers;
    }

    @Override
    public final byte[] k() {
        byte[] bArr = request.rawBody;
        return bArr == null ? null : bArr.clone();
    }

    @Override
    public final String l() {
        return request.contentEncoding;
    }
}
