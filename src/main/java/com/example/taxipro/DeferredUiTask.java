/*
 * Deferred work run for a ContextWrapper, where kind picks the target type. Kind 0 treats the
 * target as a LocationService and applies a fresh signal snapshot; any other kind treats it as an
 * SmsRegistrationActivity and completes registration. The untyped data, extra and extra2 fields
 * are cast per kind, so the creator must pass matching types. For kind 0 these are a HashSet of
 * keys, a TreeMap of counts and a list of TrafficSignal; otherwise they are a JSONObject profile,
 * a captcha String and a RequestSession. Both branches first check a revision and stop if the task
 * is no longer current.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.lanlenor.authtest.RequestSession;
import eu.lanlenor.authtest.SmsRegistrationActivity;
import eu.lanlenor.authtest.VerifyTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

import org.json.JSONObject;

public final class DeferredUiTask implements Runnable {
    public final ContextWrapper target;
    public final int revision;
    public final String sessionId;
    public final String deviceId;
    public final Object data;
    public final Serializable extra;
    public final Object extra2;
    public final int kind;

    public DeferredUiTask(ContextWrapper target, int revision, String sessionId, String deviceId, Object data, Serializable extra, Object extra2, int kind) {
        this.kind = kind;
        this.target = target;
        this.revision = revision;
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.data = data;
        this.extra = extra;
        this.extra2 = extra2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LocationService service = (LocationService) target;
                // Deferred UI/location callback-ът изпълнява side effect само ако service
                // още е активен и session/account идентичността е непроменена.
                int revision = this.revision;
                String sessionId = this.sessionId;
                String deviceId = this.deviceId;
                HashSet<String> incomingSessionKeys = (HashSet<String>) data;
                TreeMap<String, Integer> typeCounts = (TreeMap<String, Integer>) extra;
                ArrayList<TrafficSignal> freshSignals = (ArrayList<TrafficSignal>) extra2;
                // The task is dropped when the service is shutting down, when sessionCounter
                // differs from the captured revision, or when the token or driver id has changed
                // since the task was built.
                if (service.shuttingDown || revision != service.sessionCounter
                        || !sessionId.equals(ApiSecrets.token)
                        || !deviceId.equals(TaxiUtils2.getDriverId(service))) return;
                service.cachedKeys = incomingSessionKeys;
                Log.d("SignalNotice", "Server signal counts by type: " + typeCounts);
                // signals is cleared and refilled in place, so anything holding this list object
                // sees the new snapshot.
                service.signals.clear();
                service.signals.addAll(freshSignals);
                SignalAlertController monitor = service.cameraMonitor;
                if (monitor != null) {
                    // The monitor gets a copy of the list, and seedRequested is set before
                    // loadJourney, which runs only when the monitor is not disabled.
                    monitor.signals = new ArrayList<>(freshSignals);
                    monitor.seedRequested = true;
                    if (!monitor.disabled) monitor.loadJourney();
                    HashSet<String> ids = new HashSet<>();
                    // Ids take the form "signal:" plus the signal id, so signal 42 becomes
                    // "signal:42"; the active alert's title is compared against this form.
                    for (TrafficSignal trafficSignal0 : freshSignals) ids.add("signal:" + trafficSignal0.getId());
                    // Drop pending alerts whose signal is no longer in the snapshot.
                    monitor.pendingAlerts.values().removeIf(new FilterPredicate(0, ids));
                    PendingAlert active = monitor.activeAlert;
                    // An alert that is not flagged active and whose title is absent from the
                    // snapshot is dismissed from the overlay and cleared.
                    if (active != null && !active.active && !ids.contains(active.title)) {
                        monitor.overlay.dismissAlert();
                        monitor.activeAlert = null;
                    }
                }

                // The first snapshot that arrives once a location is known sets initialized and
                // passes every signal to handleSignal before the keyed loop below.
                if (!service.initialized && service.lastLocation != null) {
                    service.initialized = true;
                    for (TrafficSignal trafficSignal : freshSignals) service.handleSignal(trafficSignal);
                }

                HashSet<String> activeSignalKeys = new HashSet<>();
                for (TrafficSignal signal : freshSignals) {
                    String key = LocationService.signalKey(signal);
                    activeSignalKeys.add(key);
                    service.handleSignal(signal);
                    Log.d("INFO_OVERLAY", "new signal key=" + key);
                }
                // activeZoneKeys is replaced with this snapshot's keys only, so keys of signals
                // that have disappeared are removed.
                service.activeZoneKeys.clear();
                service.activeZoneKeys.addAll(activeSignalKeys);

                Log.d("LocationService", "Сигналите са обновени (" + service.signals.size() + ")");
                // This removes every pending callback and message on handler, not only ones
                // from this task.
                service.handler.removeCallbacksAndMessages(null);
                // Listeners learn of the update through a local broadcast, sent only after all
                // state has been replaced.
                LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("com.example.taxipro.SIGNALS_UPDATED"));
                break;
            default:
                SmsRegistrationActivity activity = (SmsRegistrationActivity) target;
                int revision1 = this.revision;
                String sessionId1 = this.sessionId;
                String deviceId1 = this.deviceId;
                JSONObject data0 = (JSONObject) this.data;
                String captcha = (String) extra;
                RequestSession requestSession = (RequestSession) extra2;
                // A response for a request that is no longer current stops here, before anything
                // is written.
                if (!activity.isCurrentRequest(revision1)) return;
                // The profile goes into preferences named after sessionId, together with the
                // account id, notice version 1 and the acceptance time; apply writes
                // asynchronously.
                activity.getSharedPreferences("registration_local_" + sessionId1, Context.MODE_PRIVATE).edit()
                        .putString("account_id", deviceId1).putString("profile", data0.toString())
                        .putInt("notice_version", 1)
                        .putLong("notice_accepted_at", System.currentTimeMillis()).apply();
                activity.registrationCompleted = true;
                activity.registeredPhone = sessionId1;
                activity.captchaToken = captcha;
                // The request's payload is passed so that only the draft belonging to this request
                // is cleared.
                RequestSession.clearIfRequestMatches(activity.draftPrefs, (String) requestSession.payload);
                activity.registrationView.resetForm();
                // Busy flags are set on the activity and the view, and the code flags are cleared,
                // before updateEnabledState, so the controls reflect the pending login.
                activity.busy = true;
                activity.registrationView.busy = true;
                activity.registrationView.codeSent = false;
                activity.registrationView.codeVerified = false;
                activity.registrationView.updateEnabledState();
                activity.registrationView.showError("Регистрацията е готова. Потвърждавам входа…", false);
                int n = activity.requestToken;
                String s = activity.registeredPhone;
                String s1 = activity.captchaToken;
                // Verification runs on the activity's executor with the stored phone, the captcha,
                // the account id and the current requestToken.
                activity.executor.execute(new VerifyTask(activity, s, s1, deviceId1, n));
                break;
        }

    }

}
