/*
 * Turns a tap on the stand list screen into one of four responses, chosen by the action code fixed
 * at construction: close the screen, bring up the signal screen, start a background swipe job, or
 * send the app to the background. Case 2 relies on the activity's swiping flag to allow one job at
 * a time. This class sets that flag but never clears it.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final StandListActivity activity;

    /**
     * action picks the branch in onClick: 0 closes, 1 opens signals, 2 swipes, and any other value
     * minimizes.
     */
    public ButtonClickListener(StandListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                BaseActivity baseActivity = activity;
                Intent signalIntent =
                        new Intent(
                                baseActivity, SignalActivity.class)
                                .setFlags(335544320); // new task + clear top

                baseActivity.startActivity(signalIntent);
                break;
            }
            case 2: {
                StandListActivity activity = this.activity;

                // A tap while a swipe is still marked as running is dropped, so a second thread is
                // never started on top of the first.
                if (activity.swiping) {
                    break;
                }
                activity.swiping = true;

                SharedPreferences prefs = activity.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
                String city = prefs.getString("selected_city", "");

                Log.d("ADS_START", "city=" + city);

                DriverServiceHelper helper = new DriverServiceHelper();
                Context applicationContext = activity.getApplicationContext();
                // The helper gets the application context, which stays valid while the thread runs
                // even if the activity finishes.
                helper.state = applicationContext;

                ActionListener listener = new ActionListener(16, activity);

                String authKey = TaxiUtils2.getDriverId(applicationContext);
                String token = ApiSecrets.token;

                // The work runs on a new thread, off the main thread, with the stored driver id
                // and the shared token as arguments.
                Thread thread = new Thread(new MultiTaskRunnable(helper, authKey, token, listener, 0));
                thread.start();

                break;
            }
            default:
                StandListActivity minimizeStand = this.activity;

                // The bubble broadcast goes out before the task is moved back, so it is sent
                // whether or not the move succeeds.
                LocalBroadcastManager.getInstance(minimizeStand).sendBroadcast(new Intent("com.example.taxipro.ACTION_SHOW_BUBBLE"));

                // If the task cannot be moved back, the home screen is launched instead; 268435456
                // is FLAG_ACTIVITY_NEW_TASK.
                if (!minimizeStand.moveTaskToBack(true)) {
                    Intent homeIntent = new Intent("android.intent.action.MAIN");
                    homeIntent.addCategory("android.intent.category.HOME");
                    homeIntent.setFlags(268435456);
                    minimizeStand.startActivity(homeIntent);
                }
                break;
        }
    }
}
