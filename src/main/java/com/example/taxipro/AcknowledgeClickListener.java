/*
 * Dispatches taps from many screens through one listener: the kind field picks the action, and the
 * untyped first and second slots are cast to what that action needs. Kinds 0 to 8 cover routing by
 * login state, storing an acknowledged value and closing a dialog, opening an external navigation
 * app for a destination, marking a message read, choosing or opening a panic alert, confirming a
 * signal overlay, and closing a dialog before running its follow-up. Any other kind cancels a
 * settings field. A caller must pair each kind with matching objects, or the casts in onClick
 * throw ClassCastException.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

public final class AcknowledgeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public AcknowledgeClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (kind) {
            case 0:
                // A stored isLoggedIn flag of true sends the user to the class passed in second; a
                // missing or false flag falls back to menu.
                Class<?> target = ((FloatingChoiceActivity) first)
                        .getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
                        .getBoolean("isLoggedIn", false) ? (Class<?>) second : menu.class;
                ((FloatingChoiceActivity) first).startActivity(new android.content.Intent(((FloatingChoiceActivity) first), target)
                                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
                ((FloatingChoiceActivity) first).finish();
                break;
            // The value is written with apply(), which returns before the write reaches disk, and
            // then the dialog is closed.
            case 1:
                ((SharedPreferences) first).edit()
                        .putInt("acknowledged_version", 142)
                        .apply();
                ((AlertDialogView) second).dismiss();
                break;
            case 2: {
                Map map = (Map) first;
                DestinationItem destination = (DestinationItem) second;
                RoutePoint point = destination.destination;
                // The URL is built from the destination's coordinates, and the intent is limited
                // to the com.waze package so that no other viewer receives it.
                Uri uri = Uri.parse(PartnerAccessManager.buildWazeUrl(point.latitude, point.longitude));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.waze");
                // When no installed activity resolves the intent, the tap does nothing and no
                // journey is saved.
                if (intent.resolveActivity(map.getPackageManager()) != null) {
                    try {
                        map.startActivity(intent);
                        // The journey is saved only after startActivity returns without throwing,
                        // under the journey_name extra of the map screen's own intent.
                        DriverJourneyUtils.saveJourney(map, destination, map.getIntent().getStringExtra("journey_name"));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
            break;
            case 3: {
                MessagesActivity messagesActivity = (MessagesActivity) first;
                // Taps are ignored while a load runs, so the shown message cannot change under an
                // in-flight request.
                if (messagesActivity.loading) {
                    break;
                }
                messagesActivity.cancelRequests();
                messagesActivity.message = (JSONObject) second;
                messagesActivity.showRead();
                if (messagesActivity.isSessionValid()) {
                    JSONObject message = messagesActivity.message;
                    // The current counter value is given to the load task, tagged 7, together with
                    // the message, and the counter is not incremented here.
                    int requestId = messagesActivity.requestCounter;
                    JSONObject payload = null;
                    try {
                        payload = new JSONObject().put("action", "read").put("message_id", messagesActivity.message.getString("id"));
                    } catch (Exception ignored) {
                    }
                    // If the message has no id, getString throws and payload stays null, so no
                    // read request is sent, although the message is still shown.
                    if (payload != null) {
                        UiHelpers.sendRequest(messagesActivity, messagesActivity.lock, payload, new LoadTasks.LoadTask(messagesActivity, requestId, message, 7), "");
                    }
                }
            }
            break;
            case 4:
                ((PanicOverlay) first).selectPanic((String) second);
                break;
            case 5:
                // The overlay is dismissed before Map opens with the panic id; the flags let a
                // non-activity context start it and close activities above an existing Map.
                PanicNotifier.dismissOverlay();
                ((Context) first).startActivity(new android.content.Intent((Context) first, Map.class)
                        .putExtra("panic_id", (String) second)
                        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case 6: {
                SignalOverlayView signalOverlayView = (SignalOverlayView) first;
                ActionRunnable2 action = (ActionRunnable2) second;
                // compareAndSet lets through only the first tap on either button, and both buttons
                // are then disabled, so the action runs once until ready is cleared.
                if (signalOverlayView.ready.compareAndSet(false, true)) {
                    signalOverlayView.noView.setEnabled(false);
                    signalOverlayView.yesView.setEnabled(false);
                    action.run();
                }
            }
            break;
            case 7: {
                SignalOverlayView signalOverlayView = (SignalOverlayView) first;
                ActionRunnable2 action = (ActionRunnable2) second;
                if (signalOverlayView.ready.compareAndSet(false, true)) {
                    signalOverlayView.noView.setEnabled(false);
                    signalOverlayView.yesView.setEnabled(false);
                    action.run();
                }
            }
            break;
            case 8:
                ((AlertDialogView) first).dismiss();
                ((DialogState) second).run();
                break;
            default: {
                UserSettingsActivity settingsActivity = (UserSettingsActivity) first;
                String field = (String) second;
                // The cancel is sent only when no save is running and the screen is ready, and it
                // carries the current revision; a failure shows the error text in the status view.
                if (!settingsActivity.saving && settingsActivity.ready) {
                    try {
                        JSONObject submit = new JSONObject();
                        submit.put("revision", settingsActivity.revision);
                        submit.put("action", "cancel");
                        submit.put("field", field);
                        settingsActivity.saveProfile(submit);
                    } catch (Exception e) {
                        settingsActivity.statusView.setText("Неуспешен отказ.");
                    }
                }
            }
            break;
        }
    }
}
