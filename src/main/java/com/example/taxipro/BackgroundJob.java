/*
 * Runs one of three background jobs chosen by the mode given to the constructor. Mode 0 loads two
 * road-event feeds for a map controller. Mode 1 fetches traffic signals over HTTP for a location
 * service. Any other mode submits a driver registration. The shared fields are read back with
 * casts that depend on the mode, so each constructor's argument order must match the branch that
 * reads them. The work runs off the main thread, and results are handed back by posting tasks to a
 * Handler or to runOnUiThread.
 */
package com.example.taxipro;

import android.content.ContextWrapper;
import android.os.Handler;

import eu.lanlenor.authtest.AuthStrings;
import eu.lanlenor.authtest.RequestSession;
import eu.lanlenor.authtest.ShowErrorTask;
import eu.lanlenor.authtest.SmsRegistrationActivity;
import eu.lanlenor.authtest.ToggleState;
import eu.lanlenor.authtest.ValidationSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.android.geometry.LatLng;

public final class BackgroundJob implements Runnable {
    /**
     * Selects the branch in run. The map constructor fixes it at 0, the positional constructor
     * accepts any value, and every value other than 0 and 1 falls through to registration.
     */
    public final int mode;
    public final Object context;
    public final Object data;
    public final Object extra;
    public final int requestId;
    public final String tag;
    public final Object payload;

    /** Constructor for mode 0 (map loading). */
    public BackgroundJob(MapController controller, ArrayList<ApiRoadData.Event> ActionList, int ActionId, String ActionInfo,
                  RouteDistanceIndex routeDistanceIndex, LatLng routePoint) {
        // Stores the controller as context, the current events as data, the route index as extra
        // and the fallback point as payload, matching the casts in case 0.
        this.mode = 0;
        this.context = controller;
        this.data = ActionList;
        this.requestId = ActionId;
        this.tag = ActionInfo;
        this.extra = routeDistanceIndex;
        this.payload = routePoint;
    }

    /** Constructor for modes 1 and 2 (positional fields). */
    public BackgroundJob(ContextWrapper context, Object data, Object extra, int requestId, String tag,
                  Object payload, int mode) {
        this.mode = mode;
        this.context = context;
        this.data = data;
        this.extra = extra;
        this.requestId = requestId;
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MapController controller = (MapController) context;
                ArrayList<ApiRoadData.Event> ActionList = (ArrayList<ApiRoadData.Event>) data;
                int ActionId = requestId;
                String ActionInfo = tag;
                RouteDistanceIndex routeIndex = (RouteDistanceIndex) extra;
                LatLng routePoint = (LatLng) payload;
                // Works on a copy so the caller's list is never modified; each feed's results are
                // merged into this copy.
                ArrayList<ApiRoadData.Event> CombinedList = new ArrayList<>(ActionList);
                ArrayList<String> errors = new ArrayList<>();
                // Feeds are fetched in this order, which is why the status labels read 1/2 and
                // then 2/2.
                String[] types = {"Maintenance", "ClosedRoads"};
                int successCount = 0;

                for (String type : types) {
                    // An interrupt between feeds ends the job silently, and no final list update
                    // is posted.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    try {
                        // The label is stored on the controller and posted with progress -1 before
                        // the request opens; after a successful parse it is posted again with 100.
                        controller.lastModified = type.equals("Maintenance") ? "Ремонти · 1/2" : "Затворени пътища · 2/2";
                        controller.mainHandler.post(new ApiStatusUpdate(controller, ActionId, -1, controller.lastModified));

                        InputStreamReader is = controller.openEventStream(ActionId, ApiSecrets.getRoadsUrl(type), ActionInfo);
                        try {
                            LoadTask task;
                            // With a route index, the parser limits events by 2000.0 against the
                            // route. Without one, it limits them by 50000.0 from routePoint, so
                            // routePoint is then required; a null point fails and is reported
                            // through the generic error message for that feed.
                            if (routeIndex != null) {
                                task = RoadSignalParser.parseFeed(is, type, System.currentTimeMillis(), routeIndex, 2000.0);
                            } else {
                                long nowMs = System.currentTimeMillis();
                                CenterDistanceFunction centerDistance = new CenterDistanceFunction(routePoint.getLatitude(), routePoint.getLongitude());
                                task = RoadSignalParser.parseFeed(is, type, nowMs, centerDistance, 50000.0);
                            }

                            // Old entries are removed only after parsing has succeeded, so a
                            // failed feed leaves the previous entries in the combined list.
                            CombinedList.removeIf(new EventKindPredicate(0, type));
                            CombinedList.addAll(task.items);
                            successCount++;
                            controller.mainHandler.post(new ApiStatusUpdate(controller, ActionId, 100, controller.lastModified));

                            // A fresh copy is posted after each successful feed, so the UI can
                            // show partial results and never holds the list that is still being
                            // changed on this thread.
                            ArrayList<ApiRoadData.Event> displayList = new ArrayList<>(CombinedList);
                            controller.mainHandler.post(new androidx.activity.l_2(ActionId, 2, controller, displayList));
                        } catch (Throwable throwable) {
                            try {
                                is.close();
                            } catch (Throwable throwable2) {
                                throwable.addSuppressed(throwable2);
                            }
                            throw throwable;
                        }
                        is.close();
                    } catch (Exception e) {
                        // A failure seen while the thread is interrupted is not reported, and the
                        // job ends without a final post.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        String prefix;
                        if (type.equals("Maintenance")) {
                            prefix = "Ремонти";
                        } else {
                            prefix = "Затворени пътища";
                        }
                        String errorMessage;
                        // Network exception types are checked first. Next come known messages; for
                        // example, "HTTP 404" matches the pattern and becomes "Сървърът върна HTTP
                        // 404.". Anything else is reported with the exception's simple class name.
                        if (e instanceof SSLException) {
                            errorMessage = "Неуспешна защитена връзка (SSL).";
                        } else if (e instanceof UnknownHostException) {
                            errorMessage = "Не се открива адресът на АПИ (DNS).";
                        } else if (e instanceof SocketTimeoutException) {
                            errorMessage = "Времето за връзка изтече.";
                        } else if (e instanceof ConnectException) {
                            errorMessage = "Не може да се установи връзка с АПИ.";
                        } else {
                            String msg;
                            // A null message is treated as empty so that the matches and equals
                            // calls below cannot throw.
                            if (e.getMessage() == null) {
                                msg = "";
                            } else {
                                msg = e.getMessage();
                            }
                            if (msg.matches("HTTP [0-9]{3}")) {
                                errorMessage = "Сървърът върна " + msg + ".";
                            } else if (msg.equals("invalid publication time")) {
                                errorMessage = "Невалиден час на публикацията. Проверете часа на телефона.";
                            } else if (msg.equals("request limit")) {
                                errorMessage = "Файлът надхвърли лимита или зареждането отне твърде дълго.";
                            } else {
                                errorMessage = "Невалиден или непълен отговор от АПИ ("
                                        + e.getClass().getSimpleName() + ").";
                            }
                        }
                        // Errors are collected per feed and the loop moves on, so one failing feed
                        // does not stop the other.
                        errors.add(prefix + ": " + errorMessage);
                    }
                }

                // A stale cache adds a warning even when both feeds succeed.
                if (controller.cacheStale) {
                    errors.add("Сървърът показва последните запазени данни. Връзката с АПИ временно не е актуална.");
                }

                // The final post carries the merged list, the number of feeds that succeeded (0 to
                // 2) and every collected message.
                controller.mainHandler.post(new ListUpdateTask(controller, ActionId, CombinedList, successCount, errors));
                break;
            }
            case 1: {
                OkHttpClient httpClient = (OkHttpClient) data;
                Request httpRequest = (Request) extra;
                int requestId = this.requestId;
                String requestDescription = tag;
                String subscribeIdentity = (String) payload;
                LocationService service = (LocationService) context;
                Handler postHandler = service.postHandler;

                try {
                    // This is a blocking network call, so it must stay on this background thread.
                    Response response = httpClient.newCall(httpRequest).execute();
                    try {
                        // Only a successful response with a body and status "success" is parsed.
                        // Every other outcome posts the same LocationServiceTask2 callback.
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject root = new JSONObject(response.body().string());
                            if ("success".equals(root.optString("status"))) {
                                JSONArray signalArray = root.getJSONArray("signals");
                                ArrayList<TrafficSignal> allSignals = new ArrayList<>();
                                for (int i = 0; i < signalArray.length(); i++) {
                                    JSONObject signalJson = signalArray.getJSONObject(i);
                                    // The id, latitude, longitude and type fields are required,
                                    // and a missing one throws, which sends the whole response to
                                    // the failure callback. The other fields fall back to the
                                    // defaults shown.
                                    int signalId = signalJson.getInt("id");
                                    double latitude = signalJson.getDouble("latitude");
                                    double longitude = signalJson.getDouble("longitude");
                                    String type = signalJson.getString("type");
                                    String createdAt = signalJson.optString("created_at", null);
                                    int rejectCount = signalJson.optInt("reject_count", 0);
                                    String senderName = signalJson.optString("sender_name", "");
                                    int speedLimit = signalJson.optInt("speed_limit", 0);
                                    TrafficSignal signal = new TrafficSignal(
                                            signalId, latitude, longitude, type, createdAt, rejectCount, senderName, speedLimit);
                                    allSignals.add(signal);
                                }

                                // Builds the set of signal keys and a count per kind. Kinds are
                                // trimmed and lower-cased with Locale.US, so " Police" and
                                // "police" add to the same entry, and the TreeMap keeps the kinds
                                // sorted.
                                HashSet<String> newIdentity = new HashSet<>();
                                TreeMap<String, Integer> kindCounts = new TreeMap<>();
                                int len = allSignals.size();
                                for (int i = 0; i < len; i++) {
                                    TrafficSignal signal = allSignals.get(i);
                                    newIdentity.add(RouteSessionHolder.signalKey(signal));
                                    String kind = signal.getType().trim().toLowerCase(Locale.US);
                                    kindCounts.put(kind, kindCounts.getOrDefault(kind, 0) + 1);
                                }
                                postHandler.post(new DeferredUiTask(service, requestId, requestDescription, subscribeIdentity,
                                        newIdentity, kindCounts, allSignals, 0));
                            } else {
                                postHandler.post(new LocationServiceTask2(service, 0));
                            }
                        } else {
                            postHandler.post(new LocationServiceTask2(service, 0));
                        }
                    } catch (Throwable throwable) {
                        try {
                            response.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                        throw throwable;
                    }
                    response.close();
                } catch (Exception e) {
                    postHandler.post(new LocationServiceTask2(service, 0));
                }
                break;
            }
            default: {
                // The request JSON is changed in place: device_id and request_id are added, and
                // later the password is removed.
                JSONObject json = (JSONObject) data;
                RequestSession activity = (RequestSession) extra;
                int requestId = this.requestId;
                String requestDescription = tag;
                JSONObject account = (JSONObject) payload;
                SmsRegistrationActivity activity1 = (SmsRegistrationActivity) context;
                // This holder is passed into postProtected. Its enabled flag is read only on
                // failure and is passed to ShowErrorTask.
                ToggleState wasSubmittingBeforeFinish = new ToggleState();

                try {
                    json.put("device_id", AuthStrings.getInstallationId(activity1));
                    // The session's payload supplies the request token that is sent as request_id.
                    String requestToken = (String) activity.payload;
                    json.put("request_id", requestToken);
                    JSONObject response = AuthStrings.postProtected(activity1.getApplication(), "register_driver.php", json,
                            "signup", new ValidationSupplier(activity1, requestId), wasSubmittingBeforeFinish);
                    // When the response has no driver object, registeredId stays empty and fails
                    // the check below.
                    String registeredId = "";
                    JSONObject driver = response.optJSONObject("driver");
                    if (driver != null) {
                        registeredId = driver.optString("id");
                    }
                    // The password is taken out of the JSON after the request and is passed only
                    // to the success task.
                    String password = json.optString("password");
                    json.remove("password");
                    // The pattern accepts positive decimal ids without a leading zero: "42"
                    // passes, while "0" and "042" fail. The thrown IOException goes to the catch
                    // below, which shows its message.
                    if (!registeredId.matches("[1-9][0-9]*") || !AuthStrings.isValidDriver(requestDescription, driver)) {
                        throw new IOException("Регистрацията не е потвърдена. Провери входа с избраната парола.");
                    }
                    activity1.runOnUiThread(new DeferredUiTask(activity1, requestId, requestDescription, registeredId, account, password, activity, 1));
                    break;
                } catch (Exception e) {
                    // Reads the flag as postProtected left it, so the error task knows the submit
                    // state at the moment of failure.
                    boolean released = wasSubmittingBeforeFinish.enabled;
                    activity1.runOnUiThread(new ShowErrorTask(activity1, requestId, e, activity, released));
                    break;
                }
            }
        }
    }
}
