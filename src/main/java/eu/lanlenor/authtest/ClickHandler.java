/*
 * Click listener whose mode picks the action. Mode 0 forwards a menu entry's action to the octagon
 * menu's listener, and mode 1 runs a Runnable only while its Button is enabled. Any other mode
 * toggles the auth screen's password field between full-text and digits-only entry and reopens the
 * soft keyboard.
 */
package eu.lanlenor.authtest;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object obj;
    public final View view;

    public ClickHandler(int mode, View view, Object obj) {
        this.mode = mode;
        this.view = view;
        this.obj = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((OctagonMenuView) this.view).listener.onSelected(((MenuEntry) this.obj).action);
                break;
            case 1:
                if (!((Button) this.view).isEnabled()) return;
                ((Runnable) this.obj).run();
                break;
            default:
                AuthScreenView authView = (AuthScreenView) this.view;
                // Each click flips interactive: true gives text input with a TextKeyListener and a
                // "123" toggle label, false gives a DigitsKeyListener limited to 0–9 and an "ABC"
                // label.
                boolean interactive = !authView.interactive;
                authView.interactive = interactive;

                // The mask state is captured before the keyboard change and reapplied afterwards,
                // so toggling keeps the password shown or hidden as it was.
                boolean passwordMasked = authView.passwordField.getTransformationMethod() != null;
                int inputType = interactive ? InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD :
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

                KeyListener keyListener = interactive ? TextKeyListener.getInstance() :
                        DigitsKeyListener.getInstance("0123456789");
                authView.passwordField.setKeyListener(keyListener);

                // setRawInputType only changes the content type reported to the keyboard; the key
                // listener set above is what limits the characters accepted.
                authView.passwordField.setRawInputType(inputType);

                authView.passwordField.setTransformationMethod(passwordMasked ?
                        PasswordTransformationMethod.getInstance() : null);

                authView.keyboardToggle.setText(interactive ? "123" : "ABC");

                authView.passwordField.requestFocus();

                // restartInput makes an attached keyboard pick up the new input type before
                // showSoftInput opens it; with no InputMethodManager both steps are skipped.
                InputMethodManager inputMethodManager = (InputMethodManager) ((AuthTestActivity) this.obj)
                        .getSystemService("input_method");
                if (inputMethodManager != null) {
                    EditText editText = authView.passwordField;
                    inputMethodManager.restartInput(editText);

                    inputMethodManager.showSoftInput(editText, 0);
                }
                break;
        }
    }
}
