package com.example.taxipro;

/**
 * Report dialog for type "camera", configured by its layout and button ids.
 */
public class SignalRadar extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_radar; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalRadar; }
    @Override public final String getReportType() { return "camera"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuRadar; }
}
