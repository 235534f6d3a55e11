/*
 * Routes the keyboard's Done action from a text field to the screen that owns it. kind chooses how
 * target is cast and what runs. Each branch acts only for IME_ACTION_DONE and then returns true.
 * For every other action it returns false and leaves that action unhandled.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Обработва действието Done на клавиатурата според вида на екрана.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {

    public final int kind;
    public final Object target;

    /**
     * kind and target must agree. A target of another type makes the cast in the matching branch
     * throw ClassCastException.
     */
    public EditorActionHandler(int kind, Object target) {

        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        boolean result = false;

        Object target = this.target;

        switch (kind) {

            case 0: {

                int requestCode = MainActivity.REQUEST_CODE;

                MainActivity activity = (MainActivity) target;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // For kind 0, Done submits the MainActivity form directly, with no
                    // enabled-state check, unlike kinds 3 and 4.
                    activity.submit();

                    result = true;

                } else {

                    activity.getClass();
                }

                break;
            }
            case 1: {


                Registration2 activity = (Registration2) target;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    activity.onNextClicked();

                    result = true;

                } else {

                    activity.getClass();
                }

                break;
            }
            case 2: {


                Registration3 activity = (Registration3) target;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    activity.onNextClicked();

                    result = true;

                } else {

                    activity.getClass();
                }

                break;
            }
            case 3: {


                RegistrationCodeActivity activity = (RegistrationCodeActivity) target;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // With the continue button disabled, Done is still consumed but nothing
                    // happens. When it is enabled, the role screen opens and this activity
                    // finishes, so it is removed from the back stack.
                    if (activity.continueButton.isEnabled()) {

                        Intent intent = new Intent(activity, RegistrationRoleActivity.class);

                        activity.startActivity(intent);

                        activity.finish();
                    }

                    result = true;
                }

                break;
            }
            case 4: {

                RegistrationPhoneActivity activity = (RegistrationPhoneActivity) target;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // This is the same gate as the button: proceedToCode runs only while
                    // saveButton is enabled, yet Done is reported as handled either way.
                    if (activity.saveButton.isEnabled()) {

                        activity.proceedToCode();
                    }

                    result = true;

                } else {


                    activity.getClass();
                }

                break;
            }
            case 5: {

                // For kind 5, target is the Runnable that checks the entered code.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    ((Runnable) target).run();

                    result = true;
                }

                break;
            }
            // Any kind other than 0 to 5 treats target as a UserSettingsActivity, where Done only
            // hides the keyboard.
            default: {


                UserSettingsActivity activity = (UserSettingsActivity) target;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    activity.hideKeyboard();

                    result = true;

                } else {

                    activity.getClass();
                }
            }
        }

        return result;
    }
}
