/*
 * Builds a settings menu in code: a black MainMenuGrid root receives seven image tiles and then
 * one invisible spacer, in the order of the addView calls. Each tile gets a
 * SettingsMenuClickListener holding this activity and its own index, from 0 for the back tile to 6
 * for the device-settings tile, so the listener tells taps apart by that number. Two tiles are
 * gated: the battery tile is enabled once at creation from ApiSecrets.hasToken(), and the
 * favourite-stands tile is re-evaluated on every resume through isTaxiStandsEnabled().
 */
package com.example.taxipro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

public class SettingsMenuActivity extends BaseActivity {

    /**
     * Kept as a field, unlike the other tiles, so onResume can change its enabled state after
     * onCreate has created it.
     */
    public ImageButton taxiStandsButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled before setContentView, so the content extends under the system bars, which is
        // why the root needs the insets listener registered below.
        EdgeToEdge.enable(this);

        MainMenuGrid root = new MainMenuGrid(this, null); root.setBackgroundColor(Color.BLACK);
        setContentView(root);
        // Edge-to-edge: apply the system bar insets to the grid.
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(21));

        // Кнопка "Назад"
        ImageButton backButton = new ImageButton(this);
        // FIT_CENTER with zero padding and a transparent background lets the drawable fill the
        // tile without the default button frame; every tile below repeats this setup.
        backButton.setImageResource(R.drawable.btn_back_plus_minus); backButton.setContentDescription("НАЗАД"); backButton.setScaleType(ImageView.ScaleType.FIT_CENTER); backButton.setPadding(0, 0, 0, 0); backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new SettingsMenuClickListener(this, 0));
        root.addView(backButton);

        ImageButton batteryOptimization = new ImageButton(this);
        batteryOptimization.setImageResource(R.drawable.btn_battery_optimization); batteryOptimization.setContentDescription("ПАНИК OFF"); batteryOptimization.setScaleType(ImageView.ScaleType.FIT_CENTER); batteryOptimization.setPadding(0, 0, 0, 0); batteryOptimization.setBackgroundColor(Color.TRANSPARENT);
        // Checked only here, so a token gained or lost later does not change this tile until the
        // activity is created again.
        batteryOptimization.setEnabled(ApiSecrets.hasToken());
        batteryOptimization.setOnClickListener(new SettingsMenuClickListener(this, 1));
        root.addView(batteryOptimization);

        // Настройки потребителя
        ImageButton driverSettings = new ImageButton(this);
        driverSettings.setImageResource(R.drawable.btn_driver_settings); driverSettings.setContentDescription("НАСТРОЙКИ ПОТРЕБИТЕЛ"); driverSettings.setScaleType(ImageView.ScaleType.FIT_CENTER); driverSettings.setPadding(0, 0, 0, 0); driverSettings.setBackgroundColor(Color.TRANSPARENT);
        driverSettings.setOnClickListener(new SettingsMenuClickListener(this, 2));
        root.addView(driverSettings);

        // Настройки автомобил
        ImageButton motorSettings = new ImageButton(this);
        motorSettings.setImageResource(R.drawable.btn_motor_settings); motorSettings.setContentDescription("НАСТРОЙКИ АВТОМОБИЛ"); motorSettings.setScaleType(ImageView.ScaleType.FIT_CENTER); motorSettings.setPadding(0, 0, 0, 0); motorSettings.setBackgroundColor(Color.TRANSPARENT);
        motorSettings.setOnClickListener(new SettingsMenuClickListener(this, 3));
        root.addView(motorSettings);

        // Моите реклами
        ImageButton notificationSettings = new ImageButton(this);
        // The only tile given a view id, and so the only one findViewById can reach.
        notificationSettings.setId(R.id.buttonNotificationSettings);
        notificationSettings.setImageResource(R.drawable.btn_adv_settings); notificationSettings.setContentDescription("МОИТЕ РЕКЛАМИ"); notificationSettings.setScaleType(ImageView.ScaleType.FIT_CENTER); notificationSettings.setPadding(0, 0, 0, 0); notificationSettings.setBackgroundColor(Color.TRANSPARENT);
        notificationSettings.setOnClickListener(new SettingsMenuClickListener(this, 4));
        root.addView(notificationSettings);

        // Любими стоянки — tile drawn with the map-marker drawable.
        taxiStandsButton = new ImageButton(this);
        // Unlike the other tiles, the image is a MapMarkerDrawable built in code instead of a
        // drawable resource.
        taxiStandsButton.setImageDrawable(new MapMarkerDrawable(this, true));
        taxiStandsButton.setContentDescription("ЛЮБИМИ СТОЯНКИ — НАСТРОЙКИ");
        taxiStandsButton.setScaleType(ImageView.ScaleType.FIT_CENTER); taxiStandsButton.setPadding(0, 0, 0, 0); taxiStandsButton.setBackgroundColor(Color.TRANSPARENT);
        taxiStandsButton.setOnClickListener(new SettingsMenuClickListener(this, 5));
        root.addView(taxiStandsButton);

        // Настройки на устройството
        ImageButton adressUpdate = new ImageButton(this);
        // The only tile tagged with Boolean.TRUE under R.id.tag_open_device_settings; code holding
        // the view can read this back with getTag.
        adressUpdate.setImageResource(R.drawable.change_address); adressUpdate.setContentDescription("Настройки на устройството"); adressUpdate.setScaleType(ImageView.ScaleType.FIT_CENTER); adressUpdate.setPadding(0, 0, 0, 0); adressUpdate.setBackgroundColor(Color.TRANSPARENT); adressUpdate.setTag(R.id.tag_open_device_settings, Boolean.TRUE);
        adressUpdate.setOnClickListener(new SettingsMenuClickListener(this, 6));
        root.addView(adressUpdate);

        // Invisible grid spacer
        View navel = new View(this);
        // INVISIBLE hides the spacer while it stays the last child; GONE would normally take it
        // out of layout.
        navel.setVisibility(View.INVISIBLE);
        root.addView(navel);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (taxiStandsButton != null) {
            // Recomputed on each resume instead of once in onCreate, so a change to the token,
            // driver id, role or feature permission shows when the user comes back to this screen.
            taxiStandsButton.setEnabled(isTaxiStandsEnabled());
        }
    }

    /** Любими стоянки are available only in the TAXI role with the "taxi_stands" feature allowed. */
    public final boolean isTaxiStandsEnabled() {
        // All four checks must pass and are evaluated in order; an empty driver id alone
        // disables the tile.
        return ApiSecrets.hasToken()
                && !TaxiUtils2.getDriverId(this).isEmpty()
                && "TAXI".equals(DriverJourneyUtils.getDrivingRole(this))
                && CurrentActivityHolder.isFeatureAllowed(this, "taxi_stands");
    }
}
