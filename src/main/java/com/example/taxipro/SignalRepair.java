package com.example.taxipro;

/**
 * Report dialog for type "repair", configured by its layout and button ids.
 */
public class SignalRepair extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_repair; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalRepair; }
    @Override public final String getReportType() { return "repair"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuRepair; }
}
