/*
 * Screen for entering one zone's details. onCreate fills the type spinner from
 * Registration1.regionNames and reads the position, an optional zone id and a radius from the
 * intent. For a positive id it loads the zone from zones_get.php, sending the responses to
 * ZoneCallback kinds 0 and 1. populateSubtypes refills the subtype spinner for a type index.
 * Requests carry the lock tag so that onDestroy can cancel them, and onResume closes the screen
 * when the session check fails.
 */
package com.example.taxipro;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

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

    /**
     * Stays NONE for a new zone. A positive value makes onCreate load that zone.
     */
    public int zoneId = NONE;
    /**
     * Tag shared by this screen's requests, so that onDestroy can cancel all of them at once.
     */
    public final Object lock = new Object();

    /**
     * populateSubtypes compares these names to reselect the stored subtype.
     */
    public String typeName = "";
    public String subtypeName = "";

    /**
     * Missing intent extras give 0.
     */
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

        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);

        zoneId = getIntent().getIntExtra("zone_id", 0);

        int radius = getIntent().getIntExtra("radius", 0);

        // The intent radius fills the field only for a new zone with a positive radius. For
        // example, zone_id 0 with radius 300 shows "300", while zone_id 5 leaves the field
        // untouched. A negative zone_id matches neither this branch nor the load below.
        if (zoneId == NONE && radius > 0) {
            radiusInput.setText(String.valueOf(radius));
        }

        if (zoneId > 0) {

            String url =
                    BackendConfig.API + "zones_get.php?id=" + zoneId;

            AuthHeaderRequest request = new AuthHeaderRequest(
                    this,
                    url,
                    new ZoneCallback(this, 0),
                    new ZoneCallback(this, 1));

            // The lock tag lets onDestroy cancel this request. Disabling the cache means each
            // opening of the screen fetches from the server.
            request.setTag(lock);
            request.setShouldCache(false);

            RequestQueueHolder.getRequestQueue(this).add(request);
        }

        minusButton.setOnClickListener(new ZoneSaveClickListener(this, 0));

        plusButton.setOnClickListener(new ZoneSaveClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {

        // Cancelling by tag before super.onDestroy stops Volley from delivering a late response to
        // ZoneCallback after the screen is gone.
        RequestQueueHolder.getRequestQueue(this).cancelAll(lock);

        super.onDestroy();
    }

    @Override
    public final void onResume() {

        super.onResume();

        // The check runs every time the screen returns to the foreground, not only on first start.
        if (auth != null && !auth.checkSession()) {
            finish();
        }
    }

    /**
     * Cases 1 to 28 each pick one array from ApiErrorHelper, and any other value gets a one-entry
     * list. The new adapter replaces the subtype list, which starts with its first entry selected.
     */
    public final void populateSubtypes(int type) {

        String[] list;

        switch (type) {

            case 1:
                list = ApiErrorHelper.blagoevgradMunicipalities;
                break;

            case 2:
                list = ApiErrorHelper.burgasMunicipalities;
                break;

            case 3:
                list = ApiErrorHelper.varnaMunicipalities;
                break;

            case 4:
                list = ApiErrorHelper.velikoTarnovoMunicipalities;
                break;

            case 5:
                list = ApiErrorHelper.vidinMunicipalities;
                break;

            case 6:
                list = ApiErrorHelper.vratsaMunicipalities;
                break;

            case 7:
                list = ApiErrorHelper.gabrovoMunicipalities;
                break;

            case 8:
                list = ApiErrorHelper.dobrichMunicipalities;
                break;

            case 9:
                list = ApiErrorHelper.kardzhaliMunicipalities;
                break;

            case 10:
                list = ApiErrorHelper.kyustendilMunicipalities;
                break;

            case 11:
                list = ApiErrorHelper.lovechMunicipalities;
                break;

            case 12:
                list = ApiErrorHelper.montanaMunicipalities;
                break;

            case 13:
                list = ApiErrorHelper.pazardzhikMunicipalities;
                break;

            case 14:
                list = ApiErrorHelper.pernikMunicipalities;
                break;

            case 15:
                list = ApiErrorHelper.plevenMunicipalities;
                break;

            case 16:
                list = ApiErrorHelper.plovdivMunicipalities;
                break;

            case 17:
                list = ApiErrorHelper.razgradMunicipalities;
                break;

            case 18:
                list = ApiErrorHelper.ruseMunicipalities;
                break;

            case 19:
                list = ApiErrorHelper.silistraMunicipalities;
                break;

            case 20:
                list = ApiErrorHelper.slivenMunicipalities;
                break;

            case 21:
                list = ApiErrorHelper.smolyanMunicipalities;
                break;

            case 22:
                list = ApiErrorHelper.sofiaProvinceMunicipalities;
                break;

            case 23:
                list = ApiErrorHelper.sofiaCityMunicipalities;
                break;

            case 24:
                list = ApiErrorHelper.staraZagoraMunicipalities;
                break;

            case 25:
                list = ApiErrorHelper.targovishteMunicipalities;
                break;

            case 26:
                list = ApiErrorHelper.haskovoMunicipalities;
                break;

            case 27:
                list = ApiErrorHelper.shumenMunicipalities;
                break;

            case 28:
                list = ApiErrorHelper.yambolMunicipalities;
                break;

            default:
                list = new String[]{"Община"};
                break;
        }

        ArrayAdapter<String> subtypeAdapter =
                new ArrayAdapter<>(this,
                        R.layout.spinner_item,
                        list);

        subtypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        subtypeSpinner.setAdapter(subtypeAdapter);

        // The type index is also used as the position in the type spinner, so type 3 compares
        // typeName with the spinner's fourth entry.
        String currentType =
                String.valueOf(typeSpinner.getItemAtPosition(type));

        // Restoring only when the names match stops a stored subtype from being reselected under a
        // different type. The first equal entry wins, and with no match the first entry stays
        // selected.
        if (typeName.equals(currentType)) {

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
