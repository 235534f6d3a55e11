package com.example.taxipro;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * One listener serves both spinners. Mode 0 handles the region spinner; any other mode handles the
 * city spinner.
 */
public final class CitySpinnerListener implements AdapterView.OnItemSelectedListener
{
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
			// Position 0 is the placeholder and means no region filter. Other positions index
			// regions directly, so that array must follow the spinner's order. Any change of
			// region resets the city filter.
			String region = position == 0 ? "" : ApiErrorHelper.regions[position];
			AdSlotsActivity activity = this.activity;
			activity.state = region;
			activity.city = "";
			activity.slotAdapter.applyFilter(region,"");
			String[] cities;
			// Positions 1 to 28 each map to their own city array. Any other position, including 0,
			// gets only the "Община" placeholder, so a new region needs a case here.
			switch(position)
			{
			case 1:
				cities = ApiErrorHelper.citiesOfRegion1;
				break;
			case 2:
				cities = ApiErrorHelper.citiesOfRegion2;
				break;
			case 3:
				cities = ApiErrorHelper.citiesOfRegion3;
				break;
			case 4:
				cities = ApiErrorHelper.citiesOfRegion4;
				break;
			case 5:
				cities = ApiErrorHelper.citiesOfRegion5;
				break;
			case 6:
				cities = ApiErrorHelper.citiesOfRegion6;
				break;
			case 7:
				cities = ApiErrorHelper.citiesOfRegion7;
				break;
			case 8:
				cities = ApiErrorHelper.citiesOfRegion8;
				break;
			case 9:
				cities = ApiErrorHelper.citiesOfRegion9;
				break;
			case 10:
				cities = ApiErrorHelper.citiesOfRegion10;
				break;
			case 11:
				cities = ApiErrorHelper.citiesOfRegion11;
				break;
			case 12:
				cities = ApiErrorHelper.citiesOfRegion12;
				break;
			case 13:
				cities = ApiErrorHelper.citiesOfRegion13;
				break;
			case 14:
				cities = ApiErrorHelper.citiesOfRegion14;
				break;
			case 15:
				cities = ApiErrorHelper.citiesOfRegion15;
				break;
			case 16:
				cities = ApiErrorHelper.citiesOfRegion16;
				break;
			case 17:
				cities = ApiErrorHelper.citiesOfRegion17;
				break;
			case 18:
				cities = ApiErrorHelper.citiesOfRegion18;
				break;
			case 19:
				cities = ApiErrorHelper.citiesOfRegion19;
				break;
			case 20:
				cities = ApiErrorHelper.citiesOfRegion20;
				break;
			case 21:
				cities = ApiErrorHelper.citiesOfRegion21;
				break;
			case 22:
				cities = ApiErrorHelper.citiesOfRegion22;
				break;
			case 23:
				cities = ApiErrorHelper.citiesOfRegion23;
				break;
			case 24:
				cities = ApiErrorHelper.citiesOfRegion24;
				break;
			case 25:
				cities = ApiErrorHelper.citiesOfRegion25;
				break;
			case 26:
				cities = ApiErrorHelper.citiesOfRegion26;
				break;
			case 27:
				cities = ApiErrorHelper.citiesOfRegion27;
				break;
			case 28:
				cities = ApiErrorHelper.citiesOfRegion28;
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
			// "Община" clears the city filter without touching "selected_city", so the last real
			// choice stays saved. Only real city choices are persisted.
			if(selectedCity.equals("Община"))
			{
				activity.city = "";
				activity.slotAdapter.applyFilter(activity.state,"");
			}
			else
			{
				activity.city = selectedCity;
				activity.getSharedPreferences("driver_prefs",0).edit().putString("selected_city",activity.city).apply();
				activity.slotAdapter.applyFilter(activity.state,activity.city);
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent)
	{
	}
}
