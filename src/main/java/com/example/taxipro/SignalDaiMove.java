/*
 * Configures ReportDialogActivity for the report type "DAImov", spelled in that mixed case, with
 * its own layout and close and back button ids.
 */
package com.example.taxipro;

public class SignalDaiMove extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_dai_move; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalDaiMove; }
    @Override public final String getReportType() { return "DAImov"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuDaiMove; }
}
