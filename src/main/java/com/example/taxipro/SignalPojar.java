package com.example.taxipro;

/**
 * Report dialog for type "fire", configured by its layout and button ids.
 */
public class SignalPojar extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_pojar; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalPojar; }
    @Override public final String getReportType() { return "fire"; }
    @Override public final int getBackButtonId() { return R.id.buttonBackToMenuPojar; }
}
