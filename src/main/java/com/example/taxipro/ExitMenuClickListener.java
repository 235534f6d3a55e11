package com.example.taxipro;

import android.content.Intent;
import android.view.View;

/** ExitMenu's buttons: mode 0 goes back, mode 1 opens the account exit screen. */
public final class ExitMenuClickListener implements View.OnClickListener {
    public final ExitMenu owner;
    public final int mode;

    public ExitMenuClickListener(ExitMenu owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            owner.finish();
        } else {
            owner.startActivity(new Intent(owner, ExitAccount.class));
        }
    }
}
