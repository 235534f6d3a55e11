/*
 * Click handler that moves the user from a BalonFast screen to another screen chosen by the action
 * code fixed at construction.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

/* Opens the main menu (action 0) or the signal screen, then closes the current screen. */
public final class ActivityLaunchListener implements View.OnClickListener {
  public final int action;
  public final BalonFast activity;

  public ActivityLaunchListener(BalonFast activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    BalonFast activity = this.activity;
    // Only action 0 selects the menu; every other value, negatives included, goes to the signal
    // screen, and both branches use the same intent flags before finishing.
    switch (action) {
      case 0:
        activity.startActivity(new Intent(activity, menu.class).setFlags(335544320));
        activity.finish();
        break;
      default:
        activity.startActivity(new Intent(activity, SignalActivity.class).setFlags(335544320));
        activity.finish();
        break;
    }
  }
}
