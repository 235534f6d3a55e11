/*
 * Runs the wrapped Runnable on each click. Every kind, including the default, runs the same
 * action, so the kind value does not change the result.
 */
package com.example.taxipro;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {

    public final Runnable action;
    public final int kind;

    /**
     * Note the argument order: kind comes first and the action second, unlike the other listeners
     * here, which take the host first.
     */
    public RunnableClickListener(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Runnable action = this.action;
        switch (this.kind) {
            case 0: {
                int defaultPage = DeviceSettingsActivity.DEFAULT_PAGE;
                action.run();
                break;
            }
            case 1:
                action.run();
                break;
            case 2:
                action.run();
                break;
            case 3:
                action.run();
                break;
            case 4:
                action.run();
                break;
            default:
                action.run();
                break;
        }
    }
}
