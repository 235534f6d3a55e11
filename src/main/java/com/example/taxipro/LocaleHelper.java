/*
 * Chooses the app locale from a saved preference and translates view trees in place. getLocale
 * reads "language" from the "device" preferences and falls back to the system's first locale;
 * applyLocale writes that locale into the context's resources. translateView walks a view and its
 * children, keeping each view's original text, hint and content description in a weak map so the
 * view can be translated again later. When isOffline is set, it looks each original up in a JSON
 * table loaded once from assets.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class LocaleHelper {
    /**
     * Loaded on the first offline translation and shared after that; it becomes an empty object if
     * the asset cannot be read or parsed.
     */
    public static JSONObject translations = null;
    /**
     * Weak keys let views be collected. Each entry holds six strings: the originals at 0 to 2 and
     * the last applied values at 3 to 5.
     */
    public static final WeakHashMap viewTextCache = new WeakHashMap<>();
    public static void applyLocale(Context context) {
        Locale locale = getLocale(context);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
    public static boolean isEnglish(Context context) {
        Locale locale = getLocale(context);
        String language = locale.getLanguage();
        return language.equals("en");
    }
    public static Locale getLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "device", Context.MODE_PRIVATE);

        String lang = prefs.getString(
                "language", "");

        if (lang.isEmpty()) {
            // No saved language: use the system locale
            return Resources.getSystem()
                    .getConfiguration()
                    .getLocales()
                    .get(0);
        } else {
            return Locale.forLanguageTag(lang);
        }
    }
    public static void translateView(View view, boolean isOffline) {
        boolean isEditText = (view instanceof EditText);
        boolean isTextView = (view instanceof TextView);

        // EditText content is never translated, so its text slot stays empty; absent values become
        // empty strings.
        String textView = (isTextView && !isEditText && ((TextView) view).getText() != null) ? ((TextView) view).getText().toString() : "";
        String hitnText = (isTextView && ((TextView) view).getHint() != null) ? ((TextView) view).getHint().toString() : "";
        String description = (view.getContentDescription() != null) ? view.getContentDescription().toString() : "";

        // Per view: original text, hint, description followed by the values last applied
        WeakHashMap viewTextCache = LocaleHelper.viewTextCache;
        String[] cachedText = (String[]) viewTextCache.get(view);
        if (cachedText == null) {
            cachedText = new String[]{textView, hitnText, description, textView, hitnText,description};
            viewTextCache.put(view, cachedText);
        }

        String[] currentText = new String[]{textView, hitnText, description};

        for (int i = 0; i < 3; i++) {
            // If the view's current value differs from the last applied value, something else
            // changed it, so it becomes the new original. Otherwise the stored original is reused,
            // so already-translated text is never translated again.
            if (!currentText[i].equals(cachedText[i + 3])) {
                cachedText[i] = currentText[i];
            }

            String text = cachedText[i];
            Context context = view.getContext();

            if (isOffline) {
                if (translations == null) {
                    try (InputStream is = context.getAssets().open("device_translations.json")) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] temp = new byte[4096];
                        int n;
                        while ((n = is.read(temp)) != -1) bos.write(temp, 0, n);
                        translations = new JSONObject(bos.toString("UTF-8"));
                    } catch (Exception e) {
                        translations = new JSONObject();
                    }
                }
                // Keys are the original strings; a missing key leaves the text unchanged.
                text = translations.optString(text, text);
            }

            cachedText[i + 3] = text;

            // When not offline, text is the original, so a view translated earlier is restored
            // here; setters are skipped when nothing changed.
            if (!text.equals(currentText[i])) {
                if (i == 0 && view instanceof TextView && !isEditText) {
                    ((TextView) view).setText(text);
                } else if (i == 1 && view instanceof TextView) {
                    ((TextView) view).setHint(text);
                } else if (i == 2) {
                    view.setContentDescription(text);
                }
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                translateView(viewGroup.getChildAt(i), isOffline);
        }

    }
}
