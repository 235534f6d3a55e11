/*
 * Keyboard action handler for the auth screen, with mode choosing its role. Mode 0 moves focus to
 * the password field on Next. Any other mode clicks the login button on Done.
 */
package eu.lanlenor.authtest;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final AuthScreenView host;

    public EditorActionListener(AuthScreenView host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (mode) {
        case 0 -> {
            var h = host;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                h.passwordField.requestFocus();
                return true;
            }
            // Returning false leaves any other action to the default editor handling.
            return false;
        }
        default -> {
            var h = host;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done counts as handled even when the button is disabled and no click happens.
                if (h.loginButton.isEnabled()) {
                    h.loginButton.performClick();
                }
                return true;
            }
            return false;
        }
        }
    }
}
