/*
 * Decides when to post a daily expiry-reminder notification for the signed-in account, and holds
 * shared lookup tables and text helpers. saveAccountData stores the server profile and reminders
 * in a per-phone preferences file. It also records the delivering phone and account id in the
 * reminder_delivery file. refreshReminderNotification checks that cache against the current
 * session, collects the due items, posts notification 7410 at most once a day unless its text
 * changes, and arms an alarm for the next check. clearDeliveryRecords, clearAccountData and
 * syncAccountState undo that state, with writes to the delivery cache made under the static lock.
 */
package eu.lanlenor.authtest;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import bridge.AppBridge;

import com.example.taxipro.ApiSecrets;
import com.example.taxipro.GlobalClass;
import com.example.taxipro.KeyUtils;
import com.example.taxipro.NotificationHelper;
import com.example.taxipro.SessionUtils2;
import androidx.core.app.NotificationManagerCompat;
import com.google.android.recaptcha.RecaptchaErrorCode;
import com.google.android.recaptcha.RecaptchaException;


import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import app.loader.TaskHolder;

import org.json.JSONObject;


public abstract class ReminderManager {

    /**
     * Parallel to roleLabels: the code at index i is shown using the label at the same index.
     */
    public static final String[] roleCodes = {"DRIVER", "TAXI", "DELIVERY", "TRUCK", "BUSINESS"};
    public static final String[] roleLabels = {"ШОФЬОР", "ТАКСИ", "ДОСТАВКИ", "КАМИОН", "БИЗНЕС"};

    /**
     * Maps a role code to its label and passes that label through AuthStrings.localizeErrorCode,
     * so "TAXI" becomes the localized form of "ТАКСИ"; an unknown or null role matches no code and
     * is returned unchanged.
     */
    public static String localizeRole(Context context, String role) {
        for (int i = 0; i < roleCodes.length; i++) {
            if (roleCodes[i].equals(role)) {
                return AuthStrings.localizeErrorCode(context, roleLabels[i]);
            }
        }
        return role;
    }

    /**
     * Index 0 is the heading entry "Област"; each later index selects the row of localityNames at
     * the same index, and both tables have 29 entries.
     */
    public static final String[] regionNames = {
            "Област", "Благоевград", "Бургас", "Варна", "Велико Търново", "Видин", "Враца", "Габрово",
            "Добрич", "Кърджали", "Кюстендил", "Ловеч", "Монтана", "Пазарджик", "Перник", "Плевен",
            "Пловдив", "Разград", "Русе", "Силистра", "Сливен", "Смолян", "Софийска област",
            "София", "Стара Загора", "Търговище", "Хасково", "Шумен", "Ямбол"
    };
    /**
     * Every row starts with the heading entry "Община", so a row always has at least one item even
     * for the placeholder region.
     */
    public static final String[][] localityNames = {
            {"Община"},
            {"Община", "Банско", "Белица", "Благоевград", "Гоце Делчев", "Гърмен", "Кресна", "Петрич", "Разлог", "Сандански", "Сатовча", "Симитли", "Струмяни", "Хаджидимово", "Якоруда"},
            {"Община", "Айтос", "Бургас", "Камено", "Карнобат", "Малко Търново", "Несебър", "Обзор", "Поморие", "Приморско", "Руен", "Созопол", "Средец", "Сунгурларе", "Царево"},
            {"Община", "Аврен", "Аксаково", "Белослав", "Бяла", "Варна", "Ветрино", "Вълчи дол", "Девня", "Долни чифлик", "Дългопол", "Провадия", "Суворово"},
            {"Община", "Велико Търново", "Горна Оряховица", "Елена", "Златарица", "Лясковец", "Павликени", "Полски Тръмбеш", "Свищов", "Стражица", "Сухиндол"},
            {"Община", "Белоградчик", "Бойница", "Брегово", "Видин", "Грамада", "Димово", "Кула", "Макреш", "Ново село", "Ружинци", "Чупрене"},
            {"Община", "Борован", "Бяла Слатина", "Враца", "Козлодуй", "Криводол", "Мездра", "Мизия", "Оряхово", "Роман", "Хайредин"},
            {"Община", "Габрово", "Дряново", "Севлиево", "Трявна"},
            {"Община", "Балчик", "Генерал Тошево", "Добрич", "Добрич-селска", "Каварна", "Крушари", "Тервел", "Шабла"},
            {"Община", "Ардино", "Джебел", "Кирково", "Крумовград", "Кърджали", "Момчилград", "Черноочене"},
            {"Община", "Бобов дол", "Бобошево", "Дупница", "Кочериново", "Кюстендил", "Невестино", "Рила", "Сапарева баня", "Трекляно"},
            {"Община", "Априлци", "Летница", "Ловеч", "Луковит", "Тетевен", "Троян", "Угърчин", "Ябланица"},
            {"Община", "Берковица", "Бойчиновци", "Брусарци", "Вълчедръм", "Вършец", "Георги Дамяново", "Лом", "Медковец", "Монтана", "Чипровци", "Якимово"},
            {"Община", "Батак", "Белово", "Брацигово", "Велинград", "Лесичово", "Пазарджик", "Панагюрище", "Пещера", "Ракитово", "Септември", "Стрелча", "Сърница"},
            {"Община", "Брезник", "Земен", "Ковачевци", "Перник", "Радомир", "Трън"},
            {"Община", "Белене", "Гулянци", "Долна Митрополия", "Долни Дъбник", "Искър", "Кнежа", "Левски", "Никопол", "Плевен", "Пордим", "Червен бряг"},
            {"Община", "Асеновград", "Брезово", "Калояново", "Карлово", "Кричим", "Куклен", "Лъки", "Марица", "Перущица", "Пловдив", "Първомай", "Раковски", "Родопи", "Садово", "Сопот", "Стамболийски", "Съединение", "Хисаря"},
            {"Община", "Завет", "Исперих", "Кубрат", "Лозница", "Разград", "Самуил", "Калоян"},
            {"Община", "Борово", "Бяла", "Ветово", "Две могили", "Иваново", "Русе", "Сливо поле", "Ценово"},
            {"Община", "Алфатар", "Главиница", "Дулово", "Кайнарджа", "Силистра", "Ситово", "Тутракан"},
            {"Община", "Котел", "Нова Загора", "Сливен", "Твърдица"},
            {"Община", "Баните", "Борино", "Девин", "Доспат", "Златоград", "Мадан", "Неделино", "Рудозем", "Смолян", "Чепеларе"},
            {"Община", "Антон", "Божурище", "Ботевград", "Годеч", "Горна Малина", "Долна баня", "Драгоман", "Елин Пелин", "Етрополе", "Златица", "Ихтиман", "Копривщица", "Костенец", "Костинброд", "Мирково", "Пирдоп", "Правец", "Самоков", "Своге", "Сливница", "Чавдар", "Челопеч"},
            {"Община", "Столична община"},
            {"Община", "Братя Даскалови", "Гурково", "Гълъбово", "Казанлък", "Мъглиж", "Николаево", "Опан", "Павел баня", "Раднево", "Стара Загора", "Чирпан"},
            {"Община", "Антоново", "Омуртаг", "Опака", "Попово", "Търговище"},
            {"Община", "Димитровград", "Ивайловград", "Любимец", "Маджарово", "Минерални бани", "Свиленград", "Симеоновград", "Стамболово", "Тополовград", "Харманли", "Хасково"},
            {"Община", "Велики Преслав", "Венец", "Върбица", "Каолиново", "Каспичан", "Никола Козлево", "Нови пазар", "Смядово", "Хитрино", "Шумен"},
            {"Община", "Болярово", "Елхово", "Стралджа", "Тунджа", "Ямбол"}
    };

    /**
     * A date is valid only when its display form is non-empty and AuthStrings.toIsoDate can
     * convert that display form back to ISO.
     */
    public static boolean isValidDate(String display) {
        String trimmed = AuthStrings.toDisplayDate(display);
        return !trimmed.isEmpty() && AuthStrings.toIsoDate(trimmed) != null;
    }

    /**
     * An out-of-range region, such as -1 or 29, falls back to row 0, which holds only the heading.
     * Callers get a copy of the row, so they cannot reorder or overwrite the shared table.
     */
    public static String[] getLocalityNames(int region) {
        int index = region >= 0 && region < localityNames.length ? region : 0;
        return localityNames[index].clone();
    }

    /**
     * Keeps the calendar day of now in the default time zone and moves the time to exactly
     * 09:00:00.000. The result can lie before or after now.
     */
    public static long getNineAmMillis(long now) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the earliest alarm time across all dates, or -1 when none is valid. Each reminder is
     * due at 09:00 thirty days before its expiry date. If that moment has already passed, the next
     * 09:00 is used instead. For example, an expiry 40 days ahead yields 09:00 ten days from now.
     * An expiry 10 days ahead yields today's 09:00 if it is still to come, otherwise tomorrow's.
     */
    public static long nextReminderTime(String[] dates, long now) {
        long next = Long.MAX_VALUE;
        for (String date : dates) {
            if (!isValidDate(date)) {
                continue;
            }
            Calendar reminder = new GregorianCalendar();
            // Clearing first zeroes the milliseconds and other fields, so the candidate falls
            // exactly on 09:00:00.000.
            reminder.clear();
            // The substring offsets read year, month and day from the yyyy-MM-dd layout. The month
            // is made zero-based for Calendar.
            reminder.set(
                    Integer.parseInt(date.substring(0, 4)),
                    Integer.parseInt(date.substring(5, 7)) - 1,
                    Integer.parseInt(date.substring(8)),
                    9, 0, 0);
            reminder.add(Calendar.DAY_OF_MONTH, -30);
            long candidate = reminder.getTimeInMillis();

            // A due date that is already past is not dropped. It is replaced by the next 09:00, so
            // a valid but overdue reminder keeps re-triggering daily.
            if (candidate <= now) {
                Calendar today = new GregorianCalendar();
                today.setTimeInMillis(getNineAmMillis(now));
                if (today.getTimeInMillis() <= now) {
                    today.add(Calendar.DAY_OF_MONTH, 1);
                }
                candidate = today.getTimeInMillis();
            }
            next = Math.min(next, candidate);
        }
        return next == Long.MAX_VALUE ? -1L : next;
    }

    /**
     * Default titles, indexed like RegistrationView.REMINDER_KEYS. Slots 4 and 5 may be overridden
     * by a custom "_title" value in the stored reminders.
     */
    public static final String[] reminderTitles = {
            "Удостоверение за водач", "Шофьорска книжка", "Винетка", "Технически преглед", "Лично напомняне 1", "Лично напомняне 2"
    };
    /**
     * Shared monitor held by refreshReminderNotification, saveAccountData and
     * clearDeliveryRecords. Because Java monitors are reentrant, saveAccountData can call
     * refreshReminderNotification while already holding it.
     */
    public static final Object lock = new Object();

    public static void refreshReminderNotification(Context context) {
        synchronized (lock) {
            refreshReminderNotificationAlreadyLocked(context);
        }
    }

    private static void refreshReminderNotificationAlreadyLocked(Context ignored) {
        // Uses the application context so the PendingIntents and preference files do not depend on
        // the caller's lifetime.
        Context context = ignored.getApplicationContext();
        SharedPreferences deliveryPrefs = context.getSharedPreferences("reminder_delivery", 0);
        String cachedPhone = deliveryPrefs.getString("phone", "");
        String cachedId = deliveryPrefs.getString("id", "");
        TaskHolder session = new SessionStore(context).readSession();
        com.google.android.gms.internal.firebase_auth_api.StoredSession target =
                (com.google.android.gms.internal.firebase_auth_api.StoredSession) session.target;
        // The cached phone must be the phone of the current session. Otherwise the alarm and
        // notification are cancelled and the cache is wiped, so reminders never show for a
        // signed-out or different account.
        if (cachedPhone.isEmpty() || target == null || !cachedPhone.equals(target.phone)) {
            cancelReminderAlarm(context);
            // commit writes synchronously, so a refresh that starts right after this sees the
            // cache already gone.
            context.getSharedPreferences("reminder_delivery", 0).edit().remove("phone").remove("id").commit();
            return;
        }
        // The per-phone account_id written by saveAccountData must equal the cached id. A mismatch
        // means the cache belongs to another account on the same number.
        if (!cachedId.equals(getRegistrationPrefs(context, cachedPhone).getString("account_id", ""))) {
            cancelReminderAlarm(context);
            context.getSharedPreferences("reminder_delivery", 0).edit().remove("phone").remove("id").commit();
            return;
        }
        // loadProfile never returns null, so a missing or corrupt profile only reaches the
        // reminders == null branch.
        JSONObject profile = loadProfile(context, cachedPhone);
        JSONObject reminders = profile.optJSONObject("reminders");
        // Here only the alarm and notification are cancelled. The delivery cache stays, because it
        // still matches the session.
        if (reminders == null) {
            cancelReminderAlarm(context);
            return;
        }
        // Six slots, matching reminderTitles and the first six REMINDER_KEYS. nextReminderTime
        // considers every valid slot, not only the ones listed now.
        String[] dates = new String[6];
        ArrayList<String> items = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < dates.length; i++) {
            String key = RegistrationView.REMINDER_KEYS[i];
            dates[i] = reminders.optString(key, "");
            // An item is listed only when its date is valid, is expiring soon according to
            // AuthStrings.isExpiringSoon, and today's 09:00 has passed. A refresh before 09:00
            // therefore shows nothing, even though the alarm for that morning is still armed.
            if (isValidDate(dates[i]) && AuthStrings.isExpiringSoon(now, dates[i]) && now >= getNineAmMillis(now)) {
                // Only the personal slots 4 and 5 read a user title. A blank title falls back to
                // the translated default.
                String label = i >= 4 ? reminders.optString(key + "_title", "").trim() : "";
                if (label.isEmpty()) {
                    label = AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(context), reminderTitles[i]);
                }
                items.add(label + " — " + AuthStrings.toDisplayDate(dates[i]));
            }
        }
        long next = nextReminderTime(dates, now);
        // next < 0 means no slot held a valid date. Disabled notifications also stop the alarm, so
        // the receiver is not woken for nothing.
        if (next < 0 || !areNotificationsEnabled(context)) {
            cancelReminderAlarm(context);
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationHelper.createExpiryChannel(
                    AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(context), "НАПОМНЯНИЯ")));
        }
        // The day key in yyyy-MM-dd form. Locale.ROOT keeps the digits ASCII, so the key compares
        // equal with the value saved earlier, whatever the UI language.
        String today = String.format(Locale.ROOT, "%04d-%02d-%02d",
                new GregorianCalendar() {{setTimeInMillis(now);}}.get(Calendar.YEAR),
                new GregorianCalendar() {{setTimeInMillis(now);}}.get(Calendar.MONTH) + 1,
                new GregorianCalendar() {{setTimeInMillis(now);}}.get(Calendar.DAY_OF_MONTH));
        // Delivery is tracked per account id and phone pair. clearDeliveryRecords relies on this
        // prefix shape to remove an account's keys.
        String deliveryKey = "last_delivery_" + cachedId + "_" + cachedPhone;
        String total = TextUtils.join("\n", items);
        String activeTotal = "";
        boolean updatedShown = false;
        // Only when a notification was already delivered today is the visible one inspected. Its
        // big text is compared with the fresh list to detect a changed set of items.
        if (today.equals(context.getSharedPreferences("reminder_delivery", 0).getString(deliveryKey, "")) && !items.isEmpty()) {
            for (StatusBarNotification active : manager.getActiveNotifications()) {
                // The id 7410 with a null tag identifies the notification posted below, which is
                // posted without a tag.
                if (active.getId() == 7410 && active.getTag() == null) {
                    activeTotal = active.getNotification().extras.getCharSequence(
                            android.app.Notification.EXTRA_BIG_TEXT, "").toString();
                    // If the user dismissed today's notification, none is found and updatedShown
                    // stays false. A dismissed reminder therefore is not reposted until the next
                    // day.
                    updatedShown = !total.contentEquals(activeTotal);
                    break;
                }
            }
        }
        if (items.isEmpty()) {
            manager.cancel(7410);
        }
        // Posts on the first qualifying refresh of a day, or later the same day when the text
        // changed. For example, with two items shown this morning and a third due after a profile
        // sync, it is reposted with three lines.
        if (!items.isEmpty() && (!today.equals(context.getSharedPreferences("reminder_delivery", 0).getString(deliveryKey, "")) || updatedShown)) {
            try {
                Intent intent = new Intent(context, AuthTestActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("open_reminders", true);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same request code. The open_reminders extra is therefore always current.
                PendingIntent open = PendingIntent.getActivity(context, 7410, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // On API 26 and later the builder comes from NotificationHelper. Older releases
                // use the plain constructor.
                android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                        ? NotificationHelper.createDabgNotificationBuilder(context)
                        : new android.app.Notification.Builder(context);
                // With VISIBILITY_PRIVATE, the lock screen shows the public version below, with
                // only the app name and a generic hint, not the item list. setOnlyAlertOnce keeps
                // a same-day update from sounding again.
                android.app.Notification notification = builder
                        .setSmallIcon(android.R.drawable.ic_popup_reminder)
                        .setContentTitle("Brightway — " + AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(context), "Срокове за проверка"))
                        .setContentText(items.get(0))
                        .setStyle(new android.app.Notification.BigTextStyle().bigText(total))
                        .setContentIntent(open)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setVisibility(android.app.Notification.VISIBILITY_PRIVATE)
                        .setCategory(android.app.Notification.CATEGORY_REMINDER)
                        .setPublicVersion((Build.VERSION.SDK_INT >= 26
                                ? NotificationHelper.createDabgNotificationBuilder(context)
                                : new android.app.Notification.Builder(context))
                                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                                .setContentTitle("Brightway")
                                .setContentText(AuthStrings.lookupTranslation(
                                        AuthStrings.getSavedLanguageIndex(context),
                                        "Отвори Brightway за подробности."))
                                .build())
                        .build();
                manager.notify(7410, notification);
                // The day is recorded only after notify returns. If building or posting throws,
                // the key stays unset and the next refresh tries again.
                context.getSharedPreferences("reminder_delivery", 0).edit().putString(deliveryKey, today).commit();
            } catch (RuntimeException ignoredNotification) {
            }
        }
        // The alarm is armed on every pass that reaches this point, even when nothing was posted.
        // setAndAllowWhileIdle can fire during Doze. A failure is swallowed, so the notification
        // already posted is kept.
        try {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    next,
                    PendingIntent.getBroadcast(context, 7410,
                            new Intent(context, ReminderReceiver.class).setAction("eu.lanlenor.authtest.REMINDER"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } catch (RuntimeException ignoredAlarm) {
        }
    }

    /**
     * The broadcast PendingIntent must match the one armed in the refresh, with the same receiver,
     * action and request code 7410, or the cancel would not find it. The notification with the
     * same id is also removed.
     */
    public static void cancelReminderAlarm(Context context) {
        try {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
                    PendingIntent.getBroadcast(context, 7410,
                            new Intent(context, ReminderReceiver.class)
                                    .setAction("eu.lanlenor.authtest.REMINDER"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } catch (RuntimeException ignored) {
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(7410);
    }

    /**
     * Each phone gets its own preferences file named after the normalized phone, so profile,
     * account_id and pending reminders are stored per number.
     */
    public static SharedPreferences getRegistrationPrefs(Context context, String phone) {
        return context.getSharedPreferences(
                "registration_local_" + AuthStrings.normalizePhoneOrDefault(phone),
                Context.MODE_PRIVATE);
    }

    /**
     * A missing profile reads as "{}", and unparsable JSON is caught. Both give an empty object,
     * never null.
     */
    public static JSONObject loadProfile(Context context, String phone) {
        try {
            return new JSONObject(getRegistrationPrefs(context, phone).getString("profile", "{}"));
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    /**
     * Appends versionName to the fixed app name. A null or empty version, or a failed package
     * lookup, gives the bare name.
     */
    public static String getAppVersionLabel(AuthTestActivity activity) {
        try {
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if (version != null && !version.isEmpty()) {
                return "Brightway " + version;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "Brightway";
    }


    /**
     * Maps a position in source to the matching position in placeholder by counting characters
     * that are not spaces. For example, source "AB 12" with processed 4 covers three such
     * characters. In placeholder "XX 99 X" the third one ends at index 4, which is returned. A
     * negative processed value, or a placeholder with too few such characters, yields
     * placeholder.length().
     */
    public static int indexIgnoringSpaces(int processed, String source, String placeholder) {
        if (processed < 0) {
            return placeholder.length();
        }
        int index = 0;
        int count = 0;
        // The position is capped at source.length(), so a processed value beyond the end counts
        // the whole source.
        int limit = Math.min(processed, source.length());
        while (index < limit) {
            int codePoint = source.codePointAt(index);
            index += Character.charCount(codePoint);
            if (!isSpaceCodePoint(codePoint)) {
                ++count;
            }
        }
        // With nothing counted, the start of the placeholder is returned at once, before any
        // placeholder characters are scanned.
        if (count == 0) {
            return 0;
        }
        int index2 = 0;
        while (index2 < placeholder.length()) {
            int codePoint = placeholder.codePointAt(index2);
            index2 += Character.charCount(codePoint);
            if (!isSpaceCodePoint(codePoint) && --count == 0) {
                return index2;
            }
        }
        return placeholder.length();
    }

    /**
     * When complete is set, also steps over any spaces that follow the mapped position. For
     * example, "AB 12" with processed 2 maps to 2 in "XX 99", then moves past the space to 3.
     */
    public static int findIndexSkipping(int processed, String source, String placeholder, boolean complete) {
        int i = indexIgnoringSpaces(processed, source, placeholder);
        if (complete) {
            while (i < placeholder.length() && isSpaceCodePoint(placeholder.codePointAt(i))) {
                i += Character.charCount(placeholder.codePointAt(i));
            }
        }
        return i;
    }

    /**
     * Combining both tests also treats Unicode space separators such as the no-break space as
     * spaces, which Character.isWhitespace alone rejects.
     */
    public static boolean isSpaceCodePoint(int codePoint) {
        return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint);
    }

    // Drops whitespace and puts a single space between letter and digit runs.
    public static String formatGroupedCode(String value) {
        // Null gives an empty string, and values that AuthStrings.needsGrouping rejects are
        // returned untouched. For example, "CA 12 34AB" becomes "CA 1234 AB". Symbols such as '-'
        // are neither letter nor digit, so "A-1" gets no added space.
        if (value == null) {
            return "";
        }
        if (!AuthStrings.needsGrouping(value)) {
            return value;
        }
        StringBuilder builder = new StringBuilder();
        int previous = -1;
        int index = 0;
        while (index < value.length()) {
            int codePoint = value.codePointAt(index);
            index += Character.charCount(codePoint);
            if (isSpaceCodePoint(codePoint)) {
                continue;
            }
            if (previous >= 0 && (Character.isLetter(previous) && Character.isDigit(codePoint)
                    || Character.isDigit(previous) && Character.isLetter(codePoint))) {
                builder.append(' ');
            }
            builder.appendCodePoint(codePoint);
            previous = codePoint;
        }
        return builder.toString();
    }

    /**
     * Application.getProcessName exists only from API 28. Older releases always report false.
     * Otherwise the result is true only in the process named after the package with the
     * ":captcha_recovery" suffix.
     */
    public static boolean isCaptchaRecoveryProcess(Application application) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && (application.getPackageName() + ":captcha_recovery").equals(Application.getProcessName());
    }

    public static void saveAccountData(Context context, com.google.android.gms.internal.firebase_auth_api.StoredSession account,
                                       JSONObject profile) {
        // The profile is stored only when the stored session still has this account's phone and
        // token, and the profile id is a positive decimal without a leading zero. Otherwise the
        // method only refreshes the reminder. Because a null profile yields an empty id, it always
        // exits here before profile is read again.
        synchronized (lock) {
            TaskHolder current = new SessionStore(context).readSession();
            String accountId = profile == null ? "" : profile.optString("id");
            com.google.android.gms.internal.firebase_auth_api.StoredSession stored =
                    (com.google.android.gms.internal.firebase_auth_api.StoredSession) current.target;
            if (stored == null || !stored.phone.equals(account.phone)
                    || !stored.token.equals(account.token) || !accountId.matches("[1-9][0-9]*")) {
                refreshReminderNotification(context);
                return;
            }
            SharedPreferences prefs = getRegistrationPrefs(context, account.phone);
            String previousId = prefs.getString("account_id", "");
            // A different account id on the same phone makes the stored profile and pending
            // reminders stale, so both are dropped before new data is merged. account_id itself is
            // overwritten below.
            if (!previousId.isEmpty() && !accountId.equals(previousId)) {
                prefs.edit().remove("profile")
                        .remove("reminders_pending").commit();
            }
            context.getSharedPreferences("phone_change_draft", Context.MODE_PRIVATE).edit().clear().apply();
            SharedPreferences draftPrefs = context.getSharedPreferences("registration_draft", Context.MODE_PRIVATE);
            String phone = account.phone;
            String requestId = draftPrefs.getString("request_id", null);
            // The pending request is cleared under the RequestSession class monitor, and only when
            // the pending submission was for this phone.
            synchronized (RequestSession.class) {
                if (phone.equals(draftPrefs.getString("pending_submission_phone", null))) {
                    RequestSession.clearIfRequestMatches(draftPrefs, requestId);
                }
            }
            // Server reminders are merged only when the server supports them and sends a positive
            // revision. The local profile is reloaded so that other stored fields survive and only
            // "reminders" is replaced.
            if (profile.optBoolean("reminders_supported")
                    && profile.optLong("reminders_revision") > 0) {
                JSONObject reminders = AccountLogout.normalizeReminders(profile.optJSONObject("reminders"));
                if (reminders != null) {
                    try {
                        JSONObject updated = loadProfile(context, account.phone);
                        updated.put("reminders", reminders);
                        prefs.edit().putString("profile", updated.toString())
                                .putLong("reminders_revision", profile.optLong("reminders_revision")).commit();
                        JSONObject pending = new JSONObject(prefs.getString("reminders_pending", "{}"));
                        // A pending local edit is discarded only when it belongs to this account
                        // and equals what the server now holds. Otherwise it is kept for a later
                        // upload. Any JSON or storage exception skips the rest of the merge.
                        if (accountId.equals(pending.optString("account_id"))
                                && AccountLogout.sameReminders(reminders, pending.optJSONObject("reminders"))) {
                            prefs.edit().remove("reminders_pending").commit();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            prefs.edit().putString("account_id", accountId).commit();
            // If the delivery cache points to another phone or id, the old alarm and notification
            // are cancelled before the cache is rewritten, so the previous account's reminder does
            // not linger.
            if (!account.phone.equals(context.getSharedPreferences("reminder_delivery", Context.MODE_PRIVATE)
                    .getString("phone", "")) || !accountId.equals(context.getSharedPreferences(
                    "reminder_delivery", Context.MODE_PRIVATE).getString("id", ""))) {
                cancelReminderAlarm(context);
            }
            context.getSharedPreferences("reminder_delivery", Context.MODE_PRIVATE).edit()
                    .putString("phone", account.phone).putString("id", accountId).commit();
            // After these writes, the cache and the per-phone account_id agree, so this refresh
            // passes both identity checks.
            refreshReminderNotification(context);
        }
    }

    /**
     * Removes the cached identity only when it belongs to accountId, and removes every
     * "last_delivery_" key for that id. The trailing underscore keeps id 12 from matching keys of
     * id 123. Returns the commit result. getAll is read before the commit, so the pending removals
     * do not disturb the loop.
     */
    public static boolean clearDeliveryRecords(Context context, String accountId) {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("reminder_delivery", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (accountId.equals(prefs.getString("id", ""))) {
                cancelReminderAlarm(context);
                editor.remove("id").remove("phone");
            }
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith("last_delivery_" + accountId + "_")) {
                    editor.remove(key);
                }
            }
            return editor.commit();
        }
    }

    public static boolean clearAccountData(Context context, String sessionToken) {
        // A null or empty token returns false without touching storage.
        if (sessionToken == null || sessionToken.isEmpty()) {
            return false;
        }
        boolean cleared = new SessionStore(context).clearIfToken(sessionToken);
        if (cleared) {
            // After a successful clear, the refresh re-checks the cache against the current
            // session and cancels the reminder when they no longer match. The bridge is notified
            // only once callbacks has been set.
            refreshReminderNotification(context);
            if (callbacks != null) {
                AppBridge.onSessionCleared(context, sessionToken);
            }
        }
        return cleared;
    }

    public static boolean isCurrentAccount(Context context, String phone) {
        TaskHolder current = new SessionStore(context).readSession();
        com.google.android.gms.internal.firebase_auth_api.StoredSession stored =
                (com.google.android.gms.internal.firebase_auth_api.StoredSession) current.target;
        // False when no session is stored.
        return stored != null && stored.phone.equals(phone);
    }

    public static boolean syncAccountState(
            Context context,
            String phone,
            String sessionToken,
            String serverAccountId,
            String nextAccountId) {
        // Nothing is cleared until callbacks is set.
        if (callbacks == null) {
            return false;
        }
        synchronized (KeyUtils.SYNC_LOCK) {
            String currentAccountId = context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).getString("id", "");
            String currentKey = ApiSecrets.token;
            // With no current key the check passes. Otherwise serverAccountId must equal the
            // SHA-256 hex of that key.
            boolean keyMatches = currentKey == null || serverAccountId.equals(DeletionIntentStore.sha256Hex(currentKey));
            boolean deletionQueued = context.getSharedPreferences("account_deletion_work", Context.MODE_PRIVATE)
                    .contains("globals_" + phone);
            boolean tokenMatchesAccount = nextAccountId.isEmpty() || serverAccountId.equals(nextAccountId);
            // Global data may be deleted only when the key and the next account id both agree and
            // the phone owns the driver prefs. The alternative is that no driver id is stored and
            // a deletion is queued for this phone.
            boolean allowGlobalDelete = keyMatches && tokenMatchesAccount
                    && (phone.equals(currentAccountId) || currentAccountId.isEmpty() && deletionQueued);
            boolean cleared = SessionUtils2.clearAccountData(context, phone, sessionToken, allowGlobalDelete, serverAccountId);
            if (!cleared) {
                return false;
            }
            // A global delete also blanks the in-memory GlobalClass fields, so the running app
            // stops showing the removed account.
            if (allowGlobalDelete) {
                GlobalClass app = (GlobalClass) context.getApplicationContext();
                app.deviceId = "";
                app.driverPhone = "";
                app.companyName = "";
                app.lastError = "";
                app.lastMessage = "";
                app.vehicleNumber = "";
            }
            // Returns true when the global delete ran, or when none was needed because another
            // account owns the driver prefs or nothing is queued. For example, if the phone owns
            // the driver prefs but the key check failed, the result is false.
            return !phone.equals(currentAccountId) && (!currentAccountId.isEmpty() || !deletionQueued)
                    || allowGlobalDelete;
        }
    }

    /**
     * volatile makes an assignment from one thread visible to the checks in isReady,
     * clearAccountData and syncAccountState on other threads.
     */
    public static volatile AppBridge callbacks = null;

    /**
     * On API 33 and later the runtime notification permission is required first, then
     * notifications must be enabled for the app.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationHelper.getExpiryChannel(
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            // A missing expiry channel counts as enabled, because the refresh creates it before
            // posting. Only a channel set to IMPORTANCE_NONE blocks reminders.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /**
     * Walks at most 12 causes, so a cyclic chain cannot loop forever. A RecaptchaException
     * stops the walk, and its code wins unless null. Otherwise the deepest recognised cause
     * overwrites earlier ones. A wrapped SocketTimeoutException gives "Google проверка:
     * INIT/TIMEOUT. Опитай отново."
     */
    public static String buildErrorMessage(Exception error, String action) {
        // If no cause is recognised, the reason stays UNKNOWN_ERROR. For example, an
        // IllegalStateException without a cause gives INIT/UNKNOWN_ERROR.
        String reason = "UNKNOWN_ERROR";
        Throwable current = error;
        int depth = 0;
        while (current != null && depth++ < 12) {
            if (current instanceof RecaptchaException) {
                RecaptchaErrorCode code = ((RecaptchaException) current).getErrorCode();
                reason = code != null ? code.name() : reason;
                break;
            }
            if (current instanceof TimeoutException || current instanceof SocketTimeoutException) {
                reason = "TIMEOUT";
            } else if (current instanceof SSLException) {
                reason = "TLS_ERROR";
            } else if (current instanceof InterruptedException) {
                reason = "INTERRUPTED";
            }
            current = current.getCause();
        }
        // Only the exact action "TOKEN" selects the TOKEN stage. Any other value, including null,
        // reports INIT.
        String stage = "TOKEN".equals(action) ? "TOKEN" : "INIT";
        return "Google проверка: " + stage + "/" + reason + ". Опитай отново.";
    }

    /**
     * True once callbacks has been assigned. The session-clearing paths depend on this.
     */
    public static boolean isReady() {
        return callbacks != null;
    }
}
