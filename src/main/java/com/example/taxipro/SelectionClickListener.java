/*
 * Click handler that stores value as the selected index of target and redraws target's selection;
 * mode decides what kind of view target is.
 */
package com.example.taxipro;

import android.view.View;
import android.view.ViewGroup;

import eu.lanlenor.authtest.RegistrationView;

public final class SelectionClickListener
implements View.OnClickListener {
    /**
     * 0 means target is a LanguageOptionView and any other value a RegistrationView; a target of
     * the other kind throws ClassCastException on click.
     */
    public final int mode;
    public final ViewGroup target;
    public final int value;

    public SelectionClickListener(ViewGroup target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                LanguageOptionView view = (LanguageOptionView)this.target;
                view.selectedIndex = this.value;
                view.refreshButtons();
                break;
            }
            default: {
                RegistrationView view = (RegistrationView)this.target;
                // While the registration view is busy a tap changes nothing, so the role stays as
                // it was.
                if (!view.busy) {
                    view.roleIndex = this.value;
                    view.updateRoleSelection();
                }
            }
        }
    }
}
