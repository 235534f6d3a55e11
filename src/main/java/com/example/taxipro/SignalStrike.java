package com.example.taxipro;

/**
 * Report dialog for type "strike", configured by its layout and button ids.
 */
public class SignalStrike extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_strike; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalStrike; }
    @Override public final String getReportType() { return "strike"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuStrike; }
}
