/*
 * One View.OnClickListener whose behaviour and target type are chosen by kind, so target must be a
 * Runnable, a PasswordFieldView or an AuthScreenView to match.
 */
package eu.lanlenor.authtest;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

/** Kind 0 runs a Runnable, kind 1 toggles a password field view, any other kind
 * toggles the login screen's password visibility. */
public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DispatchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 0:
                ((Runnable) target).run();
                break;
            case 1:
                PasswordFieldView state = (PasswordFieldView) target;
                // Flips the stored flag and lets updateToggle apply it; focus returns to the field
                // so typing goes on there.
                state.passwordVisible = !state.passwordVisible;
                state.updateToggle();
                state.passwordField.requestFocus();
                break;
            default:
                AuthScreenView owner = (AuthScreenView) target;
                EditText passwordField = owner.passwordField;
                // A non-null transformation method means the text is masked; the click then
                // removes it to reveal the text, otherwise sets the password transformation to
                // mask it.
                boolean isHidden = passwordField.getTransformationMethod() != null;
                passwordField.setTransformationMethod(isHidden ? null :
                        PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the transformation changes.
                passwordField.setSelection(passwordField.length());
                // The description names the next action: after revealing, the key for hiding is
                // used, and the other way round; the key goes through
                // AuthStrings.localizeErrorCode with the view's context.
                owner.togglePasswordButton.setContentDescription(AuthStrings.localizeErrorCode(
                        owner.getContext(), isHidden ? "Скрий паролата" : "Покажи паролата"));
        }
    }
}
