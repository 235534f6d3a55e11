/*
 * Routes clicks from the update screen to the activity by action code. Codes 0 and 4 try to
 * install, 1 and 2 turn on auto-install before trying, and 5 starts the download; 3 and any other
 * code finish the activity.
 */
package com.example.taxipro;

import android.view.View;

public final class UpdateClickListener implements View.OnClickListener {
    public final UpdateActivity activity;
    public final int action;

    public UpdateClickListener(UpdateActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        UpdateActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    int i = UpdateActivity.defaultFlags;
                    activity.tryInstall();
                    break;
                }
            case 1:
                // The flag is set before tryInstall, so it is already in place during that call.
                activity.autoInstall = true;
                activity.tryInstall();
                break;
            case 2:
                activity.autoInstall = true;
                activity.tryInstall();
                break;
            case 3:
                {
                    int i2 = UpdateActivity.defaultFlags;
                    activity.finish();
                    break;
                }
            case 4:
                {
                    int i3 = UpdateActivity.defaultFlags;
                    activity.tryInstall();
                    break;
                }
            case 5:
                {
                    int i4 = UpdateActivity.defaultFlags;
                    activity.startDownload();
                    // The poll runnable is posted only while the activity is resumed; otherwise
                    // this click starts the download without polling.
                    if (activity.resumed) {
                        activity.mainHandler.post(activity.pollRunnable);
                    }
                    break;
                }
            default:
                {
                    int i5 = UpdateActivity.defaultFlags;
                    activity.finish();
                    break;
                }
        }
    }
}
