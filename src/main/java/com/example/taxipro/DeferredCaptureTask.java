/*
 * Runnable used after an upload step ends. It first clears the adapter's upload flag. With a
 * callback, it tells the callback's host the commit failed, passing path, and stops there. Without
 * one, and only if the account still matches sourceUrl and targetUrl, it posts a MultiTaskRunnable
 * for the media to the UI thread.
 */
package com.example.taxipro;

import android.app.Activity;

public final class DeferredCaptureTask implements Runnable {
    public final AdSlotsAdapter controller;
    public final CallbackTask callback;
    public final String path;
    public final String sourceUrl;
    public final String targetUrl;
    public final String mediaId;
    public final String mediaType;

    public DeferredCaptureTask(AdSlotsAdapter controller, CallbackTask callback, String path, String sourceUrl, String targetUrl, String mediaId, String mediaType) {
        this.controller = controller;
        this.callback = callback;
        this.path = path;
        this.sourceUrl = sourceUrl;
        this.targetUrl = targetUrl;
        this.mediaId = mediaId;
        this.mediaType = mediaType;
    }

    @Override
    public final void run() {
        // Cleared on every path, so this finished step never blocks a later upload.
        controller.uploadInProgress = false;
        if (callback != null) {
            ReloadAction store = (ReloadAction) callback.host;
            store.onCommitFailed((SignalLocator) callback.payload, callback.task, path);
            return;
        }
        if (!controller.isAccountValid(sourceUrl, targetUrl)) {
            return;
        }
        MultiTaskRunnable runnable = new MultiTaskRunnable(controller, path, mediaId, mediaType, 2);
        Activity activity = controller.activity;
        activity.runOnUiThread(new TaskRunnable(14, activity, runnable));
    }
}
