/*
 * Switches the MainView between two screens on click: kind 0 selects MAIN and any other kind
 * selects SETTINGS, and each case then calls render() to redraw.
 */
package eu.lanlenor.authtest;

import android.view.View;

public final class NavClickListener implements View.OnClickListener {

    public final eu.lanlenor.authtest.MainView mainView;

    public final int kind;

    public NavClickListener(eu.lanlenor.authtest.MainView outer, int kind) {

        this.kind = kind;

        this.mainView = outer;

    }

    @Override

    public final void onClick(View v) {

        switch (kind) {

        case 0:

            mainView.screen = "MAIN";

            mainView.render();

            break;

        default:

            mainView.screen = "SETTINGS";

            mainView.render();

            break;

        }

    }

}
