/*
 * Configures ReportDialogActivity for the "flood" report type; its back button id is
 * buttonSignalFlood, not a buttonBackToMenu id.
 */
package com.example.taxipro;

public class SignalFlood extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_flood; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalFlood; }
    @Override public final String getReportType() { return "flood"; }
    @Override public final int getBackButtonId() { return R.id.buttonSignalFlood; }
}
