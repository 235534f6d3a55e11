package com.example.taxipro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

/**
 * Signal picker with eight buttons; the index 0 to 7 passed to SignalNavListener is what tells
 * them apart.
 */
public class SignalActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0, NO_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_signal);

        // Edge-to-edge: apply the system bar insets to the root.
        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(22));

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Without any location permission the signal buttons stay inactive
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Either fine or coarse permission is enough. Without both, no button gets a click
            // listener until the activity is recreated.
            return;
        }

        // The last known location becomes the app-wide fix that non-camera reports use. It can be
        // null when no fix is cached, and the buttons are wired without waiting for it.
        fusedLocationClient.getLastLocation().addOnSuccessListener(new ActionListener(18, this));

        ((ImageButton) findViewById(R.id.buttonWithWrench)).setOnClickListener(new SignalNavListener(this, 0));
        ((ImageButton) findViewById(R.id.buttonWithFire)).setOnClickListener(new SignalNavListener(this, 1));
        ((ImageButton) findViewById(R.id.buttonWithDanger)).setOnClickListener(new SignalNavListener(this, 2));
        ((ImageButton) findViewById(R.id.buttonWithWater)).setOnClickListener(new SignalNavListener(this, 3));
        ((ImageButton) findViewById(R.id.buttonWithLightning)).setOnClickListener(new SignalNavListener(this, 4));
        ((ImageButton) findViewById(R.id.buttonWithCar)).setOnClickListener(new SignalNavListener(this, 5));
        ((ImageButton) findViewById(R.id.buttonWithSled)).setOnClickListener(new SignalNavListener(this, 6));

        ((ImageButton) findViewById(R.id.buttonDAI)).setOnClickListener(new SignalNavListener(this, 7));
    }
}
