/*
 * Configures ReportDialogActivity for the "danger" report type by supplying its layout and the ids
 * of its close and back buttons.
 */
package com.example.taxipro;

public class SignalDanger extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_danger; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalDanger; }
    @Override public final String getReportType() { return "danger"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuDanger; }
}
