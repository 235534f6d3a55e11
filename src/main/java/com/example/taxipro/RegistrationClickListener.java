/*
 * Handles the two Registration3 buttons: type 0 opens Registration2 and finishes the current
 * screen so it leaves the back stack, and any other type calls onNextClicked.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class RegistrationClickListener implements View.OnClickListener
{
	public final int actionType;
	public final Registration3 activity;

	public RegistrationClickListener(Registration3 activity,int actionType)
	{
		this.actionType = actionType;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		switch(actionType)
		{
		case 0:
			activity.startActivity(new Intent(activity,Registration2.class));
			activity.finish();
			break;
		default:
			activity.onNextClicked();
		}
	}
}
