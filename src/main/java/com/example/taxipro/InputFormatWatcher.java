/*
 * Reformats an EditText's text after each edit and restores the cursor relative to what was typed.
 * Modes 0 and 1 keep up to eight digits and insert dots after the second and fourth; mode 1 then
 * moves the cursor to the end. Any other mode separates runs of digits and non-digits with single
 * spaces in a RegistrationCarActivity's plate field. The before- and on-change hooks do nothing.
 */
package com.example.taxipro;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * {@link TextWatcher}, който форматира дата (дд.мм.гггг) или регистрационен номер;
 * {@code updating} предотвратява рекурсивно форматиране при замяната на текста.
 */
public final class InputFormatWatcher implements TextWatcher {

    public final int mode;
    /**
     * In modes 0 and 1, view must be the EditText itself. In other modes it must be the
     * RegistrationCarActivity, whose plateInput is read and positioned.
     */
    public final KeyEvent.Callback view;
    public boolean updating;

    public InputFormatWatcher(KeyEvent.Callback view, int mode) {

        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        switch (mode) {

            case 0: {

                break;
            }
            case 1: {

                break;
            }
            default: {
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        switch (mode) {

            case 0: {

                break;
            }
            case 1: {

                break;
            }
            default: {
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

        KeyEvent.Callback view = this.view;

        switch (mode) {
            case 0: {

                if (updating) return;

                String raw = s.toString().replaceAll("[^0-9]", "");

                // Example: typing 251220245 gives raw 25122024 and result 25.12.2024, so the ninth
                // digit is dropped.
                if (raw.length() > 8) raw = raw.substring(0, 8);

                StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < raw.length(); i++) {

                    if (i == 2 || i == 4) formatted.append('.');

                    formatted.append(raw.charAt(i));
                }

                String result = formatted.toString();

                // Text that is already formatted is left as it is, with no replace or cursor move.
                if (result.equals(s.toString())) return;

                EditText editText = (EditText) view;

                int cursor = Math.max(0, editText.getSelectionStart());

                // The cursor is remembered as a count of digits before it, because dots shift
                // character positions. For example, cursor 4 in 2512 means 4 digits.
                int digitIndex = 0;

                for (int i = 0; i < Math.min(cursor, s.length()); i++) {

                    if (Character.isDigit(s.charAt(i))) digitIndex++;
                }

                // updating must be set before replace, because replace calls afterTextChanged
                // again while it runs, and the nested call then returns at once.
                updating = true;

                s.replace(0, s.length(), result);

                int newCursor = 0;

                int digitCount = 0;

                // The new cursor lands right after the digitIndex-th digit. For 4 digits in 25.12
                // it is 5; for 2 digits it is 2, before the dot.
                for (int i = 0; i < result.length(); i++) {

                    if (digitCount >= digitIndex) break;

                    if (Character.isDigit(result.charAt(i))) digitCount++;

                    newCursor = i + 1;
                }

                editText.setSelection(newCursor);

                updating = false;

                break;
            }
            case 1: {

                if (updating) return;

                String raw = s.toString().replaceAll("[^0-9]", "");

                if (raw.length() > 8) raw = raw.substring(0, 8);

                StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < raw.length(); i++) {

                    if (i == 2 || i == 4) formatted.append('.');

                    formatted.append(raw.charAt(i));
                }

                String result = formatted.toString();

                if (result.equals(s.toString())) return;

                updating = true;

                // Mode 1 does not track the old cursor; after the replace it is placed at the end
                // of the text.
                s.replace(0, s.length(), result);

                ((EditText) view).setSelection(s.length());

                updating = false;

                break;
            }
            default: {

                if (updating) return;

                String text = s.toString();


                // Spaces are stripped and re-inserted at each switch between digit and non-digit,
                // so CA1234AB becomes CA 1234 AB. Characters keep their case, and there is no
                // length limit.
                String raw = text.replace(" ", "");

                StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < raw.length(); i++) {

                    char current = raw.charAt(i);

                    if (i > 0
                            && Character.isDigit(current) != Character.isDigit(raw.charAt(i - 1))) {

                        formatted.append(' ');
                    }

                    formatted.append(current);
                }

                String result = formatted.toString();

                if (result.equals(s.toString())) return;

                RegistrationCarActivity activity = (RegistrationCarActivity) view;

                int cursor = Math.max(0, activity.plateInput.getSelectionStart());

                int rawIndex = 0;

                for (int i = 0; i < Math.min(cursor, s.length()); i++) {

                    if (s.charAt(i) != ' ') rawIndex++;
                }

                updating = true;

                s.replace(0, s.length(), result);

                int newCursor = 0;

                int rawCount = 0;

                // The cursor follows the same count of non-space characters and skips any spaces
                // after it. With 2 counted in CA 1, it lands at 3, just after the space.
                for (int i = 0; i < result.length(); i++) {

                    if (rawCount >= rawIndex) {

                        while (i < result.length() && result.charAt(i) == ' ') i++;

                        newCursor = i;

                        break;
                    }

                    if (result.charAt(i) != ' ') rawCount++;

                    newCursor = i + 1;
                }

                activity.plateInput.setSelection(newCursor);

                updating = false;
            }
        }
    }
}
