package com.example.taxipro;

import org.json.JSONObject;

public final class DelayedActionRunnable implements Runnable {
    public final int action;
    public final PanicStopActivity activity;
    public DelayedActionRunnable(PanicStopActivity activity, int action) { this.action = action; this.activity = activity; }
    @Override public void run() {
        switch (action) {
            case 0: activity.finish(); break;
            // Asks for a stop without PIN only if the activity can act and no request is in flight,
            // and either an arm is pending or an own request exists that is neither "closed" nor
            // already being stopped.
            default: { PanicStopActivity a = activity; JSONObject current = a.panicState.getOwnRequest();
                        if (a.canAct() && !a.panicState.requestPending && (a.panicState.hasArmed() || current != null
                            && !"closed".equals(current.optString("state")) && !a.panicState.isStopped()))
                            a.panicState.stopWithPin(""); a.updateUi(); break; }
        }
    }
}
