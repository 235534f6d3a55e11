/*
 * Pushes one progress report for an API load into the map's loading view, on whatever thread posts
 * it. It first checks that the report still belongs to the controller's current request and that
 * both the dialog and the loader exist. It then clamps the values, stores them on the view,
 * rebuilds the view's content description and requests a redraw.
 */
package com.example.taxipro;

public final class ApiStatusUpdate implements Runnable {

    public final MapController mapController;
    public final int requestId;

    public final int percent;

    public final String label;


    public ApiStatusUpdate(MapController mapController, int requestId, int percent, String label) {
        this.mapController = mapController;
        this.requestId = requestId;
        this.percent = percent;
        this.label = label;
    }

    @Override
    public final void run() {
        MapController mapController = this.mapController;
        // Reports from an older request, or arriving after the dialog or loader has been cleared,
        // are dropped without touching the view.
        if (!mapController.isCurrentRequest(this.requestId)
                || mapController.loadingDialog == null || mapController.loader == null) {
            return;
        }
        LoadingView loadingView = mapController.loader;

        int percent = this.percent;
        // Any negative percent collapses to -1, which the description below treats as having no
        // percentage, and anything above 100 is capped: 150 becomes 100, -5 becomes -1, 42 stays
        // 42.
        loadingView.progress = percent < 0 ? -1 : Math.min(100, percent);

        String label = this.label;
        // A null label becomes an empty string, so the description below never contains the text
        // "null".
        loadingView.loadingText = label == null ? "" : label;

        StringBuilder sb = new StringBuilder();
        sb.append("АПИ: ");
        sb.append(loadingView.loadingText);
        sb.append(". ");
        // A progress of -1 shows a fixed word instead of a number, so -1 never appears as "-1%";
        // 42 gives "42%".
        sb.append(loadingView.progress < 0 ? "Зареждане"
                : loadingView.progress + "%");

        loadingView.setContentDescription(sb.toString());


        // Progress and text are plain fields on the view, so a redraw has to be requested for them
        // to appear.
        loadingView.invalidate();
    }
}
