/*
 * Reacts to selections in the two spinners of AdSlotsActivity, with the constructor's mode
 * choosing the behaviour. Mode 0 handles the region spinner: it stores the region in
 * activity.state, clears activity.city, reloads ads for the region and swaps the city spinner's
 * adapter to that region's municipality list. Any other mode handles the city spinner: it reads
 * the city spinner's selected item, stores it, persists real choices and reloads ads for
 * activity.state plus the city. City reloads reuse whatever region the last region selection
 * stored.
 */
package com.example.taxipro;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public final class CitySpinnerListener implements AdapterView.OnItemSelectedListener
{
	/**
	 * 0 gives the region behaviour; every other value gives the city behaviour.
	 */
	public final int mode;
	public final AdSlotsActivity activity;

	public CitySpinnerListener(AdSlotsActivity activity,int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView parent,View view,int position,long id)
	{
		switch(mode)
		{
		case 0:
			// Position 0 is the "all regions" entry and maps to an empty region. Other positions
			// index ApiErrorHelper.oblasts directly, so that array must line up with the spinner's
			// entries.
			String region = position == 0 ? "" : ApiErrorHelper.oblasts[position];
			AdSlotsActivity activity = this.activity;
			activity.state = region;
			// The city is cleared before the reload so ads are not filtered by a city left over
			// from the previous region.
			activity.city = "";
			activity.slotAdapter.reloadAds(region,"");
			String[] cities;
			// The position maps to that region's municipality array, for example 3 to the Varna
			// list. Position 0 and anything above 28 fall to the default, a one-entry list holding
			// only the "Община" placeholder.
			switch(position)
			{
			case 1:
				cities = ApiErrorHelper.blagoevgradMunicipalities;
				break;
			case 2:
				cities = ApiErrorHelper.burgasMunicipalities;
				break;
			case 3:
				cities = ApiErrorHelper.varnaMunicipalities;
				break;
			case 4:
				cities = ApiErrorHelper.velikoTarnovoMunicipalities;
				break;
			case 5:
				cities = ApiErrorHelper.vidinMunicipalities;
				break;
			case 6:
				cities = ApiErrorHelper.vratsaMunicipalities;
				break;
			case 7:
				cities = ApiErrorHelper.gabrovoMunicipalities;
				break;
			case 8:
				cities = ApiErrorHelper.dobrichMunicipalities;
				break;
			case 9:
				cities = ApiErrorHelper.kardzhaliMunicipalities;
				break;
			case 10:
				cities = ApiErrorHelper.kyustendilMunicipalities;
				break;
			case 11:
				cities = ApiErrorHelper.lovechMunicipalities;
				break;
			case 12:
				cities = ApiErrorHelper.montanaMunicipalities;
				break;
			case 13:
				cities = ApiErrorHelper.pazardzhikMunicipalities;
				break;
			case 14:
				cities = ApiErrorHelper.pernikMunicipalities;
				break;
			case 15:
				cities = ApiErrorHelper.plevenMunicipalities;
				break;
			case 16:
				cities = ApiErrorHelper.plovdivMunicipalities;
				break;
			case 17:
				cities = ApiErrorHelper.razgradMunicipalities;
				break;
			case 18:
				cities = ApiErrorHelper.ruseMunicipalities;
				break;
			case 19:
				cities = ApiErrorHelper.silistraMunicipalities;
				break;
			case 20:
				cities = ApiErrorHelper.slivenMunicipalities;
				break;
			case 21:
				cities = ApiErrorHelper.smolyanMunicipalities;
				break;
			case 22:
				cities = ApiErrorHelper.sofiaProvinceMunicipalities;
				break;
			case 23:
				cities = ApiErrorHelper.sofiaCityMunicipalities;
				break;
			case 24:
				cities = ApiErrorHelper.staraZagoraMunicipalities;
				break;
			case 25:
				cities = ApiErrorHelper.targovishteMunicipalities;
				break;
			case 26:
				cities = ApiErrorHelper.haskovoMunicipalities;
				break;
			case 27:
				cities = ApiErrorHelper.shumenMunicipalities;
				break;
			case 28:
				cities = ApiErrorHelper.yambolMunicipalities;
				break;
			default:
				cities = new String[]{"Община"};
			}
			ArrayAdapter cityAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, cities);
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Log.d("CITY_DEBUG", "cities count=" + cities.length);
			activity.citySpinner.setAdapter(cityAdapter);
			activity.citySpinner.invalidate();
			Log.d("CITY_LOAD", "region=" + activity.state);
			break;
		default:
			activity = this.activity;
			String selectedCity = activity.citySpinner.getSelectedItem().toString();
			// The "Община" placeholder means no city is chosen: the city is cleared, ads reload by
			// region only, and the stored preference is left untouched.
			if(selectedCity.equals("Община"))
			{
				activity.city = "";
				activity.slotAdapter.reloadAds(activity.state,"");
			}
			else
			{
				activity.city = selectedCity;
				// Only a real city is saved, under "selected_city" in "driver_prefs"; apply()
				// writes asynchronously.
				activity.getSharedPreferences("driver_prefs",0).edit().putString("selected_city",activity.city).apply();
				activity.slotAdapter.reloadAds(activity.state,activity.city);
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent)
	{
	}
}
