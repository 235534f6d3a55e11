package com.example.taxipro;

import android.view.View;

/**
 * Runs target.execute() on every click, whatever kind was given.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final http.HttpRequest target;

    public ActionClickListener(http.HttpRequest httpRequest, int kind) {
        this.kind = kind;
        this.target = httpRequest;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                target.execute();
                break;
            default:
                this.target.execute();
                break;
        }
    }
}
