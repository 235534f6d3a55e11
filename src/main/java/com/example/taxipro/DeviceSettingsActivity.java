/*
 * Settings activity that swaps whole pages in with setContentView: a main menu grid of eight
 * buttons, a floating-button page and a START / STOP page with Bluetooth and Android Auto tiles.
 * currentPage tells a back press whether to return to the menu (any non-zero page) or leave. The
 * Bluetooth picker lists bonded devices, preselects those whose addresses are saved in the
 * device_connections preferences, and leaves saving to the dialog listeners. On API 31+ it first
 * requests BLUETOOTH_CONNECT and is re-entered from the permission callback. pickLocalized chooses
 * between Bulgarian and English text.
 */
package com.example.taxipro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

public final class DeviceSettingsActivity extends BaseActivity {
    public static final int DEFAULT_PAGE = 0;
    /**
     * Request code for BLUETOOTH_CONNECT; onRequestPermissionsResult acts only on this code.
     */
    private static final int BT = 61;

    /**
     * True only between the permission request and its result, so a stray or repeated result
     * cannot reopen the picker.
     */
    public boolean awaitingPermission;

    /**
     * 0 is the main menu; every other page sets 1.
     */
    public int currentPage = DEFAULT_PAGE;
    public boolean bluetoothGranted;

    public final void showBluetoothDevicePicker() {
        // BLUETOOTH_CONNECT is a runtime permission only from API 31, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 31
                && checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            awaitingPermission = true;
            requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT"}, BT);
            return;
        }
        try {
            BluetoothManager manager =
                    (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            BluetoothAdapter adapter =
                    manager == null ? null : manager.getAdapter();

            // With no adapter or Bluetooth switched off, the system Bluetooth settings open
            // instead. The same happens when nothing is bonded.
            if (adapter == null || !adapter.isEnabled()) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                return;
            }

            // Copied into a list so it can be sorted and indexed in step with the names and
            // checked arrays.
            ArrayList<BluetoothDevice> devices =
                    new ArrayList<>(adapter.getBondedDevices());

            if (devices.isEmpty()) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                return;
            }

            // Sorting happens before the arrays are built, so dialog row i and devices.get(i) are
            // always the same device.
            devices.sort(new DeviceNameComparator());

            SharedPreferences prefs =
                    getSharedPreferences("device_connections",
                            MODE_PRIVATE);

            // A copy, because the set SharedPreferences returns must not be modified. This copy is
            // what the dialog listeners edit and save.
            HashSet<String> saved =
                    new HashSet<>(prefs.getStringSet("devices",
                                    Collections.emptySet()));

            String[] names =
                    new String[devices.size()];
            boolean[] checked =
                    new boolean[devices.size()];

            for (int i = 0; i < devices.size(); i++) {
                BluetoothDevice d = devices.get(i);
                // A device with no name is shown by its hardware address.
                names[i] =
                        d.getName() != null
                                ? d.getName()
                                : d.getAddress();
                // Preselection goes by address, so a renamed device stays checked.
                checked[i] =
                        saved.contains(d.getAddress());
            }

            new StyledAlertDialogBuilder(this)
                    .setTitle(pickLocalized("Bluetooth устройства", "Bluetooth devices"))
                    .setMultiChoiceItems(names, checked,
                            new DeviceSelectionListener(saved, devices))
                    .setPositiveButton(pickLocalized("ЗАПАЗИ", "SAVE"),
                            new DialogActionListener(this,
                                    prefs, saved,
                                    0))
                    .setNegativeButton(pickLocalized("ОТКАЗ", "CANCEL"),
                            null)
                    .show();

        } catch (SecurityException e) {
            // Bluetooth calls throw SecurityException when the permission is missing or revoked,
            // and the user sees a short toast instead of a crash.
            android.widget.Toast.makeText(this, pickLocalized("Няма Bluetooth разрешение", "Bluetooth permission required"), android.widget.Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Rounds to the nearest pixel; 156 dp at density 2 gives 312 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(
                dp * getResources().getDisplayMetrics().density
        );
    }


    public final void showFloatingButtonSettings() {
        currentPage = 1;

        SharedPreferences floating =
                getSharedPreferences("floating", MODE_PRIVATE);

        // A stored colour index outside 0..3 falls back to 2
        int storedColor = getSharedPreferences("floating", MODE_PRIVATE).getInt("color", 2);

        // Size defaults to 1 when nothing is stored.
        SignOptionsLayout picker = new SignOptionsLayout(
                this,
                floating.getInt("size", 1),
                storedColor >= 0 && storedColor < 4 ? storedColor : 2,
                LocaleHelper.isEnglish(this)
        );

        OverlayPanel page = createSettingsPage(
                new androidx.emoji2.text.k_2(this,
                        picker,
                        floating,
                        6),
                pickLocalized("ПЛАВАЩ БУТОН", "FLOATING BUTTON")
        );

        // The picker gets a fixed 600 dp height inside the page's top content.
        page.topContent.addView(
                picker,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dpToPx(600)
                )
        );

        showPage(page);
    }

    /**
     * Also sets currentPage to 1, so every page built here returns to the menu on back.
     */
    public final OverlayPanel createSettingsPage(
            Runnable backAction,
            String title) {

        currentPage = 1;
        return new OverlayPanel(
                this,
                title,
                new DeviceSettingsTask(this, 1),
                R.drawable.ic_go_back,
                backAction,
                pickLocalized("Запази", "Save")
        );
    }

    /**
     * Width 0 with column weight 1 makes the cells share the row equally. In the two-column START
     * / STOP grid each tile gets half the width less 3 dp margins on each side, and 156 dp of
     * height.
     */
    public final void addGridCell(GridLayout grid, View cell) {
        GridLayout.LayoutParams p =
                new GridLayout.LayoutParams();
        p.width = 0;
        p.height = dpToPx(156);
        p.columnSpec =
                GridLayout.spec(
                        GridLayout.UNDEFINED,
                        1f
                );
        p.setMargins(
                dpToPx(3),
                dpToPx(3),
                dpToPx(3),
                dpToPx(3)
        );
        grid.addView(cell, p);
    }


    /**
     * Returns en when LocaleHelper.isEnglish reports true, otherwise bg.
     */
    public final String pickLocalized(String bg, String en) {
        return LocaleHelper.isEnglish(this) ? en : bg;
    }

    public final void showPage(
            ViewGroup page) {

        page.setBackgroundColor(Color.BLACK);

        // setContentView replaces the previous page, so each navigation shows a freshly built
        // page.
        setContentView(page);

        // Posting defers the task until the page is attached and the current work on the UI thread
        // has finished.
        page.post(
                new DeviceSettingsTask(this, 4));

        // Because edge-to-edge is enabled in onCreate, pages that are not OverlayPanel, such as
        // the menu grid, get this insets listener.
        if (!(page instanceof OverlayPanel)) {
            InsetsListener listener = new InsetsListener(1);
            ViewCompat.setOnApplyWindowInsetsListener(
                    page,
                    listener);
        }
    }


    public final void showMainMenu() {

        currentPage = 0;

        ViewGroup root =
                new MainMenuGrid(this, null);

        int[] icons = {
                R.drawable.ic_btn_back,
                R.drawable.ic_btn_empty,
                R.drawable.ic_btn_2588,
                R.drawable.ic_btn_2589,
                R.drawable.ic_btn_2590,
                R.drawable.ic_btn_2591,
                R.drawable.ic_btn_2592,
                R.drawable.ic_btn_empty
        };

        String[] labels = {
                pickLocalized("НАЗАД", "BACK"),
                pickLocalized("Свободно", "Reserved"),
                pickLocalized("Плаващ бутон", "Floating button"),
                pickLocalized("Език", "Language"),
                pickLocalized("Старт при включване",
                        "Start on device boot"),
                pickLocalized("Цвят на рамките",
                        "Frame colour"),
                "START / STOP",
                pickLocalized("Свободно", "Reserved")
        };

        // The three arrays are index-aligned: slot i uses icons[i], labels[i] and actions[i]. A
        // null action leaves the button disabled, as in slots 1 and 7.
        Runnable[] actions = {
                new DeviceSettingsTask(this, 0),
                null,
                new DeviceSettingsTask(this, 5),
                new DeviceSettingsTask(this, 6),
                new DeviceSettingsTask(this, 7),
                new DeviceSettingsTask(this, 8),
                new DeviceSettingsTask(this, 9),
                null
        };

        for (int i = 0; i < 8; i++) {

            int idx = i;

            ImageButton button =
                    new ImageButton(this);

            button.setImageResource(icons[idx]);

            button.setContentDescription(labels[idx]);

            button.setBackgroundColor(Color.TRANSPARENT);

            button.setPadding(0, 0, 0, 0);

            button.setScaleType(
                    ImageView.ScaleType.FIT_CENTER);

            if (actions[idx] != null) {
                button.setOnClickListener(
                        new RunnableClickListener(
                                0,
                                actions[idx]));
            } else {
                button.setEnabled(false);

                // Only disabled buttons showing the empty icon get the empty_square tag.
                if (icons[idx] == R.drawable.ic_btn_empty) {
                    button.setTag("empty_square");
                }
            }
            // Every enabled button except back also stores its action under
            // R.id.setting_container. The back label is checked in both languages.
            if (actions[idx] != null
                    && !labels[idx].equalsIgnoreCase("НАЗАД")
                    && !labels[idx].equalsIgnoreCase("BACK")) {
                button.setTag(R.id.setting_container,
                        actions[idx]);
            }
            root.addView(button);
        }

        showPage(root);
    }

    @Override
    public final void onBackPressed() {
        // Back from any sub-page returns to the menu instead of finishing.
        if (currentPage != 0) {
            showMainMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        androidx.activity.EdgeToEdge.enable(this);
        // An open_settings_page extra of floating opens that page directly; any other value, or
        // none, shows the menu. Back from the floating page still returns to the menu.
        String open =
                getIntent().getStringExtra(
                        "open_settings_page");

        if ("floating".equals(open)) {
            showFloatingButtonSettings();
            return;
        }

        showMainMenu();
    }


    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults);

        if (requestCode == BT
                && awaitingPermission) {

            awaitingPermission = false;

            // An empty grantResults, as from an interrupted request, counts as denied.
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {

                // Runs the picker again; it now passes the permission check.
                showBluetoothDevicePicker();

            } else {

                bluetoothGranted = false;

                android.widget.Toast.makeText(this, pickLocalized("Няма Bluetooth разрешение", "Bluetooth permission required"), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void showStartStopSettings() {
        currentPage = 1;

        SharedPreferences p =
                getSharedPreferences(
                        "device_connections",
                        MODE_PRIVATE);

        OverlayPanel page = createSettingsPage(
                new DeviceSettingsTask(this, 2),
                "START / STOP");

        android.widget.GridLayout grid =
                new android.widget.GridLayout(this);
        grid.setColumnCount(2);

        page.topContent.addView(
                grid,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        // The stored flag chooses the on or off switch image.
        boolean bluetoothEnabled =
                p.getBoolean("bluetooth", false);

        ToggleImageButton bluetoothTile =
                new ToggleImageButton(
                        this,
                        bluetoothEnabled
                                ? R.drawable.ic_switch_on
                                : R.drawable.ic_switch_off,
                        "Bluetooth START / STOP",
                        bluetoothEnabled);

        // The two tiles use different DeviceSettingsClickListener constructors, told apart by
        // argument order.
        bluetoothTile.setOnClickListener(
                new DeviceSettingsClickListener(
                        this,
                        bluetoothEnabled,
                        p));

        bluetoothTile.setTag(
                R.id.setting_container,
                new DeviceSettingsTask(this, 3));
        // Holding the tile runs its stored action: the device picker.
        bluetoothTile.setOnLongClickListener(v -> {
            ((Runnable) v.getTag(R.id.setting_container)).run();
            // Returning true consumes the long press, so no click follows it.
            return true;
        });

        addGridCell(grid, bluetoothTile);

        boolean autoEnabled = p.getBoolean("android_auto", false);

        // The Android Auto tile keeps a single icon whatever its state, unlike the Bluetooth tile.
        ToggleImageButton autoTile =
                new ToggleImageButton(
                        this,
                        R.drawable.ic_android_auto,
                        "Android Auto START / STOP",
                        autoEnabled);

        autoTile.setOnClickListener(
                new DeviceSettingsClickListener(
                        this, p, autoEnabled));

        addGridCell(grid, autoTile);

        // The hint is added below the grid, inside the same page.
        page.addSectionLabel(pickLocalized("Промените се запазват веднага. Задръжте Bluetooth за избор на устройства.", "Changes are saved immediately. Hold Bluetooth to choose devices."));

        showPage(page);
    }
}
