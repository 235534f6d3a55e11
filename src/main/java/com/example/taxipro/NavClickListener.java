package com.example.taxipro;

import android.view.View;

public final class NavClickListener implements View.OnClickListener {
    public final Map host;
    public final int action; // 0 = finish, anything else = recenter()

    public NavClickListener(Map host, int action) {
        this.host   = host;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // Only action 0 finishes; any other value calls recenter.
        switch (action) {
            case 0: host.finish(); break;
            default: host.recenter(); break;
        }
    }
}
