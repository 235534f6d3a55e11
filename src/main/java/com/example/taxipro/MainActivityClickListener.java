/*
 * Runs the action for one of the main screen's buttons, chosen by mode. Modes 0 to 3 open phone
 * registration, open an external link, shut the app down, or defer to the activity. Any other mode
 * starts Google sign-in, and a tap while the activity's signInInProgress flag is set does nothing.
 */
package com.example.taxipro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainActivityClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int i = MainActivity.DEFAULT_MODE;
                GlobalClass applicationContext = (GlobalClass) activity.getApplicationContext();
                applicationContext.getClass();
                // Shared application state is reset before the registration screen opens, and
                // finish() then removes this screen from the back stack.
                applicationContext.lastStatus = "phone";
                applicationContext.lastMessage = "";
                activity.startActivity(new Intent(activity, RegistrationPhoneActivity.class));
                activity.finish();
                break;
            }
            case 1: {
                int i = MainActivity.DEFAULT_MODE;
                activity.getClass();
                Intent viber = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connect.viber.com/business/00000000-0000-0000-0000-000000000000"));
                activity.startActivity(viber);
                activity.finish();
                break;
            }
            case 2: {
                int i = MainActivity.DEFAULT_MODE;
                activity.getClass();
                // The service is stopped before finishAffinity(), and System.exit(0) then ends the
                // process, so the break after it never runs.
                activity.stopService(new Intent(activity, LocationService.class));
                activity.finishAffinity();
                System.exit(0);
                break;
            }
            case 3: {
                int i = MainActivity.DEFAULT_MODE;
                activity.onOtherOptionClick();
                break;
            }
            default:
                if (!activity.signInInProgress) {
                    int status = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity);
                    // 0 is ConnectionResult.SUCCESS; any other status code is shown to the user
                    // and sign-in is not started.
                    if (status != 0) {
                        activity.showMessage("Входът с Google изисква работещи и актуални Google Play услуги на телефона. Код: " + status);
                        break;
                    } else {
                        // The flag is set before launching so a second tap is ignored, and it is
                        // cleared again if the sign-in screen fails to open. The outcome comes
                        // back to the activity's onActivityResult with request code 101.
                        activity.setSignInProgress(true);
                        try {
                            activity.startActivityForResult(activity.signInClient.getSignInIntent(), 101);
                        } catch (RuntimeException e) {
                            activity.setSignInProgress(false);
                            activity.showMessage("Екранът за вход с Google не може да се отвори.");
                        }
                        break;
                    }
                }
                break;
        }
    }
}
