package com.example.taxipro;

/**
 * Report dialog for type "police", configured by its layout and button ids.
 */
public class SignalPolice extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_police; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalPolice; }
    @Override public final String getReportType() { return "police"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuPolice; }
}
