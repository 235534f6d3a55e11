package com.example.taxipro;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Locale;

/**
 * Number-plate input: letters are upper-cased, and only Latin and Cyrillic letters, digits and
 * spaces pass.
 */
public final class UpperCaseLatinCyrillicFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder out = new StringBuilder(end - start);
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean allowed = c == ' ' || (c >= '0' && c <= '9')
                    || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CYRILLIC;
            if (!allowed) {
                changed = true;
                continue;
            }
            String upper = String.valueOf(c).toUpperCase(Locale.ROOT);
            if (!upper.equals(String.valueOf(c))) {
                changed = true;
            }
            out.append(upper);
        }
        // null keeps the typed text as it is.
        return changed ? out : null;
    }
}
