/*
 * Handles two profile buttons: type 0 saves the profile, and any other type shows a notice that
 * deletion is not available. Both ignore clicks while a save is running or before the activity has
 * started.
 */
package com.example.taxipro;

import android.view.View;


public final class UserSettingsClickListener implements View.OnClickListener
{
	public final int actionType;
	public final UserSettingsActivity activity;

	public UserSettingsClickListener(UserSettingsActivity activity,int actionType)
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
			if(activity.saving || !activity.started || activity.saving) break;
			activity.saveProfile(null);
			break;
		default:
			// Deletion also requires a matching session. The keyboard is hidden before the dialog
			// opens, and the dialog only informs the user; nothing is deleted.
			if(activity.saving || !activity.started || !activity.isSessionMatching()) break;
			activity.hideKeyboard();
			StyledDialogBuilder builder = new StyledDialogBuilder(activity);
			builder.setTitle("ИЗТРИВАНЕ НА ПРОФИЛ");
			builder.setMessage("Изтриването на профил още не е достъпно. Профилът Ви не е изтрит.");
			builder.setPositiveButton("OK",null);
			builder.show();
		}
	}
}
