/*
 * Applies a finished event load to the map controller on the thread that runs it. It drops results
 * that belong to a superseded request. Otherwise it closes the loading dialog, stores and persists
 * the events, refreshes the button and markers, and records the load time. It then shows either a
 * success view followed by a scheduled refresh, or an error dialog built from the collected
 * messages.
 */
package com.example.taxipro;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

public final class ListUpdateTask implements Runnable {

    public final MapController mapController;
    public final int requestId;

    public final ArrayList items;

    /**
     * Zero together with an empty item list marks a load that produced nothing; a positive value
     * selects the partial-load title.
     */
    public final int convertedValue;

    /**
     * Empty means the load ran without errors; each entry becomes one line of the error dialog.
     */
    public final ArrayList messages;

    public ListUpdateTask(MapController mapController, int requestId, ArrayList items,
                          int convertedValue, ArrayList messages) {
        this.mapController = mapController;
        this.requestId = requestId;
        this.items = items;
        this.convertedValue = convertedValue;
        this.messages = messages;
    }

    @Override
    public final void run() {
        int requestId = this.requestId;
        MapController mapController = this.mapController;

        // Results of a superseded request are ignored
        if (!mapController.isCurrentRequest(requestId)) {
            return;
        }

        androidx.appcompat.app.AlertDialog loadingDialog = mapController.loadingDialog;

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulled after dismissal, so ApiStatusUpdate stops applying progress to this load.
            mapController.loadingDialog = null;
        }

        ArrayList arrayList = this.items;
        // The events are stored before updateButtonStatus and updateMarkers run, because both
        // follow the stored list.
        mapController.events = arrayList;

        mapController.updateButtonStatus();

        // Only a load with no items and a zero value changes the button description to the retry
        // text.
        if (arrayList.isEmpty() && this.convertedValue == 0) {
            mapController.button.setContentDescription("АПИ · опитай отново");
        }

        mapController.updateMarkers();

        // Only a load without errors counts as a fresh one
        mapController.lastLoadTime = this.messages.isEmpty() ? System.currentTimeMillis() : 0L;

        mapController.saveEvents();

        // Clearing the loader also blocks late ApiStatusUpdate reports for this request.
        mapController.loader = null;

        boolean isEmpty = this.messages.isEmpty();
        Map map = mapController.activity;
        if (isEmpty) {

            mapController.dialog = LoadingView
                    .showDialog(map, new LoadingView(map, false));


            Handler handler = mapController.mainHandler;
            LoadTaskHandle actionRunnable = mapController.refreshTask;
            // Removing before posting keeps only one pending refresh, scheduled 1600 ms from now.
            handler.removeCallbacks(actionRunnable);
            handler.postDelayed(actionRunnable, 1600L);

        } else {

            StyledDialogBuilder styledDialogBuilder = new StyledDialogBuilder(map);

            // For example, a value of 3 gives the partial-load title, while 0 or a negative value
            // gives the failed-refresh title.
            String str = this.convertedValue > 0
                    ? "АПИ · частично зареждане"
                    : "АПИ · неуспешно обновяване";

            styledDialogBuilder.setTitle(str);

            StringBuilder sb = new StringBuilder();
            // Messages are joined one per line, followed by a closing line that depends on whether
            // any items were loaded.
            sb.append(TextUtils.join("\n", this.messages));
            sb.append(arrayList.isEmpty()
                    ? "\nНяма актуални данни за показване." :
                    "\nПоказани са наличните данни. Запазените данни от неуспешното обновяване може да са остарели.");

            styledDialogBuilder.setMessage(sb.toString());

            mapController.dialog = styledDialogBuilder.create();
            mapController.dialog.show();
        }
    }
}
