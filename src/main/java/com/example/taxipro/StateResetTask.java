/*
 * Runnable that changes AdSlotsAdapter load flags by action. Action 1 clears loaded and paused and
 * refreshes the list. Any other non-zero action clears loaded and sets paused. Action 0 only
 * dereferences host.
 */
package com.example.taxipro;

public final class StateResetTask implements Runnable {
    public final AdSlotsAdapter host;
    public final int action;


    public StateResetTask(AdSlotsAdapter host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                host.getClass();
                break;
            case 1:
                AdSlotsAdapter host = this.host;
                host.loaded = false;
                host.paused = false;
                // Only this branch notifies the adapter, so rows redraw with the cleared flags;
                // the paused branch leaves the rows as they are.
                host.notifyDataSetChanged();
                break;
            default:
                AdSlotsAdapter host1 = this.host;

                host1.loaded = false;
                host1.paused = true;
                break;
        }

    }

}
