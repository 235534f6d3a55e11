/*
 * Provides shared static helpers for a sign-up and account flow: phone and name validation, date
 * conversion, language selection and lookup, a per-install identifier, and JSON POST calls to the
 * backend. Protected requests go from postProtected through postWithCaptchaRetry, which gets
 * reCAPTCHA tokens from the caller's token source and then sends through postJson.
 * fetchCaptchaToken keeps one cached reCAPTCHA client for the whole process, guarded by the class
 * lock. Token fetches use Tasks.await, so they must run off the main thread.
 */
package eu.lanlenor.authtest;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;


public abstract class Strings {
    /**
     * Parallel with names: index i of codes and names is the same language, and that index also
     * picks the column in the translation table.
     */
    public static final String[] codes = {"bg","en","ru","tr","ro"};
    public static final String[] names = {"БЪЛГАРСКИ","ENGLISH","РУССКИЙ","TÜRKÇE","ROMÂNĂ"};

    /**
     * Parallel arrays: countries[i] dials with calls[i] and has digits[i] subscriber digits after
     * the calling code, so a Bulgarian number is 359 followed by 9 digits.
     */
    public static final String[] countries = {"BG","TR","RO"};
    public static final String[] calls = {"359","90","40"};
    public static final int[] digits = {9,10,9};

    public static final String[] errorCodes = {"BILLING_NOT_ENABLED","SMS_REGION_NOT_ALLOWED","SMS_REGION_UNSUPPORTED","QUOTA_EXCEEDED","TOO_MANY_ATTEMPTS_TRY_LATER","TOO_MANY_REQUESTS","CAPTCHA_CHECK_FAILED","MISSING_RECAPTCHA_TOKEN","INVALID_RECAPTCHA_TOKEN","MISSING_CLIENT_IDENTIFIER","INVALID_APP_CREDENTIAL","MISSING_APP_CREDENTIAL","APP_NOT_AUTHORIZED","INVALID_CERT_HASH","API_KEY_INVALID","INVALID_API_KEY","API_KEY_SERVICE_BLOCKED","API_KEY_ANDROID_APP_BLOCKED","API_KEY_HTTP_REFERRER_BLOCKED","OPERATION_NOT_ALLOWED","PROJECT_NOT_FOUND","CONFIGURATION_NOT_FOUND","INVALID_PHONE_NUMBER","NETWORK_REQUEST_FAILED","TIMEOUT","INTERNAL_ERROR"};

    public static void checkNotCancelled(BooleanSupplier c) {
        // The supplier must return true for work to go on; false, or an interrupted thread, ends
        // the operation with CancellationException.
        if (Thread.currentThread().isInterrupted() || !c.getAsBoolean()) throw new CancellationException();
    }

    public static String normalizePhone(String p) {
        if (p == null) throw new IllegalArgumentException("Въведете валиден телефон за избрания код.");
        // Drops spaces, brackets and hyphens, then drops a leading + or 00, so the result must
        // already start with a calling code. For the first entry the pattern becomes
        // 359[1-9][0-9]{8}: twelve digits, no trunk zero.
        String s = p.trim().replaceAll("[\\s()\\-]","");
        if (s.startsWith("+")) s = s.substring(1);
        else if (s.startsWith("00")) s = s.substring(2);
        for (int i = 0; i < 3; i++)
            if (s.matches(calls[i] + "[1-9][0-9]{" + (digits[i] - 1) + "}")) return s;
        throw new IllegalArgumentException("Въведете телефон с код +359, +90 или +40.");
    }

    public static JSONObject postJson(String path, String bearer, JSONObject body) throws IOException, JSONException {
        HttpsURLConnection h = (HttpsURLConnection) new URL(com.example.taxipro.BackendConfig.API.concat(path)).openConnection();
        // Redirects are not followed, so a 3xx code falls through to the status check below and
        // fails.
        h.setInstanceFollowRedirects(false);
        h.setConnectTimeout(12000);
        h.setReadTimeout(15000);
        h.setRequestMethod("POST");
        h.setRequestProperty("Content-Type","application/json; charset=utf-8");
        if (bearer != null) h.setRequestProperty("Authorization","Bearer " + bearer);
        h.setDoOutput(true);
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        // The request body is sent with its exact byte length known, rather than buffered or
        // chunked.
        h.setFixedLengthStreamingMode(b.length);
        try {
            try (OutputStream o = h.getOutputStream()) { o.write(b); }
            int c = h.getResponseCode();
            // Codes of 400 and above are read from the error stream so the server's JSON error
            // body can still be parsed into ApiException.
            InputStream in = c < 400 ? h.getInputStream() : h.getErrorStream();
            if (in == null) throw new IOException();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (InputStream i = in) {
                byte[] buf = new byte[2048];
                for (int n; (n = i.read(buf)) != -1; ) {
                    // Caps the response at 32768 bytes, read 2048 at a time; a larger body fails
                    // as IOException before any JSON parsing.
                    if (o.size() + n > 32768) throw new IOException();
                    o.write(buf, 0, n);
                }
            }
            JSONObject y = new JSONObject(o.toString("UTF-8"));
            String s = y.optString("status");
            // Success needs both HTTP 200 and a status of "ok" or "success". A 200 with any other
            // status still throws ApiException carrying the code and the parsed body. A body that
            // is not JSON throws JSONException from the line above.
            if (c != 200 || !"ok".equals(s) && !"success".equals(s)) throw new ApiException(c, y);
            return y;
        } finally {
            h.disconnect();
        }
    }

    public static JSONObject postProtected(Application a, String path, JSONObject body, String action, BooleanSupplier cancelled, ToggleState y) throws IOException, InterruptedException, JSONException {
        // Only two requests may pass: driver signup, and a password-reset request whose body
        // action is "request"; any other combination is refused before any token is fetched.
        if (!("register_driver.php".equals(path) && "signup".equals(action))
                && !("recovery.php".equals(path) && "password_reset".equals(action) && "request".equals(body.optString("action"))))
            throw new IllegalArgumentException("Protected operation required");
        try {
            return postWithCaptchaRetry(new app.version.CaptchaAuthenticator(action, a), new app.version.CaptchaAuthenticator(path, body), new app.crypto.KeyTypeHandler(14), cancelled, y);
        } finally {
            // postWithCaptchaRetry writes the token into the caller's body, so it is removed here
            // whether the call succeeds or throws.
            body.remove("captcha_token");
        }
    }

    // Sends the request with a captcha token; if the token is rejected, retries once with a fresh one.
    public static JSONObject postWithCaptchaRetry(app.version.CaptchaAuthenticator tp, app.version.CaptchaAuthenticator rp, app.crypto.KeyTypeHandler f, BooleanSupplier cancelled, ToggleState y) throws IOException, InterruptedException, JSONException {
        String path = (String) rp.target;
        JSONObject body = (JSONObject) rp.owner;
        // enabled is false while a token is being fetched and true while the request is in flight.
        y.enabled = false;
        checkNotCancelled(cancelled);
        String t = tp.getCaptchaToken(false);
        // A token must be between 1 and 12000 characters; otherwise no request is sent.
        if (t == null || t.isEmpty() || t.length() > 12000)
            throw new IOException("Проверката не издаде нов токен. Отвори приложението отново.");
        checkNotCancelled(cancelled);
        y.enabled = true;
        try {
            body.put("captcha_token", t);
            return postJson(path, null, body);
        } catch (Exception e1) {
            // Only failures that KeyTypeHandler.isCaptchaRequired accepts lead to a retry; every
            // other exception goes straight to the caller.
            if (!app.crypto.KeyTypeHandler.isCaptchaRequired(e1)) throw e1;
            y.enabled = false;
            checkNotCancelled(cancelled);
            String retryToken = tp.getCaptchaToken(true);
            if (retryToken == null || retryToken.isEmpty() || retryToken.length() > 12000)
                throw new IOException("Проверката не издаде нов токен. Отвори приложението отново.");
            // A retry token equal to the rejected one would be rejected again, so it fails here
            // instead of making a second request.
            if (t.equals(retryToken))
                throw new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → RideNest → Принудително спиране, после отвори RideNest отново. Не изтривай данните.");
            checkNotCancelled(cancelled);
            y.enabled = true;
            try {
                body.put("captcha_token", retryToken);
                return postJson(path, null, body);
            } catch (Exception e2) {
                if (app.crypto.KeyTypeHandler.isCaptchaRequired(e2))
                    y.enabled = false;
                throw e2;
            }
        }
    }

    public static boolean isValidDriver(String p, JSONObject u) {
        String r = u.optString("role");
        // The phone must match p exactly, so p should already be normalized; p must not be null.
        // The role must be one of five account roles.
        if (!p.equals(u.optString("phone")) || !("USER".equals(r) || "PRO".equals(r) || "ADMIN".equals(r) || "ADMIN_PRO".equals(r) || "SUPER_ADMIN".equals(r))) return false;
        // level is optional, but when present it must equal role.
        if (u.has("level") && !r.equals(u.optString("level"))) return false;
        String d = u.optString("driving_role");
        return "TAXI".equals(d) || "DELIVERY".equals(d) || "TRUCK".equals(d) || "DRIVER".equals(d) || "BUSINESS".equals(d);
    }

    public static Task<RecaptchaTasksClient> recaptchaClient;
    public static String cachedSiteKey;

    public static String fetchCaptchaToken(Application a, String key, String action) throws IOException {
        RecaptchaTasksClient r;
        try {
            Task<RecaptchaTasksClient> client;
            synchronized (Strings.class) {
                // Recreate the client when missing, for another site key, or after a failed start.
                if (recaptchaClient == null || !key.equals(cachedSiteKey) || recaptchaClient.isComplete() && !recaptchaClient.isSuccessful()) {
                    cachedSiteKey = key;
                    recaptchaClient = Recaptcha.fetchTaskClient(a, key);
                }
                client = recaptchaClient;
            }
            TimeUnit timeUnit = TimeUnit.SECONDS;
            // The wait happens outside the lock, so other callers can take the cached task while
            // this one blocks for up to 15 seconds.
            r = Tasks.await(client, 15, timeUnit);
        } catch (Exception e) {
            // Restores the interrupt flag before wrapping, so checkNotCancelled still sees the
            // interruption later. Client errors are tagged "INIT" and token errors "TOKEN".
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            throw new IOException(ReminderManager.buildErrorMessage(e, "INIT"), e);
        }
        try {
            RecaptchaAction request = RecaptchaAction.custom(action);
            return Tasks.await(r.executeTask(request), 15, TimeUnit.SECONDS);
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            throw new IOException(ReminderManager.buildErrorMessage(e, "TOKEN"), e);
        }
    }

    public static int getLanguageIndex(String code) {
        // An unknown or null code falls back to index 0, the same as the default "bg".
        for (int i = 0; i < 5; i++) if (codes[i].equals(code)) return i;
        return 0;
    }

    public static int getSavedLanguageIndex(Context c) {
        return getLanguageIndex(c.getSharedPreferences("interface_settings", 0).getString("language","bg"));
    }

    public static void setLanguage(Context c, int i) {
        // Indexes outside 0 to 4 are ignored, leaving the saved language unchanged.
        if (i >= 0 && i < 5)
            c.getSharedPreferences("interface_settings", 0).edit().putString("language", codes[i]).apply();
    }

    public static String localizeErrorCode(Context c, String s) {
        return lookupTranslation(getSavedLanguageIndex(c), s);
    }

    // Looks the text up in the first column of the table; index 0 keeps the text as it is.
    public static String lookupTranslation(int language, String s) {
        if (language >= 1 && language <= 4) {
            String[][] table = AuthStrings.STRS;
            // Assumes the table has at least 233 rows, with columns 1 to 4 in the same order as
            // codes. Text not found in column 0 is returned unchanged.
            for (int row = 0; row < 233; row++) {
                String[] entry = table[row];
                if (entry[0].equals(s)) return entry[language];
            }
        }
        return s;
    }

    /**
     * Synchronized so two threads cannot each create and store a different id on first use.
     */
    public static synchronized String getInstallationId(Context c) throws IOException {
        SharedPreferences p = c.getApplicationContext().getSharedPreferences("account_installation", 0);
        String id = p.getString("id", null);
        if (id == null) {
            // A random UUID without hyphens gives 32 hex characters. commit is used rather than
            // apply so a failed write is reported now, and the id is not handed out unsaved.
            id = UUID.randomUUID().toString().replace("-","");
            if (!p.edit().putString("id", id).commit()) throw new IOException("Не може да се запази идентификаторът на устройството.");
        }
        return id;
    }

    public static String normalizePhoneOrDefault(String v) {
        // This fixed number is accepted as it is.
        if ("999000000001".equals(v == null ? null : v.trim())) return "999000000001";
        if (v == null) throw new IllegalArgumentException("Въведете валиден телефон за избрания код.");
        String s = v.trim().replaceAll("[\\s()\\-]","");
        // Without + or 00, the input is first tried as a number that already includes a calling
        // code; if that fails, it is read as a Bulgarian national number.
        if (!s.startsWith("+") && !s.startsWith("00")) {
            try {
                return normalizePhone(s);
            } catch (IllegalArgumentException e) {
                return toInternationalPhone(s, "BG");
            }
        }
        return normalizePhone(s);
    }

    public static String toInternationalPhone(String p, String country) {
        for (int i = 0; i < 3; i++) {
            if (countries[i].equals(country)) {
                if (p == null) throw new IllegalArgumentException("Въведете валиден телефон за избрания код.");
                String s = p.trim().replaceAll("[\\s()\\-]","");
                if (s.startsWith("+") || s.startsWith("00")) {
                    String n = normalizePhone(s);
                    // An explicit international prefix must belong to the selected country, with
                    // the exact total length for that country.
                    if (n.startsWith(calls[i]) && n.length() == calls[i].length() + digits[i]) return n;
                    throw new IllegalArgumentException("Номерът не съответства на избрания телефонен код.");
                }
                if (s.length() == calls[i].length() + digits[i] && s.startsWith(calls[i]))
                    return normalizePhone(s);
                // A national trunk 0 is dropped: for Bulgaria, 0 plus 9 digits becomes the 9
                // digits, and the result is returned as 359 plus those digits.
                if (s.startsWith("0") && s.length() == digits[i] + 1) s = s.substring(1);
                if (!s.matches("[1-9][0-9]{" + (digits[i] - 1) + "}"))
                    throw new IllegalArgumentException("Въведете валиден телефон за избрания код.");
                return calls[i] + s;
            }
        }
        throw new IllegalArgumentException("Въведете валиден телефон за избрания код.");
    }

    public static boolean isValidName(String s) {
        // Rejects over 32 code points in the raw input, then counts again after removing
        // whitespace and uppercasing. Uppercasing can add characters (ß becomes SS), so the limit
        // of 16 is checked on the uppercased text.
        if (s == null || s.codePointCount(0,s.length()) > 32) return false;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length();) {
            int c = Character.codePointAt(s,i);
            i += Character.charCount(c);
            int t = Character.getType(c);
            if (c == '<' || c == '>' || t == Character.CONTROL || t == Character.FORMAT || t == Character.PRIVATE_USE || t == Character.SURROGATE || t == Character.UNASSIGNED) return false;
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) b.appendCodePoint(c);
        }
        String u = b.toString().toUpperCase(Locale.ROOT);
        return u.codePointCount(0,u.length()) <= 16;
    }

    public static String toIsoDate(String s) {
        if (s == null || !s.matches("[0-9]{2}\\.[0-9]{2}\\.[0-9]{4}")) return null;
        int day = Integer.parseInt(s.substring(0,2));
        int month = Integer.parseInt(s.substring(3,5));
        int year = Integer.parseInt(s.substring(6));
        if (year < 1900) return null;
        GregorianCalendar c = new GregorianCalendar();
        c.clear();
        // With a strict calendar and no other fields set, getTimeInMillis throws for impossible
        // dates such as day 31 in a 30-day month or 29 February in a common year, so they return
        // null.
        c.setLenient(false);
        c.set(year, month - 1, day);
        try { c.getTimeInMillis(); }
        catch (IllegalArgumentException e) { return null; }
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
    }

    public static String toDisplayDate(String iso) {
        if (iso == null || !iso.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) return "";
        // Reorders yyyy-MM-dd into dd.MM.yyyy without checking values; isExpiringSoon passes the
        // result through toIsoDate to reject impossible dates.
        return iso.substring(8) + "." + iso.substring(5,7) + "." + iso.substring(0,4);
    }

    // True once the day of the given time is no more than 30 days before the valid ISO date.
    public static boolean isExpiringSoon(long now, String iso) {
        String display = toDisplayDate(iso);
        if (!display.isEmpty() && toIsoDate(display) != null) {
            Calendar limit = new GregorianCalendar();
            limit.clear();
            limit.set(Integer.parseInt(iso.substring(0,4)), Integer.parseInt(iso.substring(5,7)) - 1,
                    Integer.parseInt(iso.substring(8)));
            // The limit is local midnight 30 days before the date, compared with local midnight of
            // the given time.
            limit.add(Calendar.DAY_OF_MONTH, -30);
            Calendar today = new GregorianCalendar();
            today.setTimeInMillis(now);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (today.getTimeInMillis() >= limit.getTimeInMillis()) return true;
        }
        return false;
    }
}
