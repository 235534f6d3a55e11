/*
 * Runs one of two dialog actions, chosen by actionType. Type 0 saves a chosen device set for
 * DeviceSettingsActivity. Any other type sends a phone number from an EditText on Registration2.
 * data and payload are cast differently per type, so the constructor arguments must match the
 * type.
 */
package com.example.taxipro;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.io.Serializable;
import java.util.HashSet;

public final class DialogActionListener implements DialogInterface.OnClickListener
{
	public final int actionType;
	public final BaseActivity target;
	public final Object data;
	public final Serializable payload;

	public DialogActionListener(BaseActivity target,Object data, Serializable payload, int actionType)
	{
		this.actionType = actionType;
		this.target = target;
		this.data = data;
		this.payload = payload;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(actionType)
		{
		case 0:
			DeviceSettingsActivity activity = (DeviceSettingsActivity)target;
			HashSet<String> selected = (HashSet<String>)payload;
			// A fresh HashSet copy of the selection is stored. An empty selection switches
			// "bluetooth" off. A non-empty one switches it on only when bluetoothGranted is set;
			// otherwise the flag keeps its old value.
			SharedPreferences.Editor editor = ((SharedPreferences)data).edit().putStringSet("devices",new HashSet<>(selected));
			if(selected.isEmpty()) editor.putBoolean("bluetooth",false);
			else if(activity.bluetoothGranted) editor.putBoolean("bluetooth",true);
			editor.apply();
			// The grant flag is reset so it only affects this one save.
			activity.bluetoothGranted = false;
			ServiceController.saveConnectedDevices(activity);
			ServiceController.refreshStateAsync(activity,true);
			activity.showStartStopSettings();
			break;
		default:
			Registration2 registration = (Registration2)target;
			String phone = ((EditText)data).getText().toString();
			// With an empty phone field the click sends nothing.
			if(!phone.isEmpty())
			{
				String userId = (String)payload;
				registration.recaptchaClient.add(new GoogleLinkRequest(registration,new RegistrationResponseHandler(registration,userId,1),new RegistrationCallback2(registration,1),userId,phone));
			}
		}
	}
}
