package com.example.taxipro;

import org.json.JSONObject;

public final class DelayedActionRunnable implements Runnable {
    public final int action;
    public final PanicStopActivity activity;
    public DelayedActionRunnable(PanicStopActivity activity, int action) { this.action = action; this.activity = activity; }
    @Override public void run() {
        switch (action) {
            case 0: activity.finish(); break;
            // Requests an update only if the activity can act and nothing is loading, and either a
            // state is pending or a current state exists that is neither "closed" nor marked
            // closed.
            default: { PanicStopActivity a = activity; JSONObject current = a.stateHolder.getState();
                        if (a.canAct() && !a.stateHolder.isLoading() && (a.stateHolder.isPending() || current != null
                            && !"closed".equals(current.optString("state")) && !a.stateHolder.isClosed()))
                            a.stateHolder.updateState(""); break; }
        }
    }
}
