/*
 * Saves the brightness level picked in a radio group to shared preferences and has the MainView
 * apply it.
 */
package eu.lanlenor.authtest;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioGroup;

public final class BrightnessChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final eu.lanlenor.authtest.MainView mainView;

    public final SharedPreferences prefs;

    public BrightnessChangeListener(eu.lanlenor.authtest.MainView outer, SharedPreferences prefs) {

        this.mainView = outer;

        this.prefs = prefs;

    }

    @Override

    public final void onCheckedChanged(RadioGroup group, int checkedId) {

        MainView host = mainView;

        View option = group.findViewById(checkedId);

        // Changes made while the host is not ready or is busy are dropped and nothing is saved.
        if (option == null || !host.ready || host.busy) return;

        Object tag = option.getTag();

        // Each option's tag must be an Integer; it is stored under screen_brightness before
        // applyBrightness is called.
        prefs.edit().putInt("screen_brightness", ((Integer) tag).intValue()).apply();

        host.applyBrightness();

    }

}
