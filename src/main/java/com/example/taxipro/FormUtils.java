/*
 * Static helpers for form handling. They configure an EditText as a masked single-line text or
 * digits-only field, convert dates between DD.MM.YYYY and ISO YYYY-MM-DD, strip administrative
 * words from region and city names, and build a request-count summary from preferences. The
 * methods keep no state of their own.
 */
package com.example.taxipro;

import android.content.SharedPreferences;

/** Помощни функции за полетата на формата и за датите. */
    public abstract class FormUtils {

        /**
         * When textMode is true the field accepts any characters with a text-password input type.
         * Otherwise only the ten digits are accepted, with a number-password raw input type. The
         * typeface is read first and restored after the type and transformation changes.
         */
        public static void configureInputField(android.widget.EditText input, boolean textMode) {
            android.graphics.Typeface face = input.getTypeface();
            if (textMode) {
                input.setKeyListener(android.text.method.TextKeyListener.getInstance());
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                input.setKeyListener(android.text.method.DigitsKeyListener
                        .getInstance("0123456789"));
                input.setRawInputType(android.text.InputType.TYPE_CLASS_NUMBER
                        | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
            // Single line first: setSingleLine installs its own transformation, which would show
            // the hidden text again if it came after the password one.
            input.setSingleLine(true);
            input.setTransformationMethod(
                    android.text.method.PasswordTransformationMethod.getInstance());
            input.setTypeface(face);
            // Turns off instance-state saving, so the field's content is not restored after the
            // view is recreated.
            input.setSaveEnabled(false);
        }

        public static final String[] categoryNames = { "DRIVER", "TAXI", "DELIVERY", "TRUCK", "BUSINESS" };

        /**
         * Конвертира ISO (YYYY-MM-DD) към отображение с точки (DD.MM.YYYY). Ако
         * вход е невалиден или null, връща празен низ.
         */
        public static String formatDateDotted(String iso) {
            if (iso == null || !iso.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) return "";
            // Rebuilds the date from fixed positions: characters from 8 are the day, 5–7 the month
            // and 0–4 the year. The values are not checked as a real date.
            return iso.substring(8) + "." + iso.substring(5, 7) + "." + iso.substring(0, 4);
        }

        /**
         * Synchronized on the class. A missing counter reads as 0, and the text from
         * SessionUtils2.buildStatusText is appended directly after the number.
         */
        public static synchronized String describeAirlabsUsage(android.content.Context context) {
            SharedPreferences prefs = context.getSharedPreferences("flight_api_usage", android.content.Context.MODE_PRIVATE);
            long attempts = prefs.getLong("airlabs_attempts", 0);
            return "Заявки за български летища от този телефон: "
                    + attempts + SessionUtils2.buildStatusText(context);
        }

        public static String normalizeRegion(String s) {
            // Null becomes empty. The value is then trimmed, lowercased with the ROOT locale and
            // has each whitespace run collapsed to one space, so the anchored patterns below match
            // a single form.
            String r = (s == null ? "" : s.trim().toLowerCase(java.util.Locale.ROOT).replaceAll("\\s+", " "));
            // Removes a leading administrative word, or its dotted abbreviation, plus the
            // following spaces. The next line removes the same word at the end, and a value made
            // only of that word becomes empty.
            r = r.replaceFirst("^(?:\u043E\u0431\u0449\u0438\u043D\u0430|\u043E\u0431\u0449\\.)\\s+", "");
            r = r.replaceFirst("\\s+\u043E\u0431\u0449\u0438\u043D\u0430$", "");
            if ("\u043E\u0431\u0449\u0438\u043D\u0430".equals(r)) return "";
            return r;
        }

        public static String normalizeCity(String s) {
            String r = normalizeRegion(s);
            // Applies the region rules first, then drops a second leading administrative word.
            r = r.replaceFirst("^\u043E\u0431\u043B\u0430\u0441\u0442\\s+", "");
            // Софийска област/град/столица → "софия"; само "област" → "".
            if ("\u0441\u043E\u0444\u0438\u0439\u0441\u043A\u0430 \u043E\u0431\u043B\u0430\u0441\u0442".equals(r)
                    || "\u0441\u043E\u0444\u0438\u044F-\u0433\u0440\u0430\u0434".equals(r)
                    || "\u0441\u043E\u0444\u0438\u044F (\u0441\u0442\u043E\u043B\u0438\u0446\u0430)".equals(r)) return "\u0441\u043E\u0444\u0438\u044F";
            if ("\u043E\u0431\u043B\u0430\u0441\u0442".equals(r)) return "";
            return r;
        }

        // ----- Парсване и валидиране на дати -----------------------------

        /**
         * Парсва "DD.MM.YYYY" към строга ISO форма "YYYY-MM-DD" или връща null при
         * невалидна/несъществуваща дата (не-leap 29.02, 31.04).
         */
        public static String parseBulgarianDate(String s) {
            // s must be non-null because matches is called on it directly. Only exactly two-digit
            // day, two-digit month and four-digit year separated by dots pass.
            if (!s.matches("[0-9]{2}\\.[0-9]{2}\\.[0-9]{4}")) return null;
            int d = Integer.parseInt(s.substring(0, 2));
            int m = Integer.parseInt(s.substring(3, 5));
            int y = Integer.parseInt(s.substring(6));
            // Years before 1900 are rejected before the calendar check.
            if (y < 1900) return null;
            java.util.Calendar c = new java.util.GregorianCalendar();
            // Clearing removes the current time from all fields, so only the date just set is
            // validated.
            c.clear();
            c.setLenient(false);
            c.set(y, m - 1, d);
            // With leniency off, computing the time throws for an out-of-range day or month. For
            // example, 31.04 has day 31 in April and returns null instead of rolling into May.
            try { c.getTimeInMillis(); }
            catch (IllegalArgumentException e) { return null; }
            // Built from the parsed integers with zero padding, so the output is always four, two
            // and two digits.
            return String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", y, m, d);
        }

    }
