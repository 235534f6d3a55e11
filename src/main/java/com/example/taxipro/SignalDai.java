/*
 * Configures ReportDialogActivity for the "dai" report type, returning its layout resource and its
 * close and back button ids.
 */
package com.example.taxipro;

public class SignalDai extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_dai; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalDai; }
    @Override public final String getReportType() { return "dai"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuDai; }
}
