package com.example.taxipro;

/**
 * Report dialog for type "ptp", configured by its layout and button ids.
 */
public class SignalPtp extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_ptp; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalPtp; }
    @Override public final String getReportType() { return "ptp"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuPtp; }
}
