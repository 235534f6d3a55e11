package com.example.taxipro;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

/**
 * Zone form. zoneId 0 means a new zone. A positive id loads that zone from the server.
 */
public class ZoneCreateDetailsActivity extends BaseActivity {

    public static final int NONE;

    public EditText nameInput;
    public EditText radiusInput;
    public CheckBox enabledCheckBox;
    public Spinner typeSpinner;
    public Spinner subtypeSpinner;
    public ImageButton plusButton;
    public ImageButton minusButton;

    public RouteSessionHolder auth;

    public int zoneId = NONE;
    /**
     * Tag for this screen's requests, so onDestroy cancels only them.
     */
    public final Object lock = new Object();

    /**
     * Compared in populateSubtypes to restore the matching subtype selection.
     */
    public String typeName = "";
    public String subtypeName = "";

    public double lat;
    public double lng;

    static {
        NONE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        auth = new RouteSessionHolder(this);

        setContentView(R.layout.activity_zone_create_details);

        nameInput = findViewById(R.id.zdNameInput);
        radiusInput = findViewById(R.id.zdRadiusInput);
        enabledCheckBox = findViewById(R.id.zdEnabledCheck);
        plusButton = findViewById(R.id.zdPlusButton);
        minusButton = findViewById(R.id.zdMinusButton);
        typeSpinner = findViewById(R.id.zdTypeSpinner);
        subtypeSpinner = findViewById(R.id.zdSubtypeSpinner);

        ArrayAdapter<String> typeAdapter =
                new ArrayAdapter<>(this,
                        R.layout.spinner_item,
                        Registration1.regionNames);

        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        typeSpinner.setAdapter(typeAdapter);

        typeSpinner.setOnItemSelectedListener(
                new SpinnerSelectionListener(this, 1));

        // Missing extras read as 0.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);

        zoneId = getIntent().getIntExtra("zone_id", 0);

        int radius = getIntent().getIntExtra("radius", 0);

        // Only a new zone takes the radius extra. A radius of 0 or less leaves the field empty.
        if (zoneId == NONE && radius > 0) {
            radiusInput.setText(String.valueOf(radius));
        }

        // A negative zoneId neither prefills the radius nor loads anything.
        if (zoneId > 0) {

            String url =
                    Calc.DimensionUtils.joinNumber(zoneId,
                            "https://203.0.113.10/taxi_api/zones_get.php?id=");

            ApiRequest request = new ApiRequest(
                    this,
                    url,
                    new ZoneCallback(this, 0),
                    new ZoneCallback(this, 1));

            request.tag = lock;
            // The request is tagged with lock so onDestroy can cancel it, and it is never answered
            // from the cache.
            request.shouldCache = false;

            RequestQueueHolder.getRequestQueue(this).add(request);
        }

        minusButton.setOnClickListener(new ZoneSaveClickListener(this, 0));

        plusButton.setOnClickListener(new ZoneSaveClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {

        // Cancelled before super.onDestroy so pending loads tagged with lock are not delivered to
        // a finished screen.
        RequestQueueHolder.getRequestQueue(this).cancelAll(lock);

        super.onDestroy();
    }

    @Override
    public final void onResume() {

        super.onResume();

        // Checked on every return to the foreground. A failed session check closes the form. A
        // null auth skips the check.
        if (auth != null && !auth.checkSession()) {
            finish();
        }
    }

    /**
     * Fills the subtype spinner with the municipality list for type 1 to 28. Any other value gets
     * a single-entry list. type must also be a valid position in the type spinner, because it is
     * used as one below.
     */
    public final void populateSubtypes(int type) {

        String[] list;

        switch (type) {

            case 1:
                list = ApiErrorHelper.municipalities1;
                break;

            case 2:
                list = ApiErrorHelper.municipalities2;
                break;

            case 3:
                list = ApiErrorHelper.municipalities3;
                break;

            case 4:
                list = ApiErrorHelper.municipalities4;
                break;

            case 5:
                list = ApiErrorHelper.municipalities5;
                break;

            case 6:
                list = ApiErrorHelper.municipalities6;
                break;

            case 7:
                list = ApiErrorHelper.municipalities7;
                break;

            case 8:
                list = ApiErrorHelper.municipalities8;
                break;

            case 9:
                list = ApiErrorHelper.municipalities9;
                break;

            case 10:
                list = ApiErrorHelper.municipalities10;
                break;

            case 11:
                list = ApiErrorHelper.municipalities11;
                break;

            case 12:
                list = ApiErrorHelper.municipalities12;
                break;

            case 13:
                list = ApiErrorHelper.municipalities13;
                break;

            case 14:
                list = ApiErrorHelper.municipalities14;
                break;

            case 15:
                list = ApiErrorHelper.municipalities15;
                break;

            case 16:
                list = ApiErrorHelper.municipalities16;
                break;

            case 17:
                list = ApiErrorHelper.municipalities17;
                break;

            case 18:
                list = ApiErrorHelper.municipalities18;
                break;

            case 19:
                list = ApiErrorHelper.municipalities19;
                break;

            case 20:
                list = ApiErrorHelper.municipalities20;
                break;

            case 21:
                list = ApiErrorHelper.municipalities21;
                break;

            case 22:
                list = ApiErrorHelper.municipalities22;
                break;

            case 23:
                list = ApiErrorHelper.municipalities23;
                break;

            case 24:
                list = ApiErrorHelper.municipalities24;
                break;

            case 25:
                list = ApiErrorHelper.municipalities25;
                break;

            case 26:
                list = ApiErrorHelper.municipalities26;
                break;

            case 27:
                list = ApiErrorHelper.municipalities27;
                break;

            case 28:
                list = ApiErrorHelper.municipalities28;
                break;

            default:
                // Fallback for type 0 and for any type outside 1 to 28.
                list = new String[]{"Община"};
                break;
        }

        ArrayAdapter<String> subtypeAdapter =
                new ArrayAdapter<>(this,
                        R.layout.spinner_item,
                        list);

        subtypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        subtypeSpinner.setAdapter(subtypeAdapter);

        // For this to work, case numbers and spinner positions must line up with the order of
        // regionNames.
        String currentType =
                String.valueOf(typeSpinner.getItemAtPosition(type));

        if (typeName.equals(currentType)) {

            // The first matching entry is selected. With no match, the new adapter's default
            // selection stays.
            for (int i = 0; i < subtypeSpinner.getCount(); i++) {

                String item =
                        subtypeSpinner.getItemAtPosition(i).toString();

                if (item.equals(subtypeName)) {

                    subtypeSpinner.setSelection(i);

                    break;
                }
            }
        }
    }
}
