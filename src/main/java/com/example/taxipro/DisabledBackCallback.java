/*
 * A back-press callback whose handler does nothing, so while it is enabled a back press is
 * consumed and ignored.
 */
package com.example.taxipro;

import androidx.activity.OnBackPressedCallback;

public final class DisabledBackCallback extends OnBackPressedCallback {

    @Override
    public final void handleOnBackPressed() {
    }

    public DisabledBackCallback(boolean z) {
        super(z);
    }
}
