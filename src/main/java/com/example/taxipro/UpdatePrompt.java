package com.example.taxipro;

import androidx.appcompat.app.AlertDialog;

/**
 * Offers a newer version found by the update check on the menu screen. "ОБНОВИ" opens
 * UpdateActivity (through DialogState kind 1); a mandatory update has no "later" and cannot be
 * dismissed.
 */
public final class UpdatePrompt implements Runnable {
    public final menu activity;
    public final String versionName;
    public final String notes;
    public final boolean mandatory;
    public final long code;
    public final String url;
    public final String sha256;

    public UpdatePrompt(menu activity, String versionName, String notes, boolean mandatory, long code, String url, String sha256) {
        this.activity = activity;
        this.versionName = versionName;
        this.notes = notes;
        this.mandatory = mandatory;
        this.code = code;
        this.url = url;
        this.sha256 = sha256;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String message = "Налична е версия " + versionName + "."
                + (notes == null || notes.trim().isEmpty() ? "" : "\n\n" + notes.trim());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(mandatory ? "ЗАДЪЛЖИТЕЛНА АКТУАЛИЗАЦИЯ" : "НОВА ВЕРСИЯ")
                .setMessage(message)
                .setCancelable(!mandatory)
                .setPositiveButton("ОБНОВИ", (dialog, which) ->
                        new DialogState(activity, code, versionName, url, sha256).run());
        if (!mandatory) {
            builder.setNegativeButton("ПО-КЪСНО", null);
        }
        builder.show();
    }
}
