/*
 * Captures a Volley request's headers, bearer token and body into immutable fields for a session,
 * and throws RequestOwnerChangedException when the session or the rebuilt holder no longer matches
 * the current driver id and ApiSecrets.token. The token comes from the Authorization header when
 * one exists, else from the session's secondary value. The second constructor instead wraps an
 * AuthFailureError with empty headers and no body.
 */
package com.example.taxipro;

import java.util.Collections;
import java.util.HashMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

public final class AuthorizedRequest {
  public final RouteSessionHolder request;
  public final java.util.Map<String, String> headers;
  public final String bearerToken;
  public final byte[] encodedBody;
  public final byte[] rawBody;
  public final String contentEncoding;
  public final String contentType;
  public final AuthFailureError error;

  public AuthorizedRequest(Request<?> request, RouteSessionHolder session)
          throws AuthFailureError {
    this.error = null;
    java.util.Map<String, String> headers = new HashMap<>(request.getHeaders());
    String bearerToken = null;
    for (java.util.Map.Entry<String, String> e : headers.entrySet()) {
      if ("Authorization".equalsIgnoreCase(e.getKey())) bearerToken = e.getValue();
    }
    // A header "Bearer abc" yields "abc"; a header without that exact prefix yields null; no
    // header at all falls back to session.secondary.
    bearerToken = bearerToken == null
            ? (String) session.secondary
            : bearerToken.startsWith("Bearer ") ? bearerToken.substring(7) : null;
    this.bearerToken = bearerToken;
    this.request = new RouteSessionHolder((String) session.primary, bearerToken);
    // The owner checks run before the body is read and again after it, so a change of driver id or
    // token while getBody runs still aborts construction.
    if (!session.matchesOwner(TaxiUtils2.getDriverId(RequestQueueHolder.appContext),
            ApiSecrets.token)) {
      throw new RequestOwnerChangedException(session);
    }
    if (!isAuthorized()) {
      throw new RequestOwnerChangedException(this.request);
    }
    if (bearerToken != null) {
      // Every case variant of the header is dropped before one canonical "Authorization" entry is
      // added, so the map never holds two.
      headers.keySet().removeIf(k -> "Authorization".equalsIgnoreCase(k));
      headers.put("Authorization", "Bearer ".concat(bearerToken));
    }
    this.headers = Collections.unmodifiableMap(headers);
    // Volley method codes: -1 is the deprecated GET-or-POST form read through getPostBody; 1, 2
    // and 7 are POST, PUT and PATCH; any other method keeps no body or content type. Bodies are
    // cloned, so later writes to the request's arrays do not reach this object.
    int bodyType = request.getMethod();
    if (bodyType == -1) {
      byte[] raw = request.getPostBody();
      this.rawBody = raw == null ? null : raw.clone();
      this.encodedBody = null;
      this.contentType = request.getBodyContentType();
      this.contentEncoding = request.getPostBodyContentType();
    } else if (bodyType == 1 || bodyType == 2
            || bodyType == 7) {
      byte[] encoded = request.getBody();
      this.encodedBody = encoded == null ? null : encoded.clone();
      this.rawBody = null;
      this.contentType = request.getBodyContentType();
      this.contentEncoding = null;
    } else {
      this.rawBody = null;
      this.encodedBody = null;
      this.contentType = null;
      this.contentEncoding = null;
    }
    if (!session.matchesOwner(TaxiUtils2.getDriverId(RequestQueueHolder.appContext),
            ApiSecrets.token)) {
      throw new RequestOwnerChangedException(session);
    }
    if (!isAuthorized()) {
      throw new RequestOwnerChangedException(this.request);
    }
  }

  public final boolean isAuthorized() {
    return this.request.matchesOwner(TaxiUtils2.getDriverId(RequestQueueHolder.appContext),
            ApiSecrets.token);
  }

  /**
   * Failure form used without a live request: empty headers, null bodies, and the token taken from
   * the holder's secondary value.
   */
  public AuthorizedRequest(RouteSessionHolder request, AuthFailureError error) {
    this.request = request;
    bearerToken = (String) request.secondary;
    headers = Collections.EMPTY_MAP;
    rawBody = null;
    encodedBody = null;
    contentEncoding = null;
    contentType = null;
    this.error = error;
  }
}
