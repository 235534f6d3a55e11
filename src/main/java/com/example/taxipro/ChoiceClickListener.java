/*
 * Routes a tap on one option back into a SignOptionsLayout. Each instance is bound to one owner,
 * one option value and one mode, and a tap writes that value into the owner's selected size or
 * color field before asking the owner to redraw.
 */
package com.example.taxipro;

import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {

    public final SignOptionsLayout owner;
    public final int value;
    /**
     * Only 0 selects size. Every other value, negative ones included, selects color.
     */
    public final int mode;

    public ChoiceClickListener(SignOptionsLayout owner, int value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    /**
     * Mode 0 sets selectedSize, and any other mode sets selectedColor. Both then refresh the owner.
     */
    @Override
    public final void onClick(View v) {
        switch (mode) {
        case 0: {
                owner.selectedSize = value;
                owner.refreshViews();
                break;
            }
        default: {
                owner.selectedColor = value;
                owner.refreshViews();
                break;
            }
        }
    }

}
