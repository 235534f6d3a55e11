/*
 * Shows a full-screen alert for one incoming road signal: the id, type, lat and lon extras fill
 * the fields, and the type picks the icon and title, while a type that TaxiUtils.isPolice accepts
 * closes the alert on creation and is ignored on a new intent. On creation it vibrates for 300 ms
 * and starts the alarm sound through a MediaPlayer that onDestroy releases. Two SignalModeReceiver
 * instances listen through LocalBroadcastManager between onStart and onStop, one for distance
 * updates and one for the signal mode. distanceState switches the confirmation notice between
 * hidden (FAR) and shown (NEAR).
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SignalAlertActivity extends BaseActivity {
    public static final int NO_STATE = 0, INIT_MARKER = 0;

    public ImageView iconView;
    public TextView titleView, distanceView;
    public LinearLayout noticeLayout;
    public Button acceptButton, dismissButton;

    /**
     * Written by handleIntent; a missing id, lat or lon extra keeps the previous value because the
     * current field is passed as the default, while signalType becomes null when type is missing.
     */
    public int signalId;
    public String signalType;
    public double latitude;
    public double longitude;

    /**
     * Starts as FAR, so the setDistanceState("FAR") at the end of the first handleIntent returns
     * early and the notice keeps the visibility the layout gives it.
     */
    public String distanceState = "FAR"; // FAR or NEAR

    /**
     * Owned by this activity: created in onCreate and released in onDestroy.
     */
    public MediaPlayer alarmPlayer;

    /**
     * Differs from distanceReceiver only in the index given to SignalModeReceiver; both are final,
     * so onStop unregisters the same instances onStart registered.
     */
    public final SignalModeReceiver modeReceiver = new SignalModeReceiver(this, 0);

    public final SignalModeReceiver distanceReceiver =
            new SignalModeReceiver(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dim the window behind the alert card.
        DimOverlayManager.dimWindow(getWindow());
        setContentView(R.layout.activity_signal_alert);

        iconView = findViewById(R.id.iconSignalType);
        titleView = findViewById(R.id.titleSignalType);
        distanceView = findViewById(R.id.signalDistance);
        noticeLayout = findViewById(R.id.noticeLayout);
        acceptButton = findViewById(R.id.acceptButton);
        dismissButton = findViewById(R.id.dismissButton);

        // Must come after the findViewById calls, because handleIntent writes to iconView,
        // titleView and noticeLayout.
        handleIntent(getIntent());

        if (isFinishing()) {
            // handleIntent() rejected the signal and finished the activity
            return;
        }

        // API 26+ vibrates with a VibrationEffect, older versions with a plain duration
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // getSystemService can return null, and then no vibration happens.
        if (v != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(300);
            }
        }

        // Any exception while creating or starting the player is caught and printed, so a sound
        // failure does not stop the button wiring below.
        try {
            if (alarmPlayer != null) {
                alarmPlayer.release();
                alarmPlayer = null;
            }
            // MediaPlayer.create returns null when the player cannot be created, which the next
            // check handles by skipping playback.
            alarmPlayer = MediaPlayer.create(this, R.raw.alarm, ApiErrorHelper.alertAttributes(), 0);
            if (alarmPlayer != null) {
                alarmPlayer.setOnCompletionListener(new MediaCompletionListener(2, this));
                alarmPlayer.start();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        acceptButton.setOnClickListener(new SignalButtonClickListener(this, 0));
        dismissButton.setOnClickListener(new SignalButtonClickListener(this, 1));
    }

    @Override
    public final void onStart() {
        super.onStart();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Registered in onStart and removed in onStop, so distance and mode broadcasts reach the
        // alert only while it is visible.
        lbm.registerReceiver(distanceReceiver, new IntentFilter("com.example.taxipro.UPDATE_DISTANCE"));
        lbm.registerReceiver(modeReceiver, new IntentFilter("com.example.taxipro.ACTION_SIGNAL_MODE"));
    }

    @Override
    public final void onStop() {
        super.onStop();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(distanceReceiver);
        lbm.unregisterReceiver(modeReceiver);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getStringExtra("type");
        // A police-type intent arriving while the alert is open is dropped here and the current
        // alert stays; handleIntent would otherwise finish the activity.
        if (TaxiUtils.isPolice(type)) {
            // Игнорираме "police" - оставаме на текущия екран
            return;
        }
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        // A null intent leaves every field and view unchanged.
        if (intent == null) return;
        String type = intent.getStringExtra("type");
        // Reached from onCreate, this finishes the activity before any field is set, and onCreate
        // then sees isFinishing() and returns.
        if (TaxiUtils.isPolice(type)) {
            finish();
            return;
        }
        // Example: a fresh activity receiving type "fire" with no lat extra keeps latitude at 0.0.
        signalId = intent.getIntExtra("id", signalId);
        signalType = intent.getStringExtra("type");
        latitude = intent.getDoubleExtra("lat", latitude);
        longitude = intent.getDoubleExtra("lon", longitude);

        // A null type leaves the icon and title as they were; matching is case-insensitive, so
        // "FIRE" and "fire" pick the same icon, and an unknown type falls back to the danger icon
        // with a generic title.
        if (signalType != null) {
            switch (signalType.toLowerCase()) {
                case "fire": iconView.setImageResource(R.drawable.fire);
                    titleView.setText("Пожар"); break;
                case "camera": iconView.setImageResource(R.drawable.camera);
                    titleView.setText("Камера"); break;
                case "flood": iconView.setImageResource(R.drawable.flood);
                    titleView.setText("Наводнение"); break;
                case "police": iconView.setImageResource(R.drawable.police);
                    titleView.setText("Полиция"); break;
                case "strike": iconView.setImageResource(R.drawable.strike);
                    titleView.setText("Стачка"); break;
                case "closed": iconView.setImageResource(R.drawable.closed);
                    titleView.setText("Затворен път"); break;
                case "danger": iconView.setImageResource(R.drawable.danger);
                    titleView.setText("Опасност"); break;
                case "repair": iconView.setImageResource(R.drawable.repair);
                    titleView.setText("Ремонт на пътя"); break;
                case "dai": iconView.setImageResource(R.drawable.dai_scaled);
                    titleView.setText("ДАИ"); break;
                case "hail": iconView.setImageResource(R.drawable.hail);
                    titleView.setText("Градушка"); break;
                case "led": iconView.setImageResource(R.drawable.led);
                    titleView.setText("Заледен участък"); break;
                case "ptp": iconView.setImageResource(R.drawable.ptp);
                    titleView.setText("Катастрофа"); break;
                default: iconView.setImageResource(R.drawable.danger);
                    titleView.setText("Сигнал"); break;
            }
        }

        // Each handled intent resets to FAR, hiding the notice if an earlier NEAR showed it.
        setDistanceState("FAR");
    }

    // Tell local listeners that the alert went to the background / foreground
    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.example.taxipro.ACTION_APP_BACKGROUND"));
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.example.taxipro.ACTION_APP_FOREGROUND"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Setting the field to null after release keeps any later check from touching a released
        // player.
        if (alarmPlayer != null) {
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    public final void setDistanceState(String newState) {
        // Only a real change touches the views; a null newState makes this line throw.
        if (newState.equals(distanceState)) return;

        distanceState = newState;

        switch (newState) {
            // NEAR shows the notice and replaces the type title with the confirmation prompt;
            // going back to FAR hides the notice but does not restore the title.
            case "NEAR":
                noticeLayout.setVisibility(View.VISIBLE);
                titleView.setText("Потвърди сигнал (~50 м)");
                break;

            case "FAR":
            // Any state other than NEAR is drawn as FAR, though distanceState keeps the string as
            // given.
            default:
                noticeLayout.setVisibility(View.GONE);
                break;
        }
    }
}
