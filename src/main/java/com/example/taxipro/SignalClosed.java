/*
 * Configures ReportDialogActivity for the "closed" report type by supplying its layout and the ids
 * of its close and back buttons.
 */
package com.example.taxipro;

public class SignalClosed extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_closed; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalClosed; }
    @Override public final String getReportType() { return "closed"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuClosed; }
}
