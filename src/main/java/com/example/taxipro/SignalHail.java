/*
 * Configures ReportDialogActivity for the "hail" report type; its back button id is
 * buttonSignalHail, not a buttonBackToMenu id.
 */
package com.example.taxipro;

public class SignalHail extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_hail; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalHail; }
    @Override public final String getReportType() { return "hail"; }
    @Override public final int getBackButtonId() { return R.id.buttonSignalHail; }
}
