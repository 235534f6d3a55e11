package app.auth;

import http.CurrentActivityHolder;
import http.Response;

import calls.SignalRequest;

import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.N_2;
import androidx.lifecycle.P_2;

import ads.AdCallback;

import cache.Cache;

import com.bumptech.glide.manager.f_2;
import com.bumptech.glide.manager.g;
import com.bumptech.glide.manager.h;
import com.example.taxipro.ConnectionInputStream;
import com.example.taxipro.JsonResultCallback;
import com.google.android.recaptcha.internal.v_2;

import app.crypto.KeyTypeHandler;

import errors.IntegrityException;

import eu.lanlenor.authtest.DriverApi;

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

import limiter.Limiter;

import options.Options;

import org.json.JSONException;
import org.json.JSONObject;

import events.Listener;

import request.HttpException;
import request.HttpRequest;
import request.NameValuePair;

import state.StateCallback;

import store.Store;

import transport.NetResponse;

public class AuthSession
    implements g, f_2, CurrentActivityHolder, JsonResultCallback, Listener,
        P_2, StateCallback, Limiter, AdCallback {

  public final int kind;

  public AuthSession(int kind) {
this.kind = kind;  }

  public AuthSession(Options options, Listener listener) {
    this.kind = 10;
  }

  public AuthSession(KeyTypeHandler keyTypeHandler) {
    this.kind = 14;
  }

  @Override
  public Object createKindObject() {
    switch (this.kind) {
      case 10:
        return new Cache(9);
      default:
        return new AuthSession(12);
    }
  }

  @Override
  public N_2 e(
      Class type) {
    return new Store();
  }

  @Override
  public void onStart() {}

  @Override
  public void onClosed(SignalRequest signalRequest, Response e) {
    e.close();
  }

  @Override
  public void h(h listener) {
    listener.j();
  }

  @Override
  public void j(h listener) {}

  @Override
  public void onSuccess(JSONObject result) {}

  @Override
  public void onFailure(String message, String details) {}

  @Override
  public void onProgress(int current, Serializable data) {}

  @Override
  public void onDigest(byte[] oldDigest, Object data, MessageDigest latestDigest) {}

  @Override
  public void onLogoutFailed(SignalRequest client, IOException e) {
    Log.w("AuthSession", "logout.php failed: " + e);
  }

  public static AuthSession instance;

  public v_2 signIn(String phone, String password, String report)
      throws IOException, JSONException {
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
      response = DriverApi.postJson("login_driver.php", null, loginPayload);
    } finally {
      loginPayload.remove("password");
    }

    verifyDriverProfile(phone, report, response);
    String token = response.optString("token");
    if (!token.matches("")) {
      throw new IOException("Липсва валидна сесия. Влез с избраната парола.");
    }

    JSONObject whoami = DriverApi.postJson("whoami.php", token, new JSONObject());
    JSONObject driver = verifyDriverProfile(phone, report, whoami);
    return new v_2(phone, token, driver, 12);
  }

  public static JSONObject verifyDriverProfile(String phone, String report, JSONObject response)
      throws IOException {
    JSONObject driver = response.optJSONObject("driver");
    if (!"success".equals(response.optString("status"))
        || driver == null
        || !DriverApi.isValidDriver(phone, driver)
        || !report.equals(driver.optString(""))) {
      throw new IOException("Сървърът не потвърди новия профил. Влез с избраната парола.");
    }

    return driver;
  }

  public HttpURLConnection openConnection(URL url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
    return connection;
  }

  public NetResponse executeRequest(HttpRequest request, Map<String, String> headers)
      throws IOException, HttpException {
    HashMap<String, String> allHeaders = new HashMap<>();
    allHeaders.putAll(headers);
    allHeaders.putAll(request.headers());
    URL url = new URL(request.url);
    HttpURLConnection urlConnection = openConnection(url);
    int timeoutMillis = request.timeouts.timeoutMillis;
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
      AuthSession.applyMethod(urlConnection, request);
      int responseCode = urlConnection.getResponseCode();
      if (responseCode == -1) {
        throw new IOException(
            "Could not retrieve response code from HttpUrlConnection.");
      }
      NetResponse networkResponse;
      if (request.method == 4
          || (100 <= responseCode
              && responseCode < HttpURLConnection.HTTP_OK)
          || responseCode == HttpURLConnection.HTTP_NO_CONTENT
          || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
        networkResponse =
            new NetResponse(responseCode, toHeaderList(urlConnection.getHeaderFields()), -1, null);
      } else {
        // Need to keep the connection open until the stream is consumed by the caller. Wrap
        // the stream such that close() will disconnect the connection.
        keepConnectionOpen = true;
        networkResponse =
            new NetResponse(
                responseCode,
                toHeaderList(urlConnection.getHeaderFields()),
                urlConnection.getContentLength(),
                new ConnectionInputStream(urlConnection));
      }
      return networkResponse;
    } finally {
      if (!keepConnectionOpen) {
        urlConnection.disconnect();
      }
    }
  }

  public static void writeBody(
      HttpURLConnection connection, HttpRequest request, byte[] bodyBytes) throws IOException {
    connection.setDoOutput(true);
    if (!connection.getRequestProperties().containsKey("Content-Type")) {
      connection.setRequestProperty(
          "Content-Type", request.contentType());
    }
    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
    dataOutputStream.write(bodyBytes);
    dataOutputStream.close();
  }

  public static void applyMethod(HttpURLConnection connection, HttpRequest request)
      throws IOException {
    byte[] requestBody;
    switch (request.method) {
      case -1:
        requestBody = request.bodyBytes();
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
        requestBody = request.encodedBody();
        if (requestBody != null) {
          writeBody(connection, request, requestBody);
        }
        break;
      case 2:
        connection.setRequestMethod("PUT");
        requestBody = request.encodedBody();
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
        requestBody = request.encodedBody();
        if (requestBody != null) {
          writeBody(connection, request, requestBody);
        }
        break;
      default:
        throw new IllegalStateException("Unknown method type.");
    }
  }

  public static ArrayList<NameValuePair> toHeaderList(
      Map<String, List<String>> headers) {
    ArrayList<NameValuePair> headerList = new ArrayList<>(headers.size());
    for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
      if (entry.getKey() != null) {
        for (String value : entry.getValue()) {
          headerList.add(new NameValuePair(entry.getKey(), value));
        }
      }
    }
    return headerList;
  }

  public IntegrityException toIntegrityException(Bundle bundle) {
    int i = bundle.getInt("error");
    return i == 0 ? null : new com.google.android.play.core.integrity.b_2(i, null);
  }

}
