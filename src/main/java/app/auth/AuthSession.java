/*
 * Signs a driver in after registration: it posts the credentials to login_driver.php, checks the
 * returned profile and session token, then confirms both through whoami.php using that token. The
 * class also acts as several callbacks with empty or minimal bodies. It also works as an HTTP
 * stack: executeRequest merges headers and configures an HttpURLConnection, applyMethod sets the
 * verb and writes any body through writeBody, and toHeaderList converts the reply headers. These
 * paths share no state except the kind value fixed at construction.
 */
package app.auth;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.example.taxipro.ConnectionInputStream;
import com.example.taxipro.JsonResultCallback;
import com.google.android.recaptcha.internal.v_2;

import app.crypto.KeyTypeHandler;

import eu.lanlenor.authtest.Strings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merged holder: the driver sign-in after registration (signIn), a no-op JSON reply callback, a
 * logout call callback, an always-started Glide lifecycle, and a copy of Volley's HurlStack request
 * code (openConnection, executeRequest) kept for reference; the protected queue uses
 * AccountAwareHttpStack.
 */
public class AuthSession
    implements Lifecycle, JsonResultCallback, Callback {

  /**
   * Set once by a constructor; no method in this class reads it.
   */
  public final int kind;

  public AuthSession(int kind) {
this.kind = kind;  }

  public AuthSession(KeyTypeHandler keyTypeHandler) {
    // The handler argument is not stored; this constructor always sets kind to 14.
    this.kind = 14;
  }

  public void onStart() {}

  @Override
  public void onResponse(Call signalRequest, Response e) {
    // The reply is not read, so closing it here is what releases its body and connection.
    e.close();
  }

  @Override
  public void addListener(LifecycleListener listener) {
    // Listeners are started at once and never retained, so removeListener has nothing to undo.
    listener.onStart();
  }

  @Override
  public void removeListener(LifecycleListener listener) {}

  @Override
  public void onSuccess(JSONObject result) {}

  @Override
  public void onFailure(String message, String details) {}

  public void onProgress(int current, Serializable data) {}

  public void onDigest(byte[] oldDigest, Object data, MessageDigest latestDigest) {}

  @Override
  public void onFailure(Call client, IOException e) {
    // Only logs the failure; nothing is retried and no caller is notified.
    Log.w("AuthSession", "logout.php failed: " + e);
  }

  public static AuthSession instance;

  public v_2 signIn(String phone, String password, String report)
      throws IOException, JSONException {
    // report must be a positive decimal id with no leading zero: "57" passes, while "057", "0" or
    // "" fail before any network call.
    if (!report.matches("[1-9][0-9]*")) {
      throw new IOException("Регистрацията е готова. Провери входа с избраната парола.");
    }

    JSONObject loginPayload =
        new JSONObject()
            .put("phone", phone)
            .put("password", password)
            .put("device_name", "Sample registration Android");
    JSONObject response;
    try {
      // No token is sent because no session exists yet.
      response = Strings.postJson("login_driver.php", null, loginPayload);
    } finally {
      // Runs whether the post returns or throws, so the payload no longer holds the password
      // afterwards.
      loginPayload.remove("password");
    }

    // The login reply must already name the same driver id as report before its token is trusted.
    verifyDriverProfile(phone, report, response);
    String token = response.optString("token");
    // The token must be "tp1_" followed by exactly 64 lowercase hex digits; a missing field gives
    // an empty string, which fails here.
    if (!token.matches("tp1_[a-f0-9]{64}")) {
      throw new IOException("Липсва валидна сесия. Влез с избраната парола.");
    }

    // A second call made with the new token confirms that the server accepts the session, and the
    // profile returned is the one from whoami, not from login.
    JSONObject whoami = Strings.postJson("whoami.php", token, new JSONObject());
    JSONObject driver = verifyDriverProfile(phone, report, whoami);
    return new v_2(phone, token, driver, 12);
  }

  /**
   * Accepts only a reply whose status is exactly "success", whose driver object passes
   * Strings.isValidDriver for phone, and whose driver id as a string equals report; each failed
   * check raises the same IOException.
   */
  public static JSONObject verifyDriverProfile(String phone, String report, JSONObject response)
      throws IOException {
    JSONObject driver = response.optJSONObject("driver");
    if (!"success".equals(response.optString("status"))
        || driver == null
        || !Strings.isValidDriver(phone, driver)
        || !report.equals(driver.optString("id"))) {
      throw new IOException("Сървърът не потвърди новия профил. Влез с избраната парола.");
    }

    return driver;
  }

  public HttpURLConnection openConnection(URL url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    // The per-connection redirect setting follows the process-wide default.
    connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
    return connection;
  }

  public HttpResponse executeRequest(Request<?> request, Map<String, String> headers)
      throws IOException, AuthFailureError {
    HashMap<String, String> allHeaders = new HashMap<>();
    allHeaders.putAll(headers);
    // Request headers are added last, so they override caller headers with the same name.
    allHeaders.putAll(request.getHeaders());
    URL url = new URL(request.getUrl());
    HttpURLConnection urlConnection = openConnection(url);
    int timeoutMillis = request.getTimeoutMs();
    // The single request timeout covers both connecting and reading.
    urlConnection.setConnectTimeout(timeoutMillis);
    urlConnection.setReadTimeout(timeoutMillis);
    urlConnection.setUseCaches(false);
    urlConnection.setDoInput(true);
    "https".equals(url.getProtocol());
    boolean keepConnectionOpen = false;
    try {
      Iterator<String> it = allHeaders.keySet().iterator();
      while (it.hasNext()) {
        String key = it.next();
        urlConnection.setRequestProperty(key, allHeaders.get(key));
      }
      // Headers are set before this call so that writeBody can see a Content-Type the caller
      // already supplied.
      AuthSession.applyMethod(urlConnection, request);
      int responseCode = urlConnection.getResponseCode();
      // getResponseCode returns -1 when the reply is not valid HTTP.
      if (responseCode == -1) {
        throw new IOException(
            "Could not retrieve response code from HttpUrlConnection.");
      }
      HttpResponse networkResponse;
      // HEAD (method 4), 1xx, 204 and 304 replies have no body, so the response gets length -1 and
      // no stream, and the finally block disconnects.
      if (request.getMethod() == 4
          || (100 <= responseCode
              && responseCode < HttpURLConnection.HTTP_OK)
          || responseCode == HttpURLConnection.HTTP_NO_CONTENT
          || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
        networkResponse =
            new HttpResponse(responseCode, toHeaderList(urlConnection.getHeaderFields()), -1, null);
      } else {
        // Need to keep the connection open until the stream is consumed by the caller. Wrap
        // the stream such that close() will disconnect the connection.
        keepConnectionOpen = true;
        networkResponse =
            new HttpResponse(
                responseCode,
                toHeaderList(urlConnection.getHeaderFields()),
                urlConnection.getContentLength(),
                new ConnectionInputStream(urlConnection));
      }
      return networkResponse;
    } finally {
      // The connection is also disconnected when an exception is thrown before the stream is
      // handed over.
      if (!keepConnectionOpen) {
        urlConnection.disconnect();
      }
    }
  }

  public static void writeBody(
      HttpURLConnection connection, Request<?> request, byte[] bodyBytes) throws IOException {
    // Output must be enabled before getOutputStream is called.
    connection.setDoOutput(true);
    // A Content-Type set from the headers wins over the request's body content type.
    if (!connection.getRequestProperties().containsKey("Content-Type")) {
      connection.setRequestProperty(
          "Content-Type", request.getBodyContentType());
    }
    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
    dataOutputStream.write(bodyBytes);
    // Closing the stream finishes the body before getResponseCode sends the request.
    dataOutputStream.close();
  }

  /**
   * The cases are Volley's Request.Method codes.
   */
  public static void applyMethod(HttpURLConnection connection, Request<?> request)
      throws IOException, AuthFailureError {
    byte[] requestBody;
    switch (request.getMethod()) {
      // In this case the request is a POST only when getPostBody is non-null; otherwise no method
      // is set and the connection keeps its default GET.
      case -1:
        requestBody = request.getPostBody();
        if (requestBody != null) {
          connection.setRequestMethod("POST");
          writeBody(connection, request, requestBody);
        }
        break;
      case 0:
        connection.setRequestMethod("GET");
        break;
      case 1:
        connection.setRequestMethod("POST");
        requestBody = request.getBody();
        if (requestBody != null) {
          writeBody(connection, request, requestBody);
        }
        break;
      case 2:
        connection.setRequestMethod("PUT");
        requestBody = request.getBody();
        if (requestBody != null) {
          writeBody(connection, request, requestBody);
        }
        break;
      case 3:
        connection.setRequestMethod("DELETE");
        break;
      case 4:
        connection.setRequestMethod("HEAD");
        break;
      case 5:
        connection.setRequestMethod("OPTIONS");
        break;
      case 6:
        connection.setRequestMethod("TRACE");
        break;
      case 7:
        connection.setRequestMethod("PATCH");
        requestBody = request.getBody();
        if (requestBody != null) {
          writeBody(connection, request, requestBody);
        }
        break;
      default:
        // Any code outside -1 to 7 is rejected.
        throw new IllegalStateException("Unknown method type.");
    }
  }

  public static ArrayList<Header> toHeaderList(
      Map<String, List<String>> headers) {
    ArrayList<Header> headerList = new ArrayList<>(headers.size());
    for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
      // HttpURLConnection stores the status line under a null key, so skipping that key keeps only
      // real headers.
      if (entry.getKey() != null) {
        // One Header is added per value, so a header with two values yields two entries.
        for (String value : entry.getValue()) {
          headerList.add(new Header(entry.getKey(), value));
        }
      }
    }
    return headerList;
  }

}
