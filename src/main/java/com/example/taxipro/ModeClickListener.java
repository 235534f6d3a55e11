/*
 * Click handler whose fixed mode chooses the action: mode 1 dismisses the panic overlay, and every
 * mode other than 0 and 1 hides the message sender.
 */
package com.example.taxipro;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final int mode;
    public ModeClickListener(int mode) { this.mode = mode; }
    @Override public void onClick(View v) {
        // Mode 0 does nothing on click.
        switch (mode) { case 0: break;
            case 1: PanicNotifier.dismissOverlay(); break; default: MessageSender.hide(); break; }
    }
}
