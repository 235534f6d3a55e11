/*
 * Static helpers shared by the screens. They build rounded backgrounds, styled buttons, labels,
 * title sections and the card container, normalize text and phone numbers for search, and send
 * requests to the messages endpoint. createButton and addTitleSection append views to a given
 * LinearLayout, such as one from createCard. sendRequest and cancelRequests share one lazily
 * created Volley queue held in a static field, both under the class lock. sendRequest refuses
 * before any network call when a send targets a disallowed audience, or when no token or driver ID
 * is stored.
 */
package com.example.taxipro;

import androidx.core.widget.TextViewCompat;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

/**
 * Общи UI елементи (бутони, заглавни блокове, стъклени карти) и помощни функции
 * за търсене, телефони и заявки.
 */
public abstract class UiHelpers {

    /**
     * Created on first use by sendRequest and read by cancelRequests; both access it synchronized
     * on UiHelpers.class.
     */
    public static com.android.volley.RequestQueue requestQueue;
    public static ArrayList items;

    public static GradientDrawable createRoundedBackground(Context context, int color, int strokeColor) {
        // The corner radius is 20 dp; a color of 0 gives a transparent fill.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(context, 20));
        // A stroke color of 0 means no border. createButton passes 0 for every state except
        // focused.
        if (strokeColor != 0) {
            background.setStroke(dp(context, 2), strokeColor);
        }
        return background;
    }

    /**
     * Главен или вторичен бутон със стандартна типография, отстъп и тъмен фон.
     * Главният има запълнен фон; вторичният остава прозрачен.
     */
    public static Button createButton(LinearLayout container, String label, boolean primary) {
        Context context = container.getContext();
        Button button = new Button(context);
        button.setText(label);
        button.setAllCaps(false);
        button.setTypeface(Typeface.createFromAsset(context.getAssets(), "montserrat_bold.ttf"));
        button.setTextSize(primary ? 20 : 16);
        button.setMinHeight(dp(context, 52));
        button.setMinimumHeight(dp(context, 52));
        button.setPadding(dp(context, 8), dp(context, 8), dp(context, 8), dp(context, 8));
        button.setBackgroundTintList(null);
        // A StateListDrawable uses the first state set that matches. Disabled must therefore come
        // before pressed and focused, with the empty set last as the default.
        StateListDrawable background = new StateListDrawable();
        final int darkText = 0xFFAAAAAA;
        final int lightText = 0xFFFFFFFF;
        background.addState(new int[]{-android.R.attr.state_enabled},
                createRoundedBackground(context, primary ? 0xFF17324D : 0, 0 ));
        background.addState(new int[]{android.R.attr.state_pressed},
                createRoundedBackground(context, primary ? 0xFF084582 : 0xFF171B20, 0 ));
        background.addState(new int[]{android.R.attr.state_focused},
                createRoundedBackground(context, primary ? 0xFF084582 : 0xFF171B20, 0xFF035EB9 ));
        background.addState(new int[0],
                createRoundedBackground(context, primary ? 0xFF035EB9 : 0, 0 ));
        button.setBackground(background);
        // Disabled buttons always show grey text. Enabled ones are white when primary and grey
        // when secondary.
        button.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[0]
                },
                new int[]{
                        darkText,
                        primary ? lightText : darkText
                }
        ));

        LinearLayout .LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // Primary buttons get 20 dp of top space and secondary ones 6 dp, so a secondary button
        // sits close under the button above it.
        params.topMargin = dp(context, primary ? 20 : 6);
        container.addView(button, params);
        return button;
    }

    /** Прекъсва висящите заявки с подадения tag. */
    public static synchronized void cancelRequests( Object tag) {
        // Reads the field under the same class lock that sendRequest uses to create it. Before any
        // request has been sent there is no queue, so nothing is cancelled.
        com.android.volley.RequestQueue queue = requestQueue;
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }

    /** Проверява дали идентификаторът и токенът съвпадат с текущата локална сесия. */
    public static boolean isCurrentDriver(Context context, String driverId, String token) {
        // Matches only when the token equals the current session token and the ID equals the
        // driver ID saved under "id" in driver_prefs, which defaults to an empty string.
        return token.equals(ApiSecrets.token)
                && driverId.equals(context
                .getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).getString("id", ""));
    }

    /** Превръща dp стойности към текущата плътност на уреда. */
    public static int dp(Context context, int value) {
        // Rounded to the nearest pixel, e.g. 20 dp at density 2.75 gives 55 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Заглавна секция: лого + заглавие + описание. */
    public static void addTitleSection(LinearLayout layout, String shortDesc, String longDesc) {
        Context context = layout.getContext();
        // The new-version title gets a smaller gap under the logo and a larger, taller title than
        // other sections.
        final boolean isVersionIcon = "НОВА ВЕРСИЯ".equals(shortDesc);
        ImageView logo = new ImageView(context);
        logo.setImageResource(R.drawable.ic_dabg_logo);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setContentDescription("Northwind");
        int logoHeight = dp(context, 76);
        LinearLayout .LayoutParams logoParams = new LinearLayout.LayoutParams(-1, logoHeight);
        logoParams.bottomMargin = dp(context, isVersionIcon ? 6 : 22);
        layout.addView(logo, logoParams);

        int titleSize = isVersionIcon ? 30 : 22;
        TextView titleView = createLabel(titleSize, 0xFFFFFFFF, context, shortDesc);
        titleView.setSingleLine(true);
        // Auto-size keeps the single-line title within 20–30 sp for the version title, or 12–22 sp
        // otherwise, in steps of 1. Unit 2 is TypedValue.COMPLEX_UNIT_SP.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView, isVersionIcon ? 20 : 12, isVersionIcon ? 30 : 22, 1, 2);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1,
                dp(context, isVersionIcon ? 48 : 36));
        layout.addView(titleView, titleParams);
        // Описанието се показва само когато има съдържание.
        if (longDesc == null || longDesc.trim() .isEmpty()) {
            return;
        }
        TextView desc = createLabel(34, 0xFFFFFFFF, context, longDesc);
        LinearLayout .LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
        descParams.topMargin = dp(context, 6);
        layout.addView(desc, descParams);
    }

    public static TextView createLabel(int textSize, int textColor, Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "montserrat_bold.ttf"));
        // Gravity 17 is Gravity.CENTER.
        textView.setGravity(17);
        return textView;
    }

    /** Стъклена карта, която съдържа цялото UI съдържание на екрана. */
    public static LinearLayout createCard(BaseActivity context) {
        LinearLayout layout = new LinearLayout(context);
        final LinearLayout linearLayout = layout;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final int horizontal = dp(context, 22);
        // Padding is 22 dp on both sides, 24 dp above and 16 dp below.
        linearLayout.setPadding(horizontal, dp(context, 24), horizontal, dp(context, 16));
        linearLayout.setBackground(new GradientCardDrawable(context));
        return linearLayout;
    }

    /** Събира нормализираните думи за търсене на място; за хотели добавя и части от името. */
    public static String[] buildSearchTerms(PlaceInfo place, boolean transliterate) {
        java.util.ArrayList values = new java.util.ArrayList();
        // The name, airport name and notes, plus the Latin name looked up by place key, are joined
        // with '|' and split again. A '|' inside any field therefore splits it too. The split
        // drops trailing empty pieces, and empty prepared terms are skipped below.
        StringBuilder value = new StringBuilder()
                .append(place.name ) .append('|')
                .append(place.airportName ) .append('|')
                .append(place.notes ) .append('|');
        String mapped = LatinNameTable.latinById.get(place.key);
        String extra = mapped == null ? "" : mapped;
        value.append(extra);
        String source = value.toString();
        String[] terms = source.split("\\|");
        for (String term : terms) {
            String prepared = transliterate ? transliterate(term) : normalizeText(term);
            if (prepared.isEmpty() ) {
                continue;
            }
            values.add(prepared);
            // Only places of type "хотел" get the extra word variants.
            if (!"хотел".equals(place.placeType) ) {
                continue;
            }
            // Runs of characters that are neither letters nor digits become single spaces, leaving
            // a plain word sequence.
            String cleaned = prepared.replaceAll("[^\\p{L}\\p{N}]+", " ") .trim();
            if (cleaned.isEmpty() ) {
                continue;
            }
            values.add(cleaned);
            // Each suffix after a space is added too, so "grand sea hotel" also yields "sea hotel"
            // and "hotel". This lets a search start at any later word.
            for (int i = 0; i < cleaned.length(); i++) {
                if (cleaned.charAt(i) == ' ') {
                    values.add(cleaned.substring(i + 1));
                }
            }
        }
        return (String[]) values.toArray(new String[values.size()]);
    }

    /** Нормализира текста и премахва диакритичните знаци. */
    public static String transliterate(String value) {
        // The text is normalized and š, č, ž become sh, ch, zh before FlightAlerts.transliterate
        // runs. After that, NFD splits accented letters, the combining marks are removed and the
        // result is lowercased with the root locale.
        String ascii = FlightAlerts.transliterate(normalizeText(value).replace("š", "sh").replace("č", "ch").replace("ž", "zh"));
        return Normalizer.normalize(ascii, Normalizer.Form.NFD) .replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
    }

    public static String normalizeText(String value) {
        // Runs of dots, whitespace and no-break spaces collapse to one space before the
        // Bulgarian-locale lowercase, e.g. "Св. Влас" becomes "св влас".
        return value.replaceAll("[.\\s\\u00a0]+", " ").trim().toLowerCase(new Locale("bg", "BG"));
    }

    /** Нормализира телефон до последните 9 цифри, като прескача твърде дълги или невалидни стойности. */
    public static String normalizePhone(String value) {
        // Null becomes empty. A value longer than 40 characters, or containing anything besides
        // digits, '+', spaces, parentheses and '-', gives an empty result.
        String phone = value == null ? "" : value.trim();
        if (phone.length() > 40 || !phone.matches("[+0-9 ()\\-]*")) {
            return "";
        }
        phone = phone.replaceAll("[^0-9]", "");
        // Only 9 to 15 digits are accepted, and the last nine are kept. For example, "+359 88 000
        // 1111" has 12 digits and returns "880001111".
        return (phone.length() < 9 || phone.length() > 15) ? "" : phone.substring(phone.length() - 9);
    }

    /**
     * Единен request sender: изгражда API URL-а и не пуска заявка
     * без активна локална сесия.
     */
    public static void sendRequest(Context context, Object tag, JSONObject payload, ResultListener errorCallback, String endpoint) {
        // A payload whose action is "send" must target the "dabg" audience, and the context must
        // pass UpdateUtils.isEligible. Otherwise the callback gets a "forbidden" code and nothing
        // is sent.
        if (payload != null && "send".equals(payload.optString("action"))) { 
            boolean teamAudience = "dabg".equals(payload.optString("audience"));
            if (!teamAudience || !UpdateUtils.isEligible(context)) { 
                errorCallback.onPairResult("Изпращането до екипа на Northwind е недостъпно за този профил.", "forbidden");
                return;
            }
        }
        Context applicationContext = context.getApplicationContext();
        String token = ApiSecrets.token;
        SharedPreferences preferences = applicationContext.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
        String driverId = preferences.getString("id", "");
        // Without a non-empty token and a stored driver ID, the callback gets "session_required"
        // and no request is queued.
        if (token == null || token.isEmpty() || driverId.isEmpty()) {
            errorCallback.onPairResult("Нужен е вход в профила.", "session_required");
        } else {
            RouteSessionHolder accessGrant = new RouteSessionHolder(driverId, token);
            // The access revision from driver_prefs (0 if absent) is captured with the driver ID
            // and token and passed to the response handlers.
            long accessRevision = applicationContext.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).getLong("access_revision", 0L);
            // A null payload makes a GET (method 0), otherwise a POST (1). The endpoint is
            // appended right after messages.php. Two SubmitResponseHandler instances built with
            // the same arguments serve as the success and error listeners.
            ApiRequest request = new ApiRequest(payload == null ? 0 : 1, BackendConfig.API + "messages.php".concat(endpoint), payload, new SubmitResponseHandler(applicationContext, driverId, token, payload, accessGrant, accessRevision, errorCallback), new SubmitResponseHandler(applicationContext, driverId, token, payload, accessGrant, accessRevision, errorCallback), applicationContext, driverId, token);
            request.setShouldCache(false);
            request.setTag(tag);
            // A 15 second timeout with zero retries means a failed submit is not resent
            // automatically; caching is turned off above.
            request.setRetryPolicy(new DefaultRetryPolicy(15_000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            com.android.volley.RequestQueue queue;
            // Creating the queue lazily under the class lock keeps concurrent callers from
            // building two queues.
            synchronized (UiHelpers.class) {
                if (requestQueue == null) {
                    requestQueue = RequestQueueHolder.getRequestQueue(applicationContext.getApplicationContext());
                }
                queue = requestQueue;
            }
            queue.add(request);
        }
    }
}
