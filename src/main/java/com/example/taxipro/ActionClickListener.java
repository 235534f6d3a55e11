/*
 * Click listener that calls dismissAlert on its target request object; the kind value only picks
 * between two switch branches, and both make that same call, so every click has one effect.
 */
package com.example.taxipro;

import android.view.View;

/**
 * Takes the alert card down on every click, whatever kind was given.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final ui.HttpRequest target;

    public ActionClickListener(ui.HttpRequest httpRequest, int kind) {
        this.kind = kind;
        this.target = httpRequest;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                target.dismissAlert();
                break;
            default:
                this.target.dismissAlert();
                break;
        }
    }
}
