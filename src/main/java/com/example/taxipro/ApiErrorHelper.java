/*
 * Static helpers for the driver app, in five groups. The first turns failed Volley requests and
 * JSON error bodies into user-facing messages and detects session errors. The second posts toasts
 * and session logouts to the main thread. The third plays and stops one alert sound, tracked in
 * the shared alarmPlayer field. The fourth checks location fixes and reads a bounded binary
 * pending-pairing draft, moving a malformed file aside. The fifth persists the driver profile and
 * session token, and holds the province and municipality label tables.
 */
package com.example.taxipro;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class ApiErrorHelper {
    /**
     * The response body is decoded as UTF-8 JSON and its non-empty "message" is returned. A
     * missing error or body, unparsable JSON, or an empty or absent message all return the
     * fallback; for example, a body of {"status":"error"} yields the fallback.
     */
    public static String errorMessage(VolleyError e, String fallback) {
        try {
            if (e != null && e.networkResponse != null && e.networkResponse.data != null) {
                String m = new JSONObject(new String(e.networkResponse.data, "utf-8")).optString("message", "");
                if (!m.isEmpty()) return m;
            }
        } catch (Exception ignore) {
        }
        return fallback;
    }

    public static String errorText(JSONObject json) {
        // The message is returned only when "status" is exactly "error", and "Грешка" is used if
        // the message key is absent. Null means no error, so callers test the result against null.
        if (json != null && "error".equals(json.optString("status"))) return json.optString("message", "Грешка");
        return null;
    }

    public static boolean isSessionError(String code) {
        // Only these two codes count as session errors; any other code, including null, returns
        // false.
        return "session_required".equals(code) || "session_expired".equals(code);
    }

    /**
     * Shows the server's message for a failed request, or the fallback, as a toast.
     */
    public static void showError(VolleyError e, String fallback) {
        postToast(GlobalClass.instance, errorMessage(e, fallback));
    }

    /**
     * The server no longer accepts the session token that a request carried. If that token is
     * still the current one, the driver is logged out on the main thread (TaskRunnable kind 4);
     * a token already replaced by a newer login is left alone.
     */
    public static void handleSessionError(Context context, String token) {
        // Missing inputs return without posting anything. The application context is passed so
        // that the queued task does not keep an activity alive.
        if (context == null || token == null || token.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(4, token, context.getApplicationContext()));
    }

    public static boolean isSessionErrorBody(String bodyText) {
        try {
            // A null body is parsed as an empty string, which throws and so returns false.
            // Non-JSON text also returns false. True needs both status "error" and one of the
            // session codes.
            JSONObject j = new JSONObject(bodyText == null ? "" : bodyText);
            return "error".equals(j.optString("status")) && isSessionError(j.optString("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any earlier player is stopped first, so at most one alarmPlayer exists. The sound starts
     * later, in onPrepared, because prepareAsync returns at once. If setting up the player throws,
     * the default notification ringtone plays instead. That Ringtone is not stored in alarmPlayer,
     * so stopAlert has no handle on it.
     */
    public static void playAlert(final Context ctx) {
        stopAlert();
        try {
            Uri alertUri = Uri.parse("android.resource://" + ctx.getPackageName()
                    + "/" + R.raw.alert);
            alarmPlayer = new MediaPlayer();
            alarmPlayer.setAudioAttributes(alertAttributes());
            alarmPlayer.setDataSource(ctx, alertUri);
            alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player releases itself when the sound ends. The identity check stops a
                    // player that finished late from clearing a newer one created by a later
                    // playAlert call.
                    mp.release();
                    if (alarmPlayer == mp) alarmPlayer = null;
                }
            });
            alarmPlayer.prepareAsync();
            // Returning here keeps the fallback ringtone from playing once the player was set up
            // without an exception.
            return;
        } catch (Exception ignore) {
            try {
                Uri def = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone rt = RingtoneManager.getRingtone(ctx.getApplicationContext(), def);
                if (rt != null) {
                    rt.setAudioAttributes(alertAttributes());
                    rt.play();
                }
            } catch (Exception ig) {
            }
        }
    }

    /**
     * Both the player path and the ringtone path use these attributes, so the alert is routed as a
     * ringtone-type notification sound either way.
     */
    public static android.media.AudioAttributes alertAttributes() {
        return new android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
    }

    public static void stopAlert() {
        // Stop and release are guarded separately, so a stop that throws in the player's current
        // state still lets release run. The field is cleared in every case.
        if (alarmPlayer != null) {
            try {
                alarmPlayer.stop();
            } catch (Exception ignore) {
            }
            try {
                alarmPlayer.release();
            } catch (Exception ignore) {
            }
            alarmPlayer = null;
        }
    }

    // Provinces, then the municipalities of each province; index 0 holds the placeholder label.
    public static final String[] oblasts = {"Област", "Благоевград", "Бургас", "Варна", "Велико Търново", "Видин", "Враца", "Габрово", "Добрич", "Кърджали", "Кюстендил", "Ловеч", "Монтана", "Пазарджик", "Перник", "Плевен", "Пловдив", "Разград", "Русе", "Силистра", "Сливен", "Смолян", "Софийска област", "София", "Стара Загора", "Търговище", "Хасково", "Шумен", "Ямбол"};
    public static final String[] blagoevgradMunicipalities = {"Община", "Банско", "Белица", "Благоевград", "Гоце Делчев", "Гърмен", "Кресна", "Петрич", "Разлог", "Сандански", "Сатовча", "Симитли", "Струмяни", "Хаджидимово", "Якоруда"};
    public static final String[] burgasMunicipalities = {"Община", "Айтос", "Бургас", "Камено", "Карнобат", "Малко Търново", "Несебър", "Обзор", "Поморие", "Приморско", "Руен", "Созопол", "Средец", "Сунгурларе", "Царево"};
    public static final String[] varnaMunicipalities = {"Община", "Аврен", "Аксаково", "Белослав", "Бяла", "Варна", "Ветрино", "Вълчи дол", "Девня", "Долни чифлик", "Дългопол", "Провадия", "Суворово"};
    public static final String[] velikoTarnovoMunicipalities = {"Община", "Велико Търново", "Горна Оряховица", "Елена", "Златарица", "Лясковец", "Павликени", "Полски Тръмбеш", "Свищов", "Стражица", "Сухиндол"};
    public static final String[] vidinMunicipalities = {"Община", "Белоградчик", "Бойница", "Брегово", "Видин", "Грамада", "Димово", "Кула", "Макреш", "Ново село", "Ружинци", "Чупрене"};
    public static final String[] vratsaMunicipalities = {"Община", "Борован", "Бяла Слатина", "Враца", "Козлодуй", "Криводол", "Мездра", "Мизия", "Оряхово", "Роман", "Хайредин"};
    public static final String[] gabrovoMunicipalities = {"Община", "Габрово", "Дряново", "Севлиево", "Трявна"};
    public static final String[] dobrichMunicipalities = {"Община", "Балчик", "Генерал Тошево", "Добрич", "Добрич-селска", "Каварна", "Крушари", "Тервел", "Шабла"};
    public static final String[] kardzhaliMunicipalities = {"Община", "Ардино", "Джебел", "Кирково", "Крумовград", "Кърджали", "Момчилград", "Черноочене"};
    public static final String[] kyustendilMunicipalities = {"Община", "Бобов дол", "Бобошево", "Дупница", "Кочериново", "Кюстендил", "Невестино", "Рила", "Сапарева баня", "Трекляно"};
    public static final String[] lovechMunicipalities = {"Община", "Априлци", "Летница", "Ловеч", "Луковит", "Тетевен", "Троян", "Угърчин", "Ябланица"};
    public static final String[] montanaMunicipalities = {"Община", "Берковица", "Бойчиновци", "Брусарци", "Вълчедръм", "Вършец", "Георги Дамяново", "Лом", "Медковец", "Монтана", "Чипровци", "Якимово"};
    public static final String[] pazardzhikMunicipalities = {"Община", "Батак", "Белово", "Брацигово", "Велинград", "Лесичово", "Пазарджик", "Панагюрище", "Пещера", "Ракитово", "Септември", "Стрелча", "Сърница"};
    public static final String[] pernikMunicipalities = {"Община", "Брезник", "Земен", "Ковачевци", "Перник", "Радомир", "Трън"};
    public static final String[] plevenMunicipalities = {"Община", "Белене", "Гулянци", "Долна Митрополия", "Долни Дъбник", "Искър", "Кнежа", "Левски", "Никопол", "Плевен", "Пордим", "Червен бряг"};
    public static final String[] plovdivMunicipalities = {"Община", "Асеновград", "Брезово", "Калояново", "Карлово", "Кричим", "Куклен", "Лъки", "Марица", "Перущица", "Пловдив", "Първомай", "Раковски", "Родопи", "Садово", "Сопот", "Стамболийски", "Съединение", "Хисаря"};
    public static final String[] razgradMunicipalities = {"Община", "Завет", "Исперих", "Кубрат", "Лозница", "Разград", "Самуил", "Калоян"};
    public static final String[] ruseMunicipalities = {"Община", "Борово", "Бяла", "Ветово", "Две могили", "Иваново", "Русе", "Сливо поле", "Ценово"};
    public static final String[] silistraMunicipalities = {"Община", "Алфатар", "Главиница", "Дулово", "Кайнарджа", "Силистра", "Ситово", "Тутракан"};
    public static final String[] slivenMunicipalities = {"Община", "Котел", "Нова Загора", "Сливен", "Твърдица"};
    public static final String[] smolyanMunicipalities = {"Община", "Баните", "Борино", "Девин", "Доспат", "Златоград", "Мадан", "Неделино", "Рудозем", "Смолян", "Чепеларе"};
    public static final String[] sofiaProvinceMunicipalities = {"Община", "Антон", "Божурище", "Ботевград", "Годеч", "Горна Малина", "Долна баня", "Драгоман", "Елин Пелин", "Етрополе", "Златица", "Ихтиман", "Копривщица", "Костенец", "Костинброд", "Мирково", "Пирдоп", "Правец", "Самоков", "Своге", "Сливница", "Чавдар", "Челопеч"};
    public static final String[] sofiaCityMunicipalities = {"Община", "Столична община"};
    public static final String[] staraZagoraMunicipalities = {"Община", "Братя Даскалови", "Гурково", "Гълъбово", "Казанлък", "Мъглиж", "Николаево", "Опан", "Павел баня", "Раднево", "Стара Загора", "Чирпан"};
    public static final String[] targovishteMunicipalities = {"Община", "Антоново", "Омуртаг", "Опака", "Попово", "Търговище"};
    public static final String[] haskovoMunicipalities = {"Община", "Димитровград", "Ивайловград", "Любимец", "Маджарово", "Минерални бани", "Свиленград", "Симеоновград", "Стамболово", "Тополовград", "Харманли", "Хасково"};
    public static final String[] shumenMunicipalities = {"Община", "Велики Преслав", "Венец", "Върбица", "Каолиново", "Каспичан", "Никола Козлево", "Нови пазар", "Смядово", "Хитрино", "Шумен"};
    public static final String[] yambolMunicipalities = {"Община", "Болярово", "Елхово", "Стралджа", "Тунджа", "Ямбол"};

    /**
     * This is the single player owned by playAlert and stopAlert. It is public static and is read
     * and written without locking, so all callers share it.
     */
    public static MediaPlayer alarmPlayer;

    public static boolean isValidFix(
            double driverLat, double driverLng, float driverAccuracy, long locationAge
    ) {
        // A fix passes only when all of these hold: both coordinates are finite and in range, the
        // point is not exactly (0,0), accuracy is finite and between 0 and 100 inclusive, and age
        // is between 0 and 120000 inclusive. For example, lat 42.7, lng 23.3, accuracy 15 and age
        // 5000 passes, while the same fix with accuracy 150 fails.
        return Double.isFinite(driverLat)
                && Double.isFinite(driverLng)
                && Math.abs(driverLat) <= 90.0
                && Math.abs(driverLng) <= 180.0
                && !(driverLat == 0.0 && driverLng == 0.0)
                && Float.isFinite(driverAccuracy)
                && driverAccuracy >= 0
                && driverAccuracy <= 100
                && locationAge >= 0
                && locationAge <= 120_000L;
    }

    /**
     * Synchronized on the class, so two readers cannot race on the same file or its rename. A
     * missing draft returns null. A path that exists but is not a regular file throws without
     * being moved. Other IOExceptions from reading propagate and leave the file in place.
     */
    public static synchronized com.example.taxipro.SignalLocator readDraft(File storage)
            throws IOException {
        File draft = pendingDraftFile(storage);
        if (!draft.exists()) return null;
        if (!draft.isFile()) throw new IOException("Private draft unavailable");
        // The lower bound of 4 bytes is the size of the header int. Files outside 4 to 65536 bytes
        // are moved aside before anything is read.
        if (draft.length() < 4 || draft.length() > 65_536) throw isolateDraft(draft);
        try (java.io.DataInputStream input = new java.io.DataInputStream(
                new java.io.BufferedInputStream(new FileInputStream(draft)))) {
            if (input.readInt() != 0x41445031) throw isolateDraft(draft);
            // Java evaluates arguments left to right, so the fields are read in exactly this
            // order. The order is UTF, UTF, int, four UTF, then two booleans, and it must match
            // the order in which the draft was written.
            com.example.taxipro.SignalLocator draftPairing = new com.example.taxipro.SignalLocator(
                    input.readUTF(), input.readUTF(), input.readInt(), input.readUTF(),
                    input.readUTF(), input.readUTF(), input.readUTF(),
                    input.readBoolean(), input.readBoolean());
            // read() returns -1 only at end of stream. Any trailing byte means the layout differs,
            // and the file is moved aside.
            if (input.read() != -1) throw isolateDraft(draft);
            return draftPairing;
        } catch (EOFException | java.io.UTFDataFormatException
                | IllegalArgumentException tampered) {
            // Truncated data, malformed modified-UTF-8 and IllegalArgumentException are all
            // handled the same way. The latter includes one thrown while building the
            // SignalLocator. In each case the file is moved aside and an IOException is thrown.
            throw isolateDraft(draft);
        }
    }

    public static File pendingDraftFile(File storage) throws IOException {
        // A null or non-directory storage path fails here, before any file name is built.
        if (storage == null || !storage.isDirectory())
            throw new IOException("Private storage unavailable");
        return new File(storage, "ad-pending-pair");
    }

    public static IOException isolateDraft(File draft) {
        // The bad draft is renamed to a fixed sibling name, so the next readDraft sees no draft
        // and returns null instead of failing again. The exception is returned rather than thrown
        // so callers can write throw isolateDraft(...). If the rename fails, the draft stays in
        // place and the message says so.
        File isolated = new File(draft.getParentFile(), "ad-pending-pair.invalid");
        if (!draft.renameTo(isolated))
            return new IOException("Unreadable draft could not be isolated");
        return new IOException("Unreadable draft isolated");
    }

    public static void saveDriverPrefs(Context context, String fallbackPhone, JSONObject user) {
        android.content.SharedPreferences existing =
                context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
        // newerKnown is true only when all three hold: the incoming id matches the stored id, the
        // server reports access_supported, and the incoming access_revision is strictly lower than
        // the stored one. In that case role, access_settings and access_revision keep their stored
        // values. For example, stored revision 7, incoming 5 and the same id keeps the stored
        // role. A different id always takes the incoming values.
        boolean newerKnown = user.optString("id", "").equals(existing.getString("id", ""))
                && user.optBoolean("access_supported", false)
                && user.optLong("access_revision", 0L)
                < existing.getLong("access_revision", 0L);
        // Every other key is overwritten from the incoming object, with empty-string or fixed
        // defaults when a key is absent. Phone falls back to fallbackPhone, or to "" when that is
        // null. Capabilities and access_settings are stored as JSON text, defaulting to "[]" and
        // "{}".
        context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("id", user.optString("id", ""))
                .putString("f_name", user.optString("f_name", ""))
                .putString("l_name", user.optString("l_name", ""))
                .putString("phone", user.optString("phone", fallbackPhone != null ? fallbackPhone : ""))
                .putString("role", newerKnown ? existing.getString("role", "USER")
                        : user.optString("role", "USER"))
                .putString("driving_role", user.optString("driving_role", "TAXI"))
                .putString("access_settings", newerKnown
                        ? existing.getString("access_settings", "{}")
                        : user.optJSONObject("access_settings") != null
                                ? user.optJSONObject("access_settings").toString() : "{}")
                .putLong("access_revision", newerKnown
                        ? existing.getLong("access_revision", 0L)
                        : user.optLong("access_revision", 0L))
                .putString("state", user.optString("state", ""))
                .putString("nickname", user.optString("nickname", ""))
                .putString("car_make", user.optString("car_make", ""))
                .putString("car_plate", user.optString("car_plate", ""))
                .putString("capabilities", user.optJSONArray("capabilities") == null ? "[]"
                        : user.optJSONArray("capabilities").toString())
                .putString("city", user.optString("city", ""))
                .putLong("access_pause_until", user.optLong("access_pause_until", 0L))
                .putString("access_pause_reason", user.optString("access_pause_reason", ""))
                .putLong("access_time_offset",
                        user.optLong("access_server_now", System.currentTimeMillis() / 1000L)
                                - System.currentTimeMillis() / 1000L)
                .putBoolean("isLoggedIn", true)
                .remove("session_reauthentication_required")
                .apply();
    }

    public static boolean saveToken(JSONObject response) {
        // An empty or absent token stores nothing and returns false. The expiry is passed on as a
        // string, "" when absent.
        String token = response.optString("token", "");
        if (token.isEmpty()) return false;
        ApiSecrets.saveToken(token, response.optString("token_expires_at", ""));
        // The account module holds the same session, so it opens signed in as this driver.
        try {
            // The phone is read from the response's "driver" object. If that object or its phone
            // is missing, or the write fails, the failure is only logged and the method still
            // returns true, because the token is already saved.
            new eu.lanlenor.authtest.SessionStore(GlobalClass.instance).writeSession(
                    new com.google.android.gms.internal.firebase_auth_api.StoredSession(response.getJSONObject("driver").getString("phone"), token));
        } catch (Exception e) {
            android.util.Log.w("AuthSession", "the account module keeps its own session", e);
        }
        return true;
    }

    public static void postToast(final Context context, final String message) {
        // Null context and null or empty messages show nothing. Posting to the main looper lets
        // this be called from any thread, and the application context avoids holding an activity
        // until the toast runs.
        if (context == null || message == null || message.isEmpty()) return;
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (app != null) Toast.makeText(app, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
