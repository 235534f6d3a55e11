/*
 * Configures ReportDialogActivity for the "led" report type; its back button id is
 * buttonSignalLed, not a buttonBackToMenu id.
 */
package com.example.taxipro;

public class SignalLed extends ReportDialogActivity {
    @Override public final int getContentLayout() { return R.layout.activity_signal_led; }
    @Override public final int getCloseButtonId() { return R.id.buttonCloseSignalLed; }
    @Override public final String getReportType() { return "led"; }
    @Override public final int getBackButtonId() { return R.id.buttonSignalLed; }
}
