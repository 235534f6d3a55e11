/*
 * Runnable that performs one settings-screen action on a DeviceSettingsActivity, chosen by the
 * integer code passed to the constructor. Codes 0 to 5 close the screen, hide the keyboard and
 * return to the main menu, reopen the Bluetooth picker, retint the window, or open the
 * floating-button settings. Codes 6 to 8 build the language, boot-autostart and frame-colour
 * pages. Each of those pages sets currentPage to 1, is created through createSettingsPage with its
 * save action and title, gets its content added to topContent plus a hint label, and is then shown
 * with showPage.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public final class DeviceSettingsTask implements Runnable {
    public final int action;
    public final DeviceSettingsActivity activity;

    public DeviceSettingsTask(DeviceSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public final void run() {
        DeviceSettingsActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.finish();
                return;
            case 1:
            case 2:
                // Cases 1 and 2 share this path. The soft keyboard is hidden using the focused
                // view's window token before the menu is shown; with no focused view there is no
                // token, so that step is skipped.
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = activity.getCurrentFocus();
                if (focusedView != null) {
                    inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                activity.showMainMenu();
                return;
            case 3:
                // The Bluetooth flag is cleared before the picker opens, so the picker starts from
                // a not-granted state.
                activity.bluetoothGranted = false;
                activity.showBluetoothDevicePicker();
                return;
            case 4:
                // Reapplies the tint for the stored button style to the whole decor view, so the
                // views below it pick up the current style.
                ImageTintHelper.applyTint(activity.getWindow().getDecorView(), AppUtils.getSelectedButtonStyle(activity));
                return;
            case 5:
                activity.showFloatingButtonSettings();
                return;
            case 6:
                    activity.currentPage = 1;
                    SharedPreferences preferences = activity.getSharedPreferences("device", Context.MODE_PRIVATE);
                    // An empty string is the fallback when no language has been saved yet. The
                    // selector receives it together with whether the UI is currently English.
                    String storedLanguage = preferences.getString("language", "");
                    LanguageOptionView languageSelector = new LanguageOptionView(activity, storedLanguage, LocaleHelper.isEnglish(activity));
                    String languageTitle = activity.pickLocalized("ЕЗИК", "LANGUAGE");
                    // The save action gets the same preferences and the same selector instance
                    // that is placed on the page, so it can read the choice made there.
                    OverlayPanel languagePage = activity.createSettingsPage(new androidx.emoji2.text.k_2(activity, preferences, languageSelector, 5), languageTitle);
                    // The selector fills the width (-1 is MATCH_PARENT) at a fixed height of 260
                    // dp.
                    languagePage.topContent.addView(languageSelector, new LinearLayout.LayoutParams(-1, activity.dpToPx(260)));
                    languagePage.addSectionLabel(activity.pickLocalized(
                            "Избраният език се прилага след запазване.",
                            "The selected language is applied after saving."));
                    activity.showPage(languagePage);
                return;
            case 7:
                    activity.currentPage = 1;
                    SharedPreferences prefs = activity.getSharedPreferences("device_autostart", Context.MODE_PRIVATE);
                    // Autostart defaults to off when the preference has never been written.
                    boolean enabled = prefs.getBoolean("enabled", false);
                    LocaleHelper.isEnglish(activity);
                    AutostartView toggle = new AutostartView(activity, enabled);
                    String autostartTitle = activity.pickLocalized("СТАРТ ПРИ ВКЛЮЧВАНЕ", "START ON DEVICE BOOT");
                    OverlayPanel autostartPage = activity.createSettingsPage(new androidx.emoji2.text.k_2(activity, prefs, toggle, 4), autostartTitle);
                    autostartPage.topContent.addView(toggle, new LinearLayout.LayoutParams(-1, activity.dpToPx(210)));
                    autostartPage.addSectionLabel(activity.pickLocalized(
                            "ON разрешава старт при включване на устройството. OFF го изключва.",
                            "ON enables start on device boot. OFF disables it."));
                    activity.showPage(autostartPage);
                return;
            case 8:
                activity.currentPage = 1;
                    // A one-element array holds the chosen style, so the save runnable and every
                    // swatch listener share and update the same mutable value.
                    int[] selectedStyle = {AppUtils.getSelectedButtonStyle(activity)};
                    RadioCheckView[] swatches = new RadioCheckView[6];
                    String colourTitle = activity.pickLocalized("ЦВЯТ НА РАМКИТЕ", "FRAME COLOUR");
                    TaskRunnable pageContent = new TaskRunnable(6, activity, selectedStyle);
                    OverlayPanel colourPage = activity.createSettingsPage(pageContent, colourTitle);
                    GridLayout grid = new GridLayout(activity);
                    grid.setColumnCount(2);
                    colourPage.topContent.addView(grid, new LinearLayout.LayoutParams(-1, -2));
                    // The English labels are indexed like AppUtils.buttonColors and
                    // AppUtils.labels. The local labels are used unless the UI is English.
                    String[] englishLabels = {"DARK GREEN", "DARK RED", "BRIGHT YELLOW", "DARK YELLOW", "GREY", "DARK BLUE"};
                    for (int index = 0; index < 6; index++) {
                        // Index 2 gets an invisible spacer instead of a swatch. This keeps all six
                        // positions (three rows of two) in the grid and leaves swatches[2] null.
                        if (index >= 0 && index < 6 && index != 2) {
                            int color = AppUtils.buttonColors[index];
                            String label = LocaleHelper.isEnglish(activity) ? englishLabels[index] : AppUtils.labels[index];
                            RadioCheckView swatch = new RadioCheckView(activity, color, label);
                            swatches[index] = swatch;
                            boolean selected = selectedStyle[0] == index;
                            // The selected state is changed and the view redrawn only when it
                            // differs from the stored choice. For example, with style 4 stored,
                            // only the fifth swatch starts selected.
                            if (swatch.isSelected() != selected) {
                                swatch.setSelected(selected);
                                swatch.invalidate();
                            }
                            // Each listener gets the shared selection, its own index and the same
                            // swatches array. The loop keeps filling that array, so later swatches
                            // are present by the time a click arrives.
                            swatch.setOnClickListener(new SwatchClickListener(selectedStyle, index, swatches));
                            activity.addGridCell(grid, swatch);
                        } else {
                            View spacer = new View(activity);
                            spacer.setVisibility(View.INVISIBLE);
                            activity.addGridCell(grid, spacer);
                        }
                    }
                    colourPage.addSectionLabel(activity.pickLocalized(
                            "Изберете цвят и запазете с горния бутон.",
                            "Choose a colour and save with the top button."));
                    activity.showPage(colourPage);
                return;
            default:
                // Any action code outside 0–8 opens the start/stop settings.
                activity.showStartStopSettings();
        }
    }
}
