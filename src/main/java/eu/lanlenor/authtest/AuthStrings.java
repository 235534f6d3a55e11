/*
 * Supplies the fixed lookup data the sign-in, signup, profile and reminder screens draw their text
 * from, plus one small string test. Languages are two parallel arrays, LANG_CODES and LANG_NAMES,
 * and STRS is a message table read as STRS[message][language], where the language index is a
 * position in LANG_CODES. Countries are three parallel arrays joined by index: ISO code, dialing
 * digits and expected phone length. Two mutable static fields hold a reCAPTCHA client task and a
 * site key for any class to share. needsGrouping scans a string by code point for whitespace or a
 * letter-digit boundary.
 */
package eu.lanlenor.authtest;

/**
 * Static reference data for the authentication screens: language and country tables and the
 * localized UI string table.
 */
public abstract class AuthStrings extends Strings {

    /**
     * Holds a Google Play services Task, not a ready client, so the value may still be pending or
     * may have failed when it is read; callers must check completion or attach a listener before
     * taking the RecaptchaTasksClient from it. As a static reference with no initializer it is
     * null until some code assigns it, and because it is public and static every screen reads and
     * replaces the same single instance.
     */
    public static com.google.android.gms.tasks.Task<com.google.android.recaptcha.RecaptchaTasksClient> recaptchaClient;
    /**
     * A site key string shared across the process in the same way as recaptchaClient; it starts as
     * null, and nothing in this class sets or clears it, so any reader must allow for null before
     * a value has been stored.
     */
    public static String cachedSiteKey;

    /**
     * True when formatGroupedCode would change value: it holds a space, or a letter run and a
     * digit run meet.
     */
    public static boolean needsGrouping(String value) {
        // Sentinel for "no previous code point yet": real code points are never negative, so the
        // first pass through the loop skips the letter-digit pair test and only the whitespace
        // test can fire. An empty string never enters the loop and falls through to false, while a
        // null value throws NullPointerException at value.length().
        int previous = -1;
        // The index advances inside the body rather than in the for header because each step can
        // move one or two chars. A plain i++ would land on the low half of a surrogate pair and
        // read it as a separate, meaningless code point.
        for (int i = 0; i < value.length(); ) {
            // codePointAt combines a high and low surrogate into one code point, so characters
            // beyond the Basic Multilingual Plane are classified correctly. An example is the
            // regional-indicator flag symbols used in the country card labels, or a supplementary
            // letter, which Character.isLetter can recognise only as a whole code point.
            int codePoint = value.codePointAt(i);
            // charCount returns 2 for a supplementary code point and 1 otherwise. The increment
            // happens before the tests below, so an early return leaves i unused and there is no
            // risk of skipping past the end.
            i += Character.charCount(codePoint);
            if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) return true;
            // A boundary counts only between directly adjacent code points, so any other character
            // resets the pairing. Tracing "CA1234": 'C' to 'A' is letter-letter, then 'A' to '1'
            // is letter-digit and returns true. Tracing "CA-1234": 'A' to '-' and '-' to '1' both
            // fail, and since there are no spaces the result is false. Unicode letters and digits
            // count too, so a Cyrillic plate such as "СА1234ВК" is true at 'А' to '1'.
            if (previous >= 0 && (Character.isLetter(previous) && Character.isDigit(codePoint)
                    || Character.isDigit(previous) && Character.isLetter(codePoint))) return true;
            // Remember the current code point only after both tests, so the next iteration
            // compares it with its successor. Punctuation and symbols are stored here as well,
            // which is why a hyphen or dot between a letter and a digit breaks the boundary.
            previous = codePoint;
        }
        // Reached only when the whole string was scanned with no separator and no letter-digit
        // adjacency. Examples are "", "1234", "ABCD", or "AB-12" where the hyphen separates the
        // runs.
        return false;
    }

    // ── Language ──────────────────────────────────────────────────────────

    public static final String[] LANG_CODES  = { "bg", "en", "ru", "tr", "ro" };
    /**
     * Display names for the language picker, kept in the same order as LANG_CODES so index i gives
     * both the code and its label, and STRS[row][i] gives the text in that language. Adding a
     * language means appending to both arrays at the same position and adding a column in that
     * position to every STRS row. A row without the column throws ArrayIndexOutOfBoundsException
     * when read at that index.
     */
    public static final String[] LANG_NAMES  =
        { "БЪЛГАРСКИ", "ENGLISH", "РУССКИЙ", "TÜRKÇE", "ROMÂNĂ" };

    // ── Country / phone configuration ─────────────────────────────────────

    // Index: 0=BG (+359), 1=TR (+90), 2=RO (+40)
    public static final String[] COUNTRY_CODES     = { "BG",  "TR",  "RO"  };
    /**
     * Dialing digits without the leading plus sign, paired by index with COUNTRY_CODES: index 0
     * gives "BG" with "359", index 1 "TR" with "90", index 2 "RO" with "40". Several STRS
     * prefixes, such as the requested-phone and SMS-request rows, end in "+", so appending these
     * digits after such a prefix renders as "+359". The codes vary in length (three digits against
     * two), so no fixed-width slice can separate code from number. The list also appears as
     * literal text in the STRS row asking for +359, +90 or +40 and in the country card label rows,
     * which must change with it.
     */
    public static final String[] COUNTRY_DIALINGS  = { "359", "90",  "40"  };
    /**
     * Required digit count for each country, matched by index with COUNTRY_CODES and
     * COUNTRY_DIALINGS. Turkey at index 1 expects 10 digits where the other two expect 9. If the
     * count excludes the dialing code, a full international number has 3+9=12 digits for BG,
     * 2+10=12 for TR and 2+9=11 for RO. All three country arrays must keep the same length and
     * order, because a country is identified only by its shared index.
     */
    public static final int[]    COUNTRY_PHONE_LEN = { 9,     10,    9     };

    // ── Localised strings ─────────────────────────────────────────────────
    // Column order follows LANG_CODES: bg, en, ru, tr, ro
    public static final String[][] STRS = {
        /* 0  BUSINESS */
        { "БИЗНЕС", "BUSINESS", "БИЗНЕС", "İŞ", "AFACERI" },
        /* 1  FORGOT_PASSWORD */
        { "ЗАБРАВЕНА ПАРОЛА", "FORGOT PASSWORD", "ЗАБЫЛИ ПАРОЛЬ", "ŞİFREMİ UNUTTUM", "AM UITAT PAROLA" },
        /* 2  PHONE_HINT */
        {
            "Използвайте свой телефонен номер. При забравена парола ще получите SMS за възстановяване на този номер.",
            "Use your own phone number. If you forget your password, a recovery SMS will be sent to this number.",
            "Используйте свой номер телефона. Если забудете пароль, SMS для восстановления придёт на этот номер.",
            "Kendi telefon numaranızı kullanın. Şifrenizi unutursanız kurtarma SMS’i bu numaraya gönderilir.",
            "Folosiți propriul număr de telefon. Dacă uitați parola, veți primi un SMS de recuperare la acest număr."
        },
        /* 3  FORGOT_STEP1_TEXT */
        {
            "ЗАБРАВЕНА ПАРОЛА\nВъведете текущия телефон на профила. Ще получите SMS код, след който ще изберете нова парола.",
            "FORGOT PASSWORD\nEnter the current phone number of your account. You will receive an SMS code and then choose a new password.",
            "ЗАБЫЛИ ПАРОЛЬ\nВведите текущий номер телефона профиля. Получите SMS-код и выберите новый пароль.",
            "ŞİFREMİ UNUTTUM\nHesabınızın mevcut telefon numarasını girin. SMS kodundan sonra yeni bir şifre belirleyeceksiniz.",
            "AM UITAT PAROLA\nIntroduceți numărul de telefon actual al contului. Veți primi un cod SMS, apoi veți alege o parolă nouă."
        },
        /* 4  FORGOT_STEP1_HINT */
        {
            "Натиснете ИЗПРАТИ КОД, за да заявите SMS за възстановяване на паролата.",
            "Press SEND CODE to request a password recovery SMS.",
            "Нажмите ОТПРАВИТЬ КОД для восстановления пароля по SMS.",
            "Şifre kurtarma SMS’i istemek için KOD GÖNDER düğmesine basın.",
            "Apăsați TRIMITE COD pentru un SMS de recuperare a parolei."
        },
        /* 5  FORGOT_STEP2_TEXT */
        {
            "Въведете новата парола два пъти и натиснете ЗАПАМЕТИ.",
            "Enter the new password twice and press SAVE.",
            "Введите новый пароль дважды и нажмите СОХРАНИТЬ.",
            "Yeni şifreyi iki kez girin ve KAYDET düğmesine basın.",
            "Introduceți parola nouă de două ori și apăsați SALVEAZĂ."
        },
        /* 6  NEW_PASS_LABEL */
        {
            "Нова парола — 4 до 64 знака",
            "New password — 4 to 64 characters",
            "Новый пароль — от 4 до 64 символов",
            "Yeni şifre — 4 ila 64 karakter",
            "Parolă nouă — între 4 și 64 de caractere"
        },
        /* 7  PASSWORD_CHANGED_LOGIN_MSG */
        {
            "Паролата е сменена. Влез с новата парола.",
            "Password changed. Sign in with your new password.",
            "Пароль изменён. Войдите с новым паролем.",
            "Şifre değiştirildi. Yeni şifrenizle giriş yapın.",
            "Parola a fost schimbată. Autentificați-vă cu parola nouă."
        },
        /* 8  ERR_SMS_LIMIT_REACHED */
        {
            "Достигнат е лимитът от 3 SMS заявки за час за този номер. Опитай по-късно.",
            "The limit of 3 SMS requests per hour for this number has been reached. Try later.",
            "Достигнут лимит: 3 SMS-запроса в час для этого номера. Попробуйте позже.",
            "Bu numara için saatte 3 SMS isteği sınırına ulaşıldı. Daha sonra deneyin.",
            "Ai atins limita de 3 cereri SMS pe oră pentru acest număr. Încearcă mai târziu."
        },
        /* 9  ERR_SMS_LIMIT_SAVE_FAILED */
        {
            "Не мога да запазя SMS ограничението. Опитай отново.",
            "Unable to save the SMS limit. Try again.",
            "Не удалось сохранить ограничение SMS. Попробуйте снова.",
            "SMS sınırı kaydedilemiyor. Tekrar deneyin.",
            "Limita SMS nu poate fi salvată. Încearcă din nou."
        },
        /* 10 PROFILE_NAMES_SAVED */
        {
            "✓ Фамилията и прякорът са запазени.",
            "✓ Surname and nickname saved.",
            "✓ Фамилия и псевдоним сохранены.",
            "✓ Soyad ve takma ad kaydedildi.",
            "✓ Numele și porecla au fost salvate."
        },
        /* 11 PASSWORD_CHANGED */
        {
            "✓ Паролата е променена.",
            "✓ Password changed.",
            "✓ Пароль изменён.",
            "✓ Şifre değiştirildi.",
            "✓ Parola a fost schimbată."
        },
        /* 12 REQUEST_CANCELLED */
        {
            "✓ Заявката е отказана.",
            "✓ Request cancelled.",
            "✓ Заявка отменена.",
            "✓ İstek iptal edildi.",
            "✓ Cererea a fost anulată."
        },
        /* 13 REQUEST_SAVED */
        {
            "✓ Заявката е записана. Виж оставащото време в профила.",
            "✓ Request saved. Check the remaining time in your profile.",
            "✓ Заявка сохранена. Оставшееся время указано в профиле.",
            "✓ İstek kaydedildi. Kalan süreyi profilinizde görebilirsiniz.",
            "✓ Cererea a fost salvată. Verifică timpul rămas în profil."
        },
        /* 14 ERR_INVALID_PASSWORD_LENGTH */
        {
            "Невалидна дължина на паролата.",
            "Invalid password length.",
            "Неверная длина пароля.",
            "Şifre uzunluğu geçersiz.",
            "Lungime nevalidă a parolei."
        },
        /* 15 SURNAME_AND_NICKNAME */
        {
            "ФАМИЛИЯ И ПРЯКОР",
            "SURNAME AND NICKNAME",
            "ФАМИЛИЯ И ПСЕВДОНИМ",
            "SOYAD VE TAKMA AD",
            "NUME ȘI PORECLĂ"
        },
        /* 16 CHANGE_PASSWORD */
        {
            "СМЯНА НА ПАРОЛА", "CHANGE PASSWORD", "СМЕНА ПАРОЛЯ", "ŞİFRE DEĞİŞTİR", "SCHIMBĂ PAROLA"
        },
        /* 17 CHANGE_PHONE */
        {
            "СМЯНА НА ТЕЛЕФОН", "CHANGE PHONE", "СМЕНА ТЕЛЕФОНА", "TELEFON DEĞİŞTİR", "SCHIMBĂ TELEFONUL"
        },
        /* 18 REGION_AND_MUNICIPALITY */
        {
            "ОБЛАСТ И ОБЩИНА", "REGION AND MUNICIPALITY", "ОБЛАСТЬ И МУНИЦИПАЛИТЕТ", "İL VE BELEDİYE", "REGIUNE ȘI MUNICIPALITATE"
        },
        /* 19 CANCEL_PHONE_CHANGE_BUTTON */
        {
            "ОТКАЖИ СМЯНАТА НА ТЕЛЕФОН",
            "CANCEL PHONE CHANGE",
            "ОТМЕНИТЬ СМЕНУ ТЕЛЕФОНА",
            "TELEFON DEĞİŞİKLİĞİNİ İPTAL ET",
            "ANULEAZĂ SCHIMBAREA TELEFONULUI"
        },
        /* 20 CANCEL_REGIAO_CHANGE_BUTTON */
        {
            "ОТКАЖИ СМЯНАТА НА ОБЛАСТ/ОБЩИНА",
            "CANCEL REGION CHANGE",
            "ОТМЕНИТЬ СМЕНУ РЕГИОНА",
            "BÖLGE DEĞİŞİKLİĞİNİ İPTAL ET",
            "ANULEAZĂ SCHIMBAREA REGIUNII"
        },
        /* 21 CURRENT_PASSWORD_LABEL */
        {
            "Текуща парола", "Current password", "Текущий пароль", "Mevcut şifre", "Parola actuală"
        },
        /* 22 NEW_PASSWORD_LABEL_CHG */
        {
            "Нова парола", "New password", "Новый пароль", "Yeni şifre", "Parola nouă"
        },
        /* 23 CONFIRM_NEW_PASSWORD_LABEL */
        {
            "Повтори новата парола",
            "Repeat new password",
            "Повторите новый пароль",
            "Yeni şifreyi tekrarlayın",
            "Repetă parola nouă"
        },
        /* 24 SAVE_BTN */
        {
            "ЗАПАМЕТИ", "SAVE", "СОХРАНИТЬ", "KAYDET", "SALVEAZĂ"
        },
        /* 25 FIRST_NAME_UNCHANGED_NAMES_SAVED_IMMEDIATELY */
        {
            "Името не се променя. Фамилията и прякорът се запазват веднага.",
            "The first name stays unchanged. Surname and nickname are saved immediately.",
            "Имя не меняется. Фамилия и псевдоним сохраняются сразу.",
            "Ad değiştirilmez. Soyad ve takma ad hemen kaydedilir.",
            "Prenumele nu se schimbă. Numele și porecla se salvează imediat."
        },
        /* 26 REGION_CHANGE_EFFECTIVE_IN_24_HOURS */
        {
            "Промяната на област и община влиза в сила след 24 часа.",
            "The region and municipality change takes effect after 24 hours.",
            "Изменение области и муниципалитета вступает в силу через 24 часа.",
            "İl ve belediye değişikliği 24 saat sonra geçerli olur.",
            "Schimbarea regiunii și municipalității intră în vigoare după 24 de ore."
        },
        /* 27 NEW_PHONE_ACTIVE_IMMEDIATELY_AFTER_SAVING */
        {
            "Новият телефон става активен веднага след запазване.",
            "The new phone becomes active immediately after saving.",
            "Новый телефон становится активным сразу после сохранения.",
            "Yeni telefon kaydedildikten hemen sonra etkinleşir.",
            "Noul număr devine activ imediat după salvare."
        },
        /* 28 PHONE_VERIFIED_SAVE_IMMEDIATE */
        {
            "✓ Новият телефон е потвърден. Натисни ЗАПАМЕТИ за незабавна смяна.",
            "✓ New phone verified. Press SAVE to change it immediately.",
            "✓ Новый телефон подтверждён. Нажмите СОХРАНИТЬ для немедленной смены.",
            "✓ Yeni telefon doğrulandı. Hemen değiştirmek için KAYDET’e basın.",
            "✓ Noul număr este confirmat. Apasă SALVEAZĂ pentru schimbarea imediată."
        },
        /* 29 ENTER_NEW_PHONE_CHANGE_IMMEDIATE */
        {
            "Въведи новия телефон. Промяната е веднага след SMS потвърждение и запазване.",
            "Enter the new phone. The change is immediate after SMS verification and saving.",
            "Введите новый телефон. Смена происходит сразу после SMS и сохранения.",
            "Yeni telefonu girin. SMS doğrulaması ve kaydetme sonrası hemen değişir.",
            "Introdu noul număr. Schimbarea este imediată după verificarea SMS și salvare."
        },
        /* 30 ENTER_DIFFERENT_PHONE */
        {
            "Въведи различен от текущия телефон.",
            "Enter a different phone number.",
            "Введите номер, отличный от текущего.",
            "Mevcut numaradan farklı bir numara girin.",
            "Introdu un număr diferit de cel actual."
        },
        /* 31 ENTER_CURRENT_PASSWORD */
        {
            "Въведи текущата парола.",
            "Enter the current password.",
            "Введите текущий пароль.",
            "Mevcut şifreyi girin.",
            "Introdu parola actuală."
        },
        /* 32 SAVING_REQUEST_TO_SERVER */
        {
            "Запазвам заявката на сървъра…",
            "Saving the request to the server…",
            "Сохраняю заявку на сервере…",
            "İstek sunucuya kaydediliyor…",
            "Se salvează cererea pe server…"
        },
        /* 33 CHANGE_CONFIRMED_BY_SERVER */
        {
            "✓ Промяната е потвърдена от сървъра.",
            "✓ Change confirmed by the server.",
            "✓ Изменение подтверждено сервером.",
            "✓ Değişiklik sunucu tarafından onaylandı.",
            "✓ Schimbarea a fost confirmată de server."
        },
        /* 34 REQUESTED_PHONE_PREFIX */
        {
            "Заявен телефон: +",
            "Requested phone: +",
            "Заявленный телефон: +",
            "İstenen telefon: +",
            "Telefon solicitat: +"
        },
        /* 35 REQUESTED_REGIAO_PREFIX */
        {
            "Заявена област/община: ",
            "Requested region/municipality: ",
            "Заявленная область/муниципалитет: ",
            "İstenen il/belediye: ",
            "Regiune/municipalitate solicitată: "
        },
        /* 36 REMAINING_PREFIX */
        {
            "Остават: ", "Remaining: ", "Осталось: ", "Kalan: ", "Rămas: "
        },
        /* 37 CURRENT_PASSWORD_INCORRECT */
        {
            "Текущата парола не е вярна.",
            "The current password is incorrect.",
            "Текущий пароль неверен.",
            "Mevcut şifre yanlış.",
            "Parola actuală este incorectă."
        },
        /* 38 SERVER_REQUIRES_UPDATE_FOR_DELAYED_CHANGES */
        {
            "Сървърът очаква обновяване за отложени промени.",
            "The server needs an update for delayed changes.",
            "Для отложенных изменений нужно обновить сервер.",
            "Ertelenmiş değişiklikler için sunucu güncellenmelidir.",
            "Serverul trebuie actualizat pentru modificări amânate."
        },
        /* 39 SELECT_REGIAO_AND_MUNICIPALITY */
        {
            "Избери област и община от списъка.",
            "Select a region and municipality from the list.",
            "Выберите область и муниципалитет из списка.",
            "Listeden il ve belediye seçin.",
            "Selectează regiunea și municipalitatea din listă."
        },
        /* 40 START */
        {
            "СТАРТ", "START", "СТАРТ", "BAŞLAT", "START"
        },
        /* 41 SAVING_REMINDERS_TO_SERVER */
        {
            "Запазвам напомнянията на сървъра…",
            "Saving reminders to the server…",
            "Сохраняю напоминания на сервере…",
            "Hatırlatmalar sunucuya kaydediliyor…",
            "Se salvează mementourile pe server…"
        },
        /* 42 REMINDERS_SAVED_ON_SERVER */
        {
            "✓ Напомнянията са запазени на сървъра.",
            "✓ Reminders saved to the server.",
            "✓ Напоминания сохранены на сервере.",
            "✓ Hatırlatmalar sunucuya kaydedildi.",
            "✓ Mementourile au fost salvate pe server."
        },
        /* 43 SERVER_SAVE_NOT_CONFIRMED */
        {
            "Записът на сървъра не е потвърден. Опитай отново.",
            "The server save is unconfirmed. Try again.",
            "Сохранение на сервере не подтверждено. Повторите попытку.",
            "Sunucu kaydı doğrulanmadı. Tekrar deneyin.",
            "Salvarea pe server nu este confirmată. Încercați din nou."
        },
        /* 44 NEWER_SAVE_EXISTS_REOPEN_REMINDERS */
        {
            "Има по-нов запис. Върни се назад и отвори напомнянията отново.",
            "There is a newer save. Go back and reopen reminders.",
            "Есть более новая запись. Вернитесь и откройте напоминания снова.",
            "Daha yeni bir kayıt var. Geri dönüp hatırlatmaları yeniden açın.",
            "Există o salvare mai nouă. Reveniți și redeschideți mementourile."
        },
        /* 45 SERVER_REQUIRES_UPDATE_TO_SAVE_REMINDERS */
        {
            "Сървърът очаква обновяване за запис на напомняния.",
            "The server needs an update to save reminders.",
            "Для сохранения напоминаний нужно обновить сервер.",
            "Hatırlatmaları kaydetmek için sunucu güncellenmelidir.",
            "Serverul trebuie actualizat pentru a salva mementouri."
        },
        /* 46 NOTIFICATIONS_ENABLED */
        {
            "Известията са разрешени.",
            "Notifications are enabled.",
            "Уведомления разрешены.",
            "Bildirimler etkin.",
            "Notificările sunt activate."
        },
        /* 47 ENABLE_NOTIFICATIONS_TO_RECEIVE_REMINDERS */
        {
            "Разреши известията, за да получаваш напомняния.",
            "Enable notifications to receive reminders.",
            "Разрешите уведомления для получения напоминаний.",
            "Hatırlatmaları almak için bildirimlere izin verin.",
            "Activați notificările pentru a primi mementouri."
        },
        /* 48 LICENCE_PLATE_EXCLUDE_INTERVALS */
        {
            "Регистрационният номер може да съдържа до 16 знака без интервалите.",
            "The licence plate may contain up to 16 characters excluding spaces.",
            "Госномер может содержать до 16 символов без пробелов.",
            "Plaka, boşluklar hariç en fazla 16 karakter olabilir.",
            "Numărul de înmatriculare poate avea cel mult 16 caractere fără spații."
        },
        /* 49 BACK */
        {
            "Назад", "Back", "Назад", "Geri", "Înapoi"
        },
        /* 50 CONTINUE */
        {
            "Продължи", "Continue", "Продолжить", "Devam", "Continuă"
        },
        /* 51 LANGUAGE */
        {
            "Език", "Language", "Язык", "Dil", "Limbă"
        },
        /* 52 LANGUAGE_SELECTION_SCREEN_TITLE */
        {
            "ЕЗИК", "LANGUAGE", "ЯЗЫК", "DİL", "LIMBĂ"
        },
        /* 53 LANGUAGE_BUTTON_PREFIX */
        {
            "ЕЗИК: ", "LANGUAGE: ", "ЯЗЫК: ", "DİL: ", "LIMBĂ: "
        },
        /* 54 CANCEL */
        {
            "ОТКАЗ", "CANCEL", "ОТМЕНА", "İPTAL", "ANULEAZĂ"
        },
        /* 55 BG_CARD_LABEL */
        {
            "🇧🇬  БЪЛГАРИЯ (+359)",
            "🇧🇬  BULGARIA (+359)",
            "🇧🇬  БОЛГАРИЯ (+359)",
            "🇧🇬  BULGARİSTAN (+359)",
            "🇧🇬  BULGARIA (+359)"
        },
        /* 56 BG_CARD_DESC */
        {
            "Държава: България, код +359",
            "Country: Bulgaria, dialling code +359",
            "Страна: Болгария, код +359",
            "Ülke: Bulgaristan, telefon kodu +359",
            "Țară: Bulgaria, prefix +359"
        },
        /* 57 PHONE_FIELD_HINT */
        {
            "Телефон *", "Phone *", "Телефон *", "Telefon *", "Telefon *"
        },
        /* 58 PHONE_CODE_FIELD_HINT */
        {
            "Код *", "Code *", "Код *", "Kod *", "Cod *"
        },
        /* 59 FIRST_NAME_FIELD_HINT */
        {
            "Име *", "First name *", "Имя *", "Ad *", "Prenume *"
        },
        /* 60 LAST_NAME_FIELD_HINT */
        {
            "Фамилия *", "Last name *", "Фамилия *", "Soyad *", "Nume de familie *"
        },
        /* 61 NICKNAME_OPTIONAL_HINT */
        {
            "Прякор", "Nickname", "Псевдоним", "Takma ad", "Poreclă"
        },
        /* 62 NEW_PASS_HINT_ORIGINAL */
        {
            "Парола — 4 до 64 цифри",
            "Password — 4 to 64 digits",
            "Пароль — от 4 до 64 цифр",
            "Şifre — 4–64 rakam",
            "Parolă — 4–64 de cifre"
        },
        /* 63 CONFIRM_NEW_PASS_HINT */
        {
            "Повтори паролата", "Repeat password", "Повторите пароль", "Şifreyi tekrarla", "Repetă parola"
        },
        /* 64 VOZILO_DROPDOWN_HEADER_ORIGINAL */
        {
            "МАРКА  ▾", "MAKE  ▾", "МАРКА  ▾", "MARKA  ▾", "MARCĂ  ▾"
        },
        /* 65 VOZILO_MARKA_LABEL */
        {
            "МАРКА", "MAKE", "МАРКА", "MARKA", "MARCĂ"
        },
        /* 66 VOZILO_REGISTRATION_NUMBER_HINT */
        {
            "Рег. номер", "Licence plate", "Госномер", "Plaka", "Număr de înmatriculare"
        },
        /* 67 VOZILO_ACTIVE_VEHICLE_DEFAULT */
        {
            "Без избор", "None selected", "Не выбрано", "Seçilmedi", "Fără selecție"
        },
        /* 68 CONSENT_CHECKBOX_TEXT */
        {
            "Съгласен/на съм да получа еднократен SMS. Google обработва номера за потвърждение и предотвратяване на злоупотреби.",
            "I agree to receive a one-time SMS. Google processes the number for verification and abuse prevention.",
            "Я соглашаюсь получить одноразовое SMS. Google обрабатывает номер для подтверждения и предотвращения злоупотреблений.",
            "Tek kullanımlık bir SMS almayı kabul ediyorum. Google, doğrulama ve kötüye kullanımı önlemek için numarayı işler.",
            "Sunt de acord să primesc un SMS unic. Google prelucrează numărul pentru verificare și prevenirea abuzurilor."
        },
        /* 69 SEND_CODE_BTN */
        {
            "ИЗПРАТИ КОД", "SEND CODE", "ОТПРАВИТЬ КОД", "KOD GÖNDER", "TRIMITE CODUL"
        },
        /* 70 VERIFY_CODE_BTN */
        {
            "ПОТВЪРДИ КОДА", "VERIFY CODE", "ПОДТВЕРДИТЬ КОД", "KODU DOĞRULA", "CONFIRMĂ CODUL"
        },
        /* 71 REGIAO_HINT */
        {
            "Област", "Region", "Область", "İl", "Regiune"
        },
        /* 72 MUNICIPALITY_HINT */
        {
            "Община", "Municipality", "Муниципалитет", "Belediye", "Municipalitate"
        },
        /* 73 REGIAO_LABEL */
        {
            "ОБЛАСТ *", "REGION *", "ОБЛАСТЬ *", "İL *", "REGIUNE *"
        },
        /* 74 MUNICIPALITY_LABEL */
        {
            "ОБЩИНА *", "MUNICIPALITY *", "МУНИЦИПАЛИТЕТ *", "BELEDİYE *", "MUNICIPALITATE *"
        },
        /* 75 VEHICLE_TYPE_TAXI */
        {
            "ТАКСИ", "TAXI", "ТАКСИ", "TAKSİ", "TAXI"
        },
        /* 76 VEHICLE_TYPE_TRUCK */
        {
            "КАМИОН", "TRUCK", "ГРУЗОВИК", "KAMYON", "CAMION"
        },
        /* 77 VEHICLE_TYPE_DELIVERY */
        {
            "ДОСТАВКИ", "DELIVERY", "ДОСТАВКА", "TESLİMAT", "LIVRĂRI"
        },
        /* 78 VEHICLE_TYPE_DRIVER */
        {
            "ШОФЬОР", "DRIVER", "ВОДИТЕЛЬ", "SÜRÜCÜ", "ȘOFER"
        },
        /* 79 VEHICLE_DRIVING_CERTIFICATE */
        {
            "Удостоверение за водач", "Driver certificate", "Удостоверение водителя", "Sürücü belgesi", "Certificat de conducător auto"
        },
        /* 80 VEHICLE_DRIVING_LICENCE */
        {
            "Шофьорска книжка", "Driving licence", "Водительское удостоверение", "Ehliyet", "Permis de conducere"
        },
        /* 81 VEHICLE_VIGNETTE */
        {
            "Винетка", "Vignette", "Виньетка", "Vinyet", "Vinietă"
        },
        /* 82 VEHICLE_TECHNICAL_INSPECTION */
        {
            "Технически преглед", "Vehicle inspection", "Техосмотр", "Araç muayenesi", "Inspecție tehnică"
        },
        /* 83 REMINDER_PERSONAL_1_OPTION */
        {
            "Лично напомняне 1", "Personal reminder 1", "Личное напоминание 1", "Kişisel hatırlatma 1", "Memento personal 1"
        },
        /* 84 REMINDER_PERSONAL_2_OPTION */
        {
            "Лично напомняне 2", "Personal reminder 2", "Личное напоминание 2", "Kişisel hatırlatma 2", "Memento personal 2"
        },
        /* 85 REMINDER_CUSTOM_NAME_HINT_PREFIX */
        {
            "Име на напомняне ", "Reminder name ", "Название напоминания ", "Hatırlatma adı ", "Nume memento "
        },
        /* 86 DATE_FORMAT_HINT */
        {
            "ДД.ММ.ГГГГ", "DD.MM.YYYY", "ДД.ММ.ГГГГ", "GG.AA.YYYY", "ZZ.LL.AAAA"
        },
        /* 87 DATE_LABEL_COMMA_PREFIX */
        {
            ", дата", ", date", ", дата", ", tarih", ", dată"
        },
        /* 88 ENTER_VALID_BULGARIAN_PHONE_NUMBER_ORIGINAL */
        {
            "Въведи български телефонен номер.",
            "Enter a Bulgarian phone number.",
            "Введите болгарский номер телефона.",
            "Bulgaristan telefon numarası girin.",
            "Introduceți un număr de telefon bulgar."
        },
        /* 89 VERIFY_PHONE_WITH_SMS_CODE */
        {
            "Потвърдете телефонния номер с SMS код.",
            "Verify your phone number with an SMS code.",
            "Подтвердите номер телефона кодом из SMS.",
            "Telefon numaranızı SMS koduyla doğrulayın.",
            "Confirmați numărul de telefon cu codul SMS."
        },
        /* 90 SELECT_REGION_AND_MUNICIPALITY */
        {
            "Изберете област и община.",
            "Select a region and municipality.",
            "Выберите область и муниципалитет.",
            "İl ve belediye seçin.",
            "Selectați regiunea și municipalitatea."
        },
        /* 91 ENTER_FIRST_NAME_AND_LAST_NAME */
        {
            "Въведете име и фамилия.",
            "Enter your first and last name.",
            "Введите имя и фамилию.",
            "Adınızı ve soyadınızı girin.",
            "Introduceți prenumele și numele de familie."
        },
        /* 92 PASSWORD_4_TO_64_DIGITS */
        {
            "Паролата трябва да съдържа от 4 до 64 цифри.",
            "The password must contain 4 to 64 digits.",
            "Пароль должен содержать от 4 до 64 цифр.",
            "Şifre 4 ile 64 rakamdan oluşmalıdır.",
            "Parola trebuie să conțină între 4 și 64 de cifre."
        },
        /* 93 PASSWORDS_DO_NOT_MATCH */
        {
            "Паролите не съвпадат.",
            "The passwords do not match.",
            "Пароли не совпадают.",
            "Şifreler eşleşmiyor.",
            "Parolele nu coincid."
        },
        /* 94 ENTER_VALID_DATE_FORMAT_DDMMYYYY */
        {
            "Въведете валидна дата ДД.ММ.ГГГГ.",
            "Enter a valid date in DD.MM.YYYY format.",
            "Введите корректную дату в формате ДД.ММ.ГГГГ.",
            "GG.AA.YYYY biçiminde geçerli bir tarih girin.",
            "Introduceți o dată validă în formatul ZZ.LL.AAAA."
        },
        /* 95 READ_LIABILITY_DISCLAIMER */
        {
            "Прочетете отказа от отговорност.",
            "Read the disclaimer.",
            "Прочитайте отказ от ответственности.",
            "Sorumluluk reddini okuyun.",
            "Citiți declinarea răspunderii."
        },
        /* 96 ENTER_YOUR_PHONE_NUMBER_MULTILINE */
        {
            "Въведете телефонния си\nномер",
            "Enter your phone\nnumber",
            "Введите свой номер\nтелефона",
            "Telefon numaranızı\ngirin",
            "Introduceți numărul\nde telefon"
        },
        /* 97 PLEASE_ENTER_THE_ACCESS_CODE_YOU_RECEIVED */
        {
            "Моля, въведете получения код\nза достъп",
            "Please enter the access code\nyou received",
            "Введите полученный код\nдоступа",
            "Aldığınız erişim kodunu\ngirin",
            "Introduceți codul de acces\nprimit"
        },
        /* 98 PLEASE_SELECT_CATEGORY_ASTERISK */
        {
            "Моля, изберете категория *",
            "Please select a category *",
            "Выберите категорию *",
            "Lütfen bir kategori seçin *",
            "Selectați o categorie *"
        },
        /* 99 PLEASE_ENTER_THE_MUNICIPALITY_YOU_HOLD_A_VALID_PERMIT_FOR_TO_TRANSPORT_TAXI_PASSENGERS */
        {
            "Моля, въведете общината,\nза която имате валидно\nразрешително за\nтаксиметров превоз на\nпътници.",
            "Please select the municipality\nfor which you hold a valid\npermit to transport\npassengers by taxi.",
            "Выберите муниципалитет,\nдля которого у вас есть\nдействующее разрешение\nна перевозку пассажиров\nна такси.",
            "Taksiyle yolcu taşımak için\ngeçerli izninizin bulunduğu\nbelediyeyi seçin.",
            "Selectați municipalitatea\npentru care aveți autorizație\nvalabilă de transport\nde persoane cu taxiul."
        },
        /* 100 PLEASE_SELECT_A_REGION_AND_MUNICIPALITY_2 */
        {
            "Моля, изберете област и община.",
            "Please select a region and municipality.",
            "Выберите область и муниципалитет.",
            "Lütfen il ve belediye seçin.",
            "Selectați regiunea și municipalitatea."
        },
        /* 101 PLEASE_ENTER */
        {
            "МОЛЯ ВЪВЕДЕТЕ", "PLEASE ENTER", "ПОЖАЛУЙСТА, ВВЕДИТЕ", "LÜTFEN GİRİN", "INTRODUCEȚI"
        },
        /* 102 YOUR_NICKNAME_WILL_BE_VISIBLE_ONLY_TO_YOUR_FRIENDS */
        {
            "Прякорът Ви ще бъде видим само от вашите приятели",
            "Your nickname will only be visible to your friends",
            "Ваш псевдоним будет виден только вашим друзьям",
            "Takma adınızı yalnızca arkadaşlarınız görebilir",
            "Porecla este vizibilă doar prietenilor dvs."
        },
        /* 103 VEHICLE_DISCLAIMER_OPTIONAL_MAKE_AND_PLATE_SAVED_TO_SERVER */
        {
            "НЕ Е ЗАДЪЛЖИТЕЛНО\n\nМарката и регистрационният номер се запазват към профила на сървъра. Не се показват в обикновените списъци.",
            "OPTIONAL\n\nThe vehicle make and licence plate are saved to your profile on the server. They are not shown in standard lists.",
            "НЕОБЯЗАТЕЛЬНО\n\nМарка и госномер сохраняются в вашем профиле на сервере. Они не отображаются в обычных списках.",
            "İSTEĞE BAĞLI\n\nAraç markası ve plakası sunucudaki profilinize kaydedilir. Genel listelerde gösterilmez.",
            "OPȚIONAL\n\nMarca și numărul de înmatriculare se salvează în profilul dvs. de pe server. Nu apar în listele obișnuite."
        },
        /* 104 REMINDERS_TITLE */
        {
            "НАПОМНЯНЕ",
            "REMINDERS",
            "НАПОМИНАНИЯ",
            "HATIRLATMALAR",
            "MEMENTOURI"
        },
        /* 105 REMINDERS_DATES_SAVED_ON_SERVER */
        {
            "Датите и имената се запазват към профила на сървъра. Попълването не е задължително. При нов вход се възстановяват автоматично.",
            "Dates and titles are saved to your server profile. They are optional and restored automatically when you sign in.",
            "Даты и названия сохраняются в профиле на сервере. Заполнение необязательно. При новом входе они восстанавливаются автоматически.",
            "Tarih ve adlar sunucudaki profilinize kaydedilir. Doldurmak isteğe bağlıdır. Giriş yaptığınızda otomatik geri yüklenir.",
            "Datele și numele se salvează în profilul de pe server. Completarea este opțională. Se restaurează automat la autentificare."
        },
        /* 106 DISCLAIMER_TITLE */
        {
            "ОТКАЗ ОТ ОТГОВОРНОСТ",
            "DISCLAIMER",
            "ОТКАЗ ОТ ОТВЕТСТВЕННОСТИ",
            "SORUMLULUK REDDİ",
            "DECLINAREA RĂSPUNDERII"
        },
        /* 107 DISCLAIMER_PREFIX */
        {
            "ПРОЧЕТЕТЕ · ",
            "PLEASE READ · ",
            "ПРОЧИТАЙТЕ · ",
            "LÜTFEN OKUYUN · ",
            "CITIȚI · "
        },
        /* 108 DISCLAIMER_ACK_BUTTON */
        {
            "РАЗБРАХ", "UNDERSTOOD", "ПОНЯТНО", "ANLADIM", "AM ÎNȚELES"
        },
        /* 109 DISCLAIMER_TEXT */
        {
            "Информацията за пътната обстановка и сигналите може да е неточна, непълна или неактуална.\n\nТя не заменя пътните знаци, сигнализацията, официалните указания и преценката на водача.\n\nСпазвайте правилата за движение, следете реалната обстановка и използвайте приложението само когато е безопасно.\n\nИзползвате приложението на собствена отговорност. Приложението не носи отговорност за действия и решения, основани на предоставената информация.",
            "Road condition information and reports may be inaccurate, incomplete or out of date.\n\nThey do not replace road signs, traffic signals, official instructions or the driver’s judgment.\n\nFollow traffic rules, pay attention to actual conditions and use the app only when it is safe.\n\nYou use the app at your own risk. The app accepts no responsibility for actions or decisions based on the information provided.",
            "Информация о дорожной обстановке и сообщениях может быть неточной, неполной или устаревшей.\n\nОна не заменяет дорожные знаки, сигналы, официальные указания и оценку ситуации водителем.\n\nСоблюдайте правила дорожного движения, следите за реальной обстановкой и пользуйтесь приложением только тогда, когда это безопасно.\n\nВы пользуетесь приложением на свой риск. Приложение не несёт ответственности за действия и решения, основанные на предоставленной информации.",
            "Yol durumu bilgileri ve bildirimler hatalı, eksik veya güncelliğini yitirmiş olabilir.\n\nBunlar trafik levhalarının, işaretlerinin, resmî talimatların ve sürücünün değerlendirmesinin yerini almaz.\n\nTrafik kurallarına uyun, gerçek yol koşullarını izleyin ve uygulamayı yalnızca güvenli olduğunda kullanın.\n\nUygulamayı kendi sorumluluğunuzda kullanırsınız. Uygulama, sunulan bilgilere dayanılarak alınan karar ve yapılan işlemlerden sorumlu değildir.",
            "Informațiile despre trafic și semnalările pot fi inexacte, incomplete sau neactualizate.\n\nAcestea nu înlocuiesc indicatoarele, semnalizarea rutieră, instrucțiunile oficiale și aprecierea șoferului.\n\nRespectați regulile de circulație, urmăriți condițiile reale și folosiți aplicația numai când este sigur.\n\nUtilizați aplicația pe propria răspundere. Aplicația nu răspunde pentru acțiuni și decizii bazate pe informațiile furnizate."
        },
        // ── Country cards: Turkey, Romania ────────────────────────────────────
        /* 110 TR_CARD_LABEL */
        {
            "🇹🇷  ТУРЦИЯ (+90)",
            "🇹🇷  TÜRKİYE (+90)",
            "🇹🇷  ТУРЦИЯ (+90)",
            "🇹🇷  TÜRKİYE (+90)",
            "🇹🇷  TURCIA (+90)"
        },
        /* 111 RO_CARD_LABEL */
        {
            "🇷🇴  РУМЪНИЯ (+40)",
            "🇷🇴  ROMANIA (+40)",
            "🇷🇴  РУМЫНИЯ (+40)",
            "🇷🇴  ROMANYA (+40)",
            "🇷🇴  ROMÂNIA (+40)"
        },
        /* 112 DIALLING_CODE_TITLE */
        {
            "ТЕЛЕФОНЕН КОД", "DIALLING CODE", "ТЕЛЕФОННЫЙ КОД", "TELEFON KODU", "PREFIX TELEFONIC"
        },
        /* 113 ENTER_VALID_PHONE_FOR_SELECTED_CODE */
        {
            "Въведете валиден телефон за избрания код.",
            "Enter a valid phone number for the selected code.",
            "Введите корректный номер для выбранного кода.",
            "Seçilen koda uygun geçerli bir telefon numarası girin.",
            "Introduceți un număr valid pentru prefixul selectat."
        },
        /* 114 PHONE_COUNTRY_MISMATCH */
        {
            "Номерът не съответства на избрания телефонен код.",
            "The number does not match the selected dialling code.",
            "Номер не соответствует выбранному телефонному коду.",
            "Numara, seçilen telefon koduyla eşleşmiyor.",
            "Numărul nu corespunde prefixului selectat."
        },
        /* 115 PLEASE_ENTER_PHONE_WITH_CODE_MULTI */
        {
            "Въведете телефон с код +359, +90 или +40.",
            "Enter a phone number with +359, +90 or +40.",
            "Введите номер с кодом +359, +90 или +40.",
            "+359, +90 veya +40 koduyla telefon numarası girin.",
            "Introduceți numărul cu prefixul +359, +90 sau +40."
        },
        /* 116 DAILY_PHONE_NOTIFICATION_NOTE */
        {
            "Едно известие дневно от 30 дни преди срока. За известията е нужно разрешение от телефона.",
            "One notification per day, starting 30 days before expiry. Notification permission is required.",
            "Одно уведомление в день за 30 дней до срока. Нужно разрешение на уведомления.",
            "Son tarihten 30 gün önce başlayarak günde bir bildirim. Bildirim izni gereklidir.",
            "O notificare pe zi, începând cu 30 de zile înainte de termen. Este necesară permisiunea pentru notificări."
        },
        /* 117 NOTIFICATION_PERMISSION_BUTTON */
        {
            "РАЗРЕШИ ИЗВЕСТИЯТА",
            "ENABLE NOTIFICATIONS",
            "РАЗРЕШИТЬ УВЕДОМЛЕНИЯ",
            "BİLDİRİMLERE İZİN VER",
            "PERMITE NOTIFICĂRILE"
        },
        /* 118 PHONE_LABEL */
        {
            "Телефон", "Phone", "Телефон", "Telefon", "Telefon"
        },
        /* 119 PHONE_LAYOUT_LABEL */
        {
            "Телефон (+код)",
            "Phone (+code)",
            "Телефон (+код)",
            "Telefon (+kod)",
            "Telefon (+cod)"
        },
        /* 120 PASSWORD_LABEL */
        {
            "Парола", "Password", "Пароль", "Şifre", "Parolă"
        },
        /* 121 SIGN_IN_BTN */
        {
            "ВХОД", "SIGN IN", "ВОЙТИ", "GİRİŞ", "AUTENTIFICARE"
        },
        /* 122 REGISTER_BTN */
        {
            "РЕГИСТРАЦИЯ", "REGISTER", "РЕГИСТРАЦИЯ", "KAYIT OL", "ÎNREGISTRARE"
        },
        /* 123 CONTACT_US_BUTTON */
        {
            "ВРЪЗКА С НАС",
            "CONTACT US",
            "СВЯЗАТЬСЯ С НАМИ",
            "BİZE ULAŞIN",
            "CONTACTAȚI-NE"
        },
        /* 124 LOGOUT_BTN */
        {
            "ИЗХОД", "SIGN OUT", "ВЫЙТИ", "ÇIKIŞ", "IEȘIRE"
        },
        /* 125 BACK_BTN_MENU */
        {
            "НАЗАД", "BACK", "НАЗАД", "GERİ", "ÎNAPOI"
        },
        /* 126 LOGIN_SHOW_PASSWORD */
        {
            "Покажи паролата", "Show password", "Показать пароль", "Şifreyi göster", "Arată parola"
        },
        /* 127 LOGIN_HIDE_PASSWORD */
        {
            "Скрий паролата", "Hide password", "Скрыть пароль", "Şifreyi gizle", "Ascunde parola"
        },
        /* 128 MAIN_MENU_SCREEN_TITLE */
        {
            "ОСНОВНО МЕНЮ", "MAIN MENU", "ГЛАВНОЕ МЕНЮ", "ANA MENÜ", "MENIU PRINCIPAL"
        },
        /* 129 MENU_PROFILE_BTN */
        {
            "МОЯТ ПРОФИЛ", "MY PROFILE", "МОЙ ПРОФИЛЬ", "PROFİLİM", "PROFILUL MEU"
        },
        /* 130 MENU_VEHICLE_BTN */
        {
            "АВТОМОБИЛ", "VEHICLE", "АВТОМОБИЛЬ", "ARAÇ", "AUTOVEHICUL"
        },
        /* 131 MENU_REMINDERS_BTN */
        {
            "НАПОМНЯНИЯ",
            "REMINDERS",
            "НАПОМИНАНИЯ",
            "HATIRLATMALAR",
            "MEMENTOURI"
        },
        /* 132 MENU_CHECKS_BTN */
        {
            "ПРОВЕРКИ", "CHECKS", "ПРОВЕРКИ", "KONTROLLER", "VERIFICĂRI"
        },
        /* 133 MENU_VERIFY_SESSION_BTN */
        {
            "ПРОВЕРИ СЕСИЯТА",
            "VERIFY SESSION",
            "ПРОВЕРИТЬ СЕССИЮ",
            "OTURUMU DOĞRULA",
            "VERIFICĂ SESIUNEA"
        },
        /* 134 MENU_CHECK_CONNECTION_BTN */
        {
            "ПРОВЕРИ ВРЪЗКАТА",
            "CHECK CONNECTION",
            "ПРОВЕРИТЬ СВЯЗЬ",
            "BAĞLANTIYI KONTROL ET",
            "VERIFICĂ CONEXIUNEA"
        },
        /* 135 MENU_PROFILE_NO_STR */
        {
            "Профил № ", "Profile No. ", "Профиль № ", "Profil No. ", "Profil nr. "
        },
        /* 136 MENU_NAME_STR */
        {
            "Име: ", "Name: ", "Имя: ", "Ad: ", "Nume: "
        },
        /* 137 MENU_PHONE_STR */
        {
            "Телефон: +", "Phone: +", "Телефон: +", "Telefon: +", "Telefon: +"
        },
        /* 138 MENU_NICKNAME_STR */
        {
            "Прякор: ", "Nickname: ", "Псевдоним: ", "Takma ad: ", "Poreclă: "
        },
        /* 139 MENU_ROLE_STR */
        {
            "Роля: ", "Role: ", "Роль: ", "Rol: ", "Rol: "
        },
        /* 140 MENU_ACCESS_STR */
        {
            "Права: ", "Access: ", "Права: ", "Yetki: ", "Drepturi: "
        },
        /* 141 MENU_REGIAO_STR */
        {
            "Област: ", "Region: ", "Область: ", "İl: ", "Regiune: "
        },
        /* 142 MENU_MUNICIPALITY_STR */
        {
            "Община: ", "Municipality: ", "Муниципалитет: ", "Belediye: ", "Municipalitate: "
        },
        /* 143 MENU_VOZILO_STR */
        {
            "Автомобил: ", "Vehicle: ", "Автомобиль: ", "Araç: ", "Autovehicul: "
        },
        /* 144 MENU_REGISTRATION_STR */
        {
            "Рег. номер: ", "Plate: ", "Госномер: ", "Plaka: ", "Număr: "
        },
        /* 145 DATES_SAVED_ON_PHONE */
        {
            "Датите са запазени на този телефон.",
            "The dates are saved on this phone.",
            "Даты сохранены на этом телефоне.",
            "Tarihler bu telefona kaydedildi.",
            "Datele au fost salvate pe acest telefon."
        },
        /* 146 DATES_SAVED_ENABLE_NOTIFICATIONS */
        {
            "Датите са запазени. Разреши известията, за да получаваш напомняния.",
            "Dates saved. Enable notifications to receive reminders.",
            "Даты сохранены. Разрешите уведомления для напоминаний.",
            "Tarihler kaydedildi. Hatırlatmalar için bildirimlere izin verin.",
            "Date salvate. Permiteți notificările pentru a primi mementouri."
        },
        /* 147 NOTIFICATIONS_DISABLED_IN_PHONE_SETTINGS */
        {
            "Известията са изключени в настройките на телефона.",
            "Notifications are disabled in phone settings.",
            "Уведомления отключены в настройках телефона.",
            "Bildirimler telefon ayarlarında kapalı.",
            "Notificările sunt dezactivate în setările telefonului."
        },
        /* 148 REMINDERS_SAVE_FAILED_TRY_AGAIN */
        {
            "Напомнянията не можаха да се запазят. Опитай отново.",
            "Reminders could not be saved. Try again.",
            "Не удалось сохранить напоминания. Попробуйте снова.",
            "Hatırlatmalar kaydedilemedi. Tekrar deneyin.",
            "Mementourile nu au putut fi salvate. Încercați din nou."
        },
        /* 149 EXPIRY_REMINDERS */
        {
            "Срокове за проверка",
            "Expiry reminders",
            "Напоминания о сроках",
            "Son tarih hatırlatmaları",
            "Mementouri pentru termene"
        },
        /* 150 OPEN_DABG_FOR_DETAILS */
        {
            "Отвори DABG за подробности.",
            "Open DABG for details.",
            "Откройте DABG для подробностей.",
            "Ayrıntılar için DABG uygulamasını açın.",
            "Deschideți DABG pentru detalii."
        },
        /* 151 NOTIFICATION_SETTINGS_TITLE */
        {
            "НАСТРОЙКИ ЗА ИЗВЕСТИЯ",
            "NOTIFICATION SETTINGS",
            "НАСТРОЙКИ УВЕДОМЛЕНИЙ",
            "BİLDİRİM AYARLARI",
            "SETĂRI NOTIFICĂRI"
        },
        /* 152 LOGIN_OK_SESSION_VERIFIED */
        {
            "✓ Влязъл си. Сесията е потвърдена.",
            "✓ Signed in. Session verified.",
            "✓ Вход выполнен. Сессия подтверждена.",
            "✓ Giriş yapıldı. Oturum doğrulandı.",
            "✓ Autentificat. Sesiune confirmată."
        },
        /* 153 ENTER_PHONE_AND_PASSWORD_TO_LOGIN */
        {
            "Въведи телефон и парола за вход.",
            "Enter your phone and password.",
            "Введите телефон и пароль.",
            "Telefon ve şifrenizi girin.",
            "Introduceți telefonul și parola."
        },
        /* 154 VERIFYING_SAVED_LOGIN */
        {
            "Проверявам запомнения вход…",
            "Checking saved sign-in…",
            "Проверка сохранённого входа…",
            "Kayıtlı giriş kontrol ediliyor…",
            "Se verifică autentificarea salvată…"
        },
        /* 155 SAVED_LOGIN_AWAITING_SERVER */
        {
            "Запомнен вход — изчаква проверка от сървъра.",
            "Saved sign-in — awaiting server verification.",
            "Сохранённый вход — ожидается проверка сервера.",
            "Kayıtlı giriş — sunucu doğrulaması bekleniyor.",
            "Autentificare salvată — se așteaptă verificarea serverului."
        },
        /* 156 CHOOSE_GOOGLE_ACCOUNT */
        {
            "Избери Google профил…",
            "Choose a Google account…",
            "Выберите аккаунт Google…",
            "Bir Google hesabı seçin…",
            "Alege un cont Google…"
        },
        /* 157 VERIFYING_GOOGLE_ACCOUNT */
        {
            "Проверявам Google профила…",
            "Verifying your Google account…",
            "Проверяем аккаунт Google…",
            "Google hesabınız doğrulanıyor…",
            "Se verifică contul Google…"
        },
        /* 158 VERIFYING_DABG_SIGN_IN */
        {
            "Проверявам входа в DABG…",
            "Verifying your DABG sign-in…",
            "Проверяем вход в DABG…",
            "DABG oturumunuz doğrulanıyor…",
            "Se verifică autentificarea în DABG…"
        },
        /* 159 LOGIN_CANNOT_PERSIST_SESSION */
        {
            "Неуспешно запаметяване на сесията. Влез отново.",
            "Your session could not be saved. Sign in again.",
            "Не удалось сохранить сеанс. Войдите ещё раз.",
            "Oturumunuz kaydedilemedi. Tekrar giriş yapın.",
            "Sesiunea nu a putut fi salvată. Autentifică-te din nou."
        },
        /* 160 CHECKING */
        {
            "Проверявам…", "Checking…", "Проверка…", "Kontrol ediliyor…", "Se verifică…"
        },
        /* 161 LOGIN_SAVED_REQUIRES_VERIFICATION */
        {
            "Входът е запомнен. За да отвориш менюто, е нужна проверка от сървъра.",
            "Sign-in is saved. The server must verify it before the menu opens.",
            "Вход сохранён. Для меню нужна проверка сервера.",
            "Giriş kaydedildi. Menünün açılması için sunucu doğrulaması gerekiyor.",
            "Autentificarea este salvată. Serverul trebuie să o verifice pentru a deschide meniul."
        },
        /* 162 DABG_SIGN_OUT_QUESTION */
        {
            "Изход от DABG?",
            "Sign out of DABG?",
            "Выйти из DABG?",
            "DABG oturumu kapatılsın mı?",
            "Ieșiți din DABG?"
        },
        /* 163 DABG_SIGN_OUT_ASK_PASSWORD_NEXT_TIME */
        {
            "При следващо отваряне ще трябва да въведеш паролата си.",
            "You will need your password next time.",
            "При следующем входе понадобится пароль.",
            "Bir sonraki girişte şifreniz gerekecek.",
            "La următoarea deschidere va fi necesară parola."
        },
        /* 164 VEHICLE_SAVED_ON_SERVER_PROFILE */
        {
            "✓ Автомобилът е запазен към профила на сървъра.",
            "✓ Vehicle saved to your server profile.",
            "✓ Автомобиль сохранён в профиле на сервере.",
            "✓ Araç, sunucudaki profilinize kaydedildi.",
            "✓ Autovehiculul a fost salvat în profilul de pe server."
        },
        /* 165 ENTER_PASSWORD_4_TO_64_DIGITS */
        {
            "Въведи парола от 4 до 64 цифри.",
            "Enter a password of 4 to 64 digits.",
            "Введите пароль от 4 до 64 цифр.",
            "4 ile 64 rakam arasında bir şifre girin.",
            "Introduceți o parolă între 4 și 64 de cifre."
        },
        /* 166 ENTER_PHONE_NUMBER_SMS_AFTER_VERIFY */
        {
            "Въведи телефонния си номер. SMS се изпраща само след твое потвърждение.",
            "Enter your phone number. The SMS is sent only after you confirm.",
            "Введите номер телефона. SMS отправляется только после вашего подтверждения.",
            "Telefon numaranızı girin. SMS yalnızca onayınızdan sonra gönderilir.",
            "Introduceți numărul de telefon. SMS-ul se trimite numai după confirmarea dvs."
        },
        /* 167 SEND_CODE_REQUESTS_GOOGLE_SMS */
        {
            "С ИЗПРАТИ КОД заявяваш еднократен SMS от Google за потвърждение на номера.",
            "With SEND CODE you request a one-time SMS from Google to verify the number.",
            "Нажимая ОТПРАВИТЬ КОД, вы запрашиваете одноразовое SMS от Google для подтверждения номера.",
            "KOD GÖNDER ile numaranızı doğrulamak için Google'dan tek kullanımlık SMS istersiniz.",
            "Prin TRIMITE CODUL solicitați un SMS unic de la Google pentru verificarea numărului."
        },
        /* 168 VERIFICATION_EXPIRED_ASK_FOR_NEW_SMS */
        {
            "Потвърждението е изтекло. Заяви нов SMS, за да продължиш.",
            "The verification has expired. Request a new SMS to continue.",
            "Срок подтверждения истёк. Запросите новое SMS, чтобы продолжить.",
            "Doğrulamanın süresi doldu. Devam etmek için yeni SMS isteyin.",
            "Verificarea a expirat. Solicitați un SMS nou pentru a continua."
        },
        /* 169 GOOGLE_SMS_REPLY_TITLE */
        {
            "SMS — отговор от Google",
            "SMS — reply from Google",
            "SMS — ответ от Google",
            "SMS — Google yanıtı",
            "SMS — răspuns Google"
        },
        /* 170 CONFIRM_SMS_REQUEST */
        {
            "Потвърди заявката за SMS и обработването на номера от Google.",
            "Confirm the SMS request and the processing of the number by Google.",
            "Подтвердите запрос SMS и обработку номера компанией Google.",
            "SMS isteğini ve numaranın Google tarafından işlenmesini onaylayın.",
            "Confirmați solicitarea SMS și prelucrarea numărului de către Google."
        },
        /* 171 GOOGLE_RATE_LIMIT_COOLDOWN */
        {
            "Изчакай една минута преди нов SMS.",
            "Wait one minute before a new SMS.",
            "Подождите одну минуту перед новым SMS.",
            "Yeni SMS istemeden önce bir dakika bekleyin.",
            "Așteptați un minut înainte de a solicita alt SMS."
        },
        /* 172 GOOGLE_CHECKING_SMS_REQUEST */
        {
            "Google проверява заявката за SMS…",
            "Google is checking the SMS request…",
            "Google проверяет запрос SMS…",
            "Google SMS isteğini kontrol ediyor…",
            "Google verifică solicitarea SMS…"
        },
        /* 173 GOOGLE_SMS_NOT_CONFIRMED */
        {
            "SMS заявката не е потвърдена. Опитай по-късно.",
            "The SMS request was not confirmed. Try again later.",
            "Запрос SMS не подтверждён. Попробуйте позже.",
            "SMS isteği doğrulanmadı. Daha sonra tekrar deneyin.",
            "Solicitarea SMS nu a fost confirmată. Încercați mai târziu."
        },
        /* 174 SMS_OR_ATTEMPT_LIMIT_REACHED */
        {
            "Достигнат е лимитът за SMS или опити. Опитай по-късно.",
            "The SMS or attempt limit has been reached. Try again later.",
            "Достигнут лимит SMS или попыток. Попробуйте позже.",
            "SMS veya deneme sınırına ulaşıldı. Daha sonra tekrar deneyin.",
            "A fost atinsă limita de SMS-uri sau încercări. Încercați mai târziu."
        },
        /* 175 CHECK_PHONE_AND_FIREBASE_SETUP */
        {
            "Провери телефонния номер и настройката на приложението във Firebase.",
            "Check the phone number and the app's Firebase setup.",
            "Проверьте номер телефона и настройки приложения в Firebase.",
            "Telefon numarasını ve Firebase uygulama ayarlarını kontrol edin.",
            "Verificați numărul de telefon și configurarea aplicației în Firebase."
        },
        /* 176 SMS_REQUEST_FOR */
        {
            "Заявката за +",
            "The request for +",
            "Запрос для +",
            "+",
            "+"
        },
        /* 177 SMS_REQUEST_ACCEPTED_ENTER_CODE */
        {
            " е приета. Въведи получения SMS код.",
            " has been accepted. Enter the SMS code you received.",
            " принят. Введите полученный SMS-код.",
            " için istek kabul edildi. Gelen SMS kodunu girin.",
            " — solicitare acceptată. Introduceți codul SMS primit."
        },
        /* 178 ENTER_SMS_CODE_FOR */
        {
            "Въведи получения SMS код за +",
            "Enter the SMS code you received for +",
            "Введите полученный SMS-код для +",
            "Gelen SMS kodunu girin: +",
            "Introduceți codul SMS primit pentru +"
        },
        /* 179 SMS_REQUEST_COULD_NOT_START */
        {
            "SMS заявката не можа да започне.",
            "The SMS request could not start.",
            "Не удалось начать запрос SMS.",
            "SMS isteği başlatılamadı.",
            "Solicitarea SMS nu a putut fi pornită."
        },
        /* 180 WAIT_TIMEOUT_NOT_RECEIVED_REQUEST_NEW_SMS */
        {
            "Изчакването приключи. Ако кодът не е получен, можеш да заявиш нов SMS.",
            "The wait is over. If the code did not arrive, you can request a new SMS.",
            "Ожидание завершено. Если код не пришёл, можно запросить новое SMS.",
            "Bekleme süresi bitti. Kod gelmediyse yeni bir SMS isteyebilirsiniz.",
            "Așteptarea s-a încheiat. Dacă nu ați primit codul, puteți solicita alt SMS."
        },
        /* 181 ENTER_6_DIGIT_SMS_CODE */
        {
            "Въведи 6-цифрения SMS код.",
            "Enter the 6-digit SMS code.",
            "Введите 6-значный SMS-код.",
            "6 haneli SMS kodunu girin.",
            "Introduceți codul SMS din 6 cifre."
        },
        /* 182 CHECKING_SMS_CODE */
        {
            "Проверявам SMS кода…",
            "Checking the SMS code…",
            "Проверяю SMS-код…",
            "SMS kodu doğrulanıyor…",
            "Se verifică codul SMS…"
        },
        /* 183 CODE_NOT_CONFIRMED_OR_EXPIRED */
        {
            "Кодът не е потвърден или е изтекъл. Провери го и опитай отново.",
            "The code was not confirmed or has expired. Check it and try again.",
            "Код не подтверждён или истёк. Проверьте его и попробуйте снова.",
            "Kod doğrulanmadı veya süresi doldu. Kontrol edip tekrar deneyin.",
            "Codul nu a fost confirmat sau a expirat. Verificați-l și încercați din nou."
        },
        /* 184 CONFIRMED_PHONE_DOES_NOT_MATCH_REQUEST */
        {
            "Потвърденият номер не съвпада със заявения.",
            "The confirmed number does not match the requested one.",
            "Подтверждённый номер не совпадает с запрошенным.",
            "Doğrulanan numara, istenen numarayla eşleşmiyor.",
            "Numărul confirmat nu coincide cu cel solicitat."
        },
        /* 185 NO_VALID_GOOGLE_CONFIRMATION */
        {
            "Липсва валидно потвърждение от Google.",
            "No valid confirmation from Google.",
            "Нет действительного подтверждения от Google.",
            "Google'dan geçerli doğrulama alınamadı.",
            "Lipsește o confirmare validă de la Google."
        },
        /* 186 DABG_NO_VALID_SMS_CHECK_EXPIRY */
        {
            "DABG не потвърди валиден срок на SMS проверката.",
            "DABG did not confirm a valid expiry for the SMS check.",
            "DABG не подтвердил действительный срок SMS-проверки.",
            "DABG, SMS doğrulama süresini onaylamadı.",
            "DABG nu a confirmat un termen valid pentru verificarea SMS."
        },
        /* 187 PHONE_VERIFIED_CONTINUE_WITH_PROFILE */
        {
            "✓ Телефонът е потвърден. Продължи с профила.",
            "✓ Phone verified. Continue with the profile.",
            "✓ Телефон подтверждён. Продолжите с профилем.",
            "✓ Telefon doğrulandı. Profilinizle devam edin.",
            "✓ Telefon confirmat. Continuați cu profilul."
        },
        /* 188 VERIFY_EXPIRED_REQUEST_NEW_SMS */
        {
            "Потвърждението е изтекло. Заяви нов SMS код.",
            "The verification has expired. Request a new SMS code.",
            "Срок подтверждения истёк. Запросите новый SMS-код.",
            "Doğrulamanın süresi doldu. Yeni SMS kodu isteyin.",
            "Verificarea a expirat. Solicitați un cod SMS nou."
        },
        /* 189 NO_DABG_CONFIRMATION_PRESS_CONFIRM_AGAIN */
        {
            "Няма потвърждение от DABG. Натисни ПОТВЪРДИ КОДА за повторна проверка, без нов SMS.",
            "No confirmation from DABG. Press VERIFY CODE to check again, without a new SMS.",
            "Нет подтверждения от DABG. Нажмите ПОДТВЕРДИТЬ КОД для повторной проверки, без нового SMS.",
            "DABG doğrulaması alınamadı. Yeni SMS istemeden tekrar denemek için KODU DOĞRULA'ya basın.",
            "DABG nu a confirmat. Apăsați CONFIRMĂ CODUL pentru o nouă verificare, fără alt SMS."
        },
        /* 190 SMS_REQUEST_NOT_CONFIRMED */
        {
            "Заявката не е потвърдена.",
            "The request was not confirmed.",
            "Запрос не подтверждён.",
            "İstek doğrulanmadı.",
            "Solicitarea nu a fost confirmată."
        },
        /* 191 PROFILE_NOT_READY_CHECK_ENTERED_DATA */
        {
            "Профилът не е готов за запис. Провери въведените данни.",
            "The profile is not ready to be saved. Check the data you entered.",
            "Профиль не готов к сохранению. Проверьте введённые данные.",
            "Profil kaydedilmeye hazır değil. Girilen bilgileri kontrol edin.",
            "Profilul nu este gata de salvat. Verificați datele introduse."
        },
        /* 192 DRAFT_CANNOT_BE_SAVED_SIGNUP_NOT_SENT */
        {
            "Черновата не можа да се запази. Регистрацията не е изпратена.",
            "The draft could not be saved. The signup was not sent.",
            "Не удалось сохранить черновик. Регистрация не отправлена.",
            "Taslak kaydedilemedi. Kayıt isteği gönderilmedi.",
            "Ciorna nu a putut fi salvată. Înregistrarea nu a fost trimisă."
        },
        /* 193 CREATING_PROFILE_ON_SERVER */
        {
            "Създавам профила на новия сървър…",
            "Creating the profile on the new server…",
            "Создаю профиль на новом сервере…",
            "Profil yeni sunucuda oluşturuluyor…",
            "Se creează profilul pe noul server…"
        },
        /* 194 RESPONSE_CUT_OFF_PROFILE_MAY_EXIST_LOGIN */
        {
            "Отговорът е прекъснат. Профилът може вече да е създаден. Натисни РАЗБРАХ отново за проверка със същото потвърждение или се върни към ВХОД.",
            "The response was cut off. The profile may already have been created. Press UNDERSTOOD again to check with the same confirmation, or go back to SIGN IN.",
            "Ответ прерван. Профиль, возможно, уже создан. Нажмите ПОНЯТНО ещё раз для проверки с тем же подтверждением или вернитесь к ВОЙТИ.",
            "Yanıt kesildi. Profil oluşturulmuş olabilir. Aynı doğrulamayla kontrol etmek için ANLADIM'a yeniden basın veya GİRİŞ'e dönün.",
            "Răspunsul a fost întrerupt. Profilul poate fi deja creat. Apăsați din nou AM ÎNȚELES pentru verificare cu aceeași confirmare sau reveniți la AUTENTIFICARE."
        },
        /* 195 PREVIOUS_SIGNUP_NOT_CONFIRMED */
        {
            "Предишната регистрация остава непотвърдена. Провери входа с избраната парола.",
            "The previous signup remains unconfirmed. Check SIGN IN with the chosen password.",
            "Предыдущая регистрация остаётся неподтверждённой. Проверьте вход с выбранным паролем.",
            "Önceki kayıt doğrulanmadı. Seçtiğiniz şifreyle giriş yapmayı kontrol edin.",
            "Înregistrarea anterioară nu este confirmată. Verificați autentificarea cu parola aleasă."
        },
        /* 196 RESULT_CANNOT_BE_CONFIRMED_LOCALLY_CHECK_LOGIN */
        {
            "Резултатът не може да се отбележи локално. Провери ВХОД с избраната парола.",
            "The result cannot be recorded locally. Check SIGN IN with the chosen password.",
            "Результат не удаётся отметить локально. Проверьте ВОЙТИ с выбранным паролем.",
            "Sonuç yerel olarak kaydedilemedi. Seçtiğiniz şifreyle GİRİŞ'i kontrol edin.",
            "Rezultatul nu poate fi înregistrat local. Verificați AUTENTIFICAREA cu parola aleasă."
        },
        /* 197 PHONE_EXISTS_LOGIN_WITH_PASSWORD */
        {
            "Телефонът вече има профил. Влез с паролата си.",
            "This phone already has a profile. Sign in with your password.",
            "У этого телефона уже есть профиль. Войдите со своим паролем.",
            "Bu numaraya ait bir profil var. Şifrenizle giriş yapın.",
            "Numărul are deja un profil. Autentificați-vă cu parola dvs."
        },
        /* 198 SIGNUP_CHECK_TITLE */
        {
            "ПРОВЕРКА НА РЕГИСТРАЦИЯТА",
            "SIGNUP CHECK",
            "ПРОВЕРКА РЕГИСТРАЦИИ",
            "KAYIT KONTROLÜ",
            "VERIFICAREA ÎNREGISTRĂRII"
        },
        /* 199 SIGNUP_CHECK_PROMPT_PREFIX */
        {
            "За +",
            "For +",
            "Для +",
            "+",
            "+"
        },
        /* 200 SIGNUP_CHECK_PROMPT_SUFFIX */
        {
            " може вече да има създаден профил. Провери ВХОД с избраната парола.\n\nНов опит отначало ще изисква ново SMS потвърждение. Не се изпраща SMS автоматично.",
            " may already have a profile. Check SIGN IN with the chosen password.\n\nA new attempt from the start will need a new SMS verification. No SMS is sent automatically.",
            ", возможно, уже создан профиль. Проверьте ВОЙТИ с выбранным паролем.\n\nНовая попытка с начала потребует нового SMS-подтверждения. SMS не отправляется автоматически.",
            " için bir profil oluşturulmuş olabilir. Seçtiğiniz şifreyle GİRİŞ'i kontrol edin.\n\nBaştan denemek yeni SMS doğrulaması gerektirir. Otomatik SMS gönderilmez.",
            " poate avea deja un profil. Verificați AUTENTIFICAREA cu parola aleasă.\n\nO încercare de la început va necesita un nou SMS de verificare. SMS-ul nu se trimite automat."
        },
        /* 201 GO_TO_SIGN_IN_BTN */
        {
            "КЪМ ВХОД",
            "GO TO SIGN IN",
            "К ВХОДУ",
            "GİRİŞ'E GİT",
            "SPRE AUTENTIFICARE"
        },
        /* 202 STAY_BTN */
        {
            "ОСТАНИ",
            "STAY",
            "ОСТАТЬСЯ",
            "BURADA KAL",
            "RĂMÂI"
        },
        /* 203 NEW_ATTEMPT_BTN */
        {
            "НОВ ОПИТ",
            "NEW ATTEMPT",
            "НОВАЯ ПОПЫТКА",
            "YENİ DENEME",
            "ÎNCEARCĂ DIN NOU"
        },
        /* 204 PREPARE_NEW_ATTEMPT_FAILED_TRY_AGAIN */
        {
            "Не може да се подготви нов опит. Опитай отново.",
            "A new attempt cannot be prepared. Try again.",
            "Не удаётся подготовить новую попытку. Попробуйте снова.",
            "Yeni deneme hazırlanamadı. Tekrar deneyin.",
            "Nu se poate pregăti o nouă încercare. Încercați din nou."
        },
        /* 205 SIGNUP_FINAL_PHASE_TITLE */
        {
            "РЕГИСТРАЦИЯТА Е ГОТОВА",
            "REGISTRATION COMPLETE",
            "РЕГИСТРАЦИЯ ЗАВЕРШЕНА",
            "KAYIT TAMAMLANDI",
            "ÎNREGISTRARE FINALIZATĂ"
        },
        /* 206 SIGNUP_FINAL_PHASE_SKIP_BTN */
        {
            "ПРОПУСНИ",
            "SKIP",
            "ПРОПУСТИТЬ",
            "ATLA",
            "OMITE"
        },
        /* 207 SIGNUP_FINAL_PHASE_RETRY_BTN */
        {
            "ОПИТАЙ ОТНОВО",
            "TRY AGAIN",
            "ПОВТОРИТЬ",
            "TEKRAR DENE",
            "ÎNCEARCĂ DIN NOU"
        },
        /* 208 SIGNUP_FINAL_PHASE_SUCCESS */
        {
            "Регистрацията е готова. Потвърждавам входа…",
            "Registration complete. Confirming sign-in…",
            "Регистрация завершена. Подтверждаю вход…",
            "Kayıt tamamlandı. Giriş doğrulanıyor…",
            "Înregistrare finalizată. Se confirmă autentificarea…"
        },
        /* 209 SIGNUP_FINAL_PHASE_CHOOSE_GOOGLE */
        {
            "Регистрацията е готова. Избери Google акаунт или откажи избора, за да пропуснеш.",
            "Registration complete. Choose a Google account, or cancel to skip.",
            "Регистрация завершена. Выберите аккаунт Google или отмените выбор.",
            "Kayıt tamamlandı. Bir Google hesabı seçin veya atlamak için iptal edin.",
            "Înregistrare finalizată. Alege un cont Google sau anulează pentru a omite."
        },
        /* 210 GOOGLE_SIGN_IN_AFTER_SIGNUP_STATUS_LINKING */
        {
            "Свързвам Google към новия профил…",
            "Linking Google to your new account…",
            "Связываю Google с новым профилем…",
            "Google yeni hesabınıza bağlanıyor…",
            "Se conectează Google la noul profil…"
        },
        /* 211 GOOGLE_SIGN_IN_AFTER_SIGNUP_STATUS_OK */
        {
            "Google профилът е свързан.",
            "Google account linked.",
            "Аккаунт Google связан.",
            "Google hesabı bağlandı.",
            "Contul Google a fost conectat."
        },
        /* 212 GOOGLE_SIGN_IN_AFTER_SIGNUP_STATUS_NOT_CONFIRMED */
        {
            "Google свързването не е потвърдено. Можеш да продължиш без него.",
            "Google linking is not confirmed. You can continue without it.",
            "Связь с Google не подтверждена. Можно продолжить без неё.",
            "Google bağlantısı doğrulanmadı. Bağlamadan devam edebilirsiniz.",
            "Conectarea Google nu este confirmată. Poți continua fără ea."
        },
        /* 213 GOOGLE_SIGN_IN_BUTTON */
        {
            "ВХОД С GOOGLE",
            "SIGN IN WITH GOOGLE",
            "ВОЙТИ С GOOGLE",
            "GOOGLE İLE GİRİŞ",
            "AUTENTIFICARE CU GOOGLE"
        },
        /* 214 GOOGLE_LINK_BUTTON */
        {
            "СВЪРЖИ С GOOGLE",
            "LINK GOOGLE ACCOUNT",
            "СВЯЗАТЬ С GOOGLE",
            "GOOGLE HESABINI BAĞLA",
            "CONECTEAZĂ CONTUL GOOGLE"
        },
        /* 215 GOOGLE_LINK_DABG_PASSWORD_HINT */
        {
            "Текуща DABG парола",
            "Current DABG password",
            "Текущий пароль DABG",
            "Geçerli DABG şifresi",
            "Parola DABG actuală"
        },
        /* 216 GOOGLE_LINK_HELP */
        {
            "Свържи Google към този DABG профил. След това ще влизаш и без DABG парола.",
            "Link Google to this DABG profile to sign in without your DABG password.",
            "Свяжите Google с этим профилем DABG, чтобы входить без пароля DABG.",
            "DABG şifresi olmadan giriş yapmak için Google hesabınızı bu DABG profiline bağlayın.",
            "Conectează Google la acest profil DABG pentru a te autentifica fără parola DABG."
        },
        /* 217 CONTINUE_BTN */
        {
            "ПРОДЪЛЖИ", "CONTINUE", "ПРОДОЛЖИТЬ", "DEVAM ET", "CONTINUĂ"
        },
        /* 218 GOOGLE_LINK_SUCCESS */
        {
            "Google профилът е свързан. Вече можеш да влизаш с Google.",
            "Google account linked. You can now sign in with Google.",
            "Аккаунт Google связан. Теперь вы можете входить через Google.",
            "Google hesabı bağlandı. Artık Google ile giriş yapabilirsiniz.",
            "Contul Google este conectat. Acum te poți autentifica prin Google."
        },
        /* 219 GOOGLE_LINK_CANCELLED */
        {
            "Изборът на Google профил е отменен.",
            "Google account selection was cancelled.",
            "Выбор аккаунта Google отменён.",
            "Google hesabı seçimi iptal edildi.",
            "Selectarea contului Google a fost anulată."
        },
        /* 220 GOOGLE_LINK_AUTH_UNCONFIRMED */
        {
            "Google входът не е потвърден. Провери Google Play услугите и настройката на приложението.",
            "Google sign-in was not confirmed. Check Google Play services and your app settings.",
            "Вход через Google не подтверждён. Проверьте сервисы Google Play и настройки приложения.",
            "Google ile giriş doğrulanmadı. Google Play hizmetlerini ve uygulama ayarlarını kontrol edin.",
            "Autentificarea Google nu a fost confirmată. Verifică serviciile Google Play și setările aplicației."
        },
        /* 221 FIREBASE_GOOGLE_NOT_VERIFIED */
        {
            "Google профилът не е потвърден от Firebase.",
            "Firebase could not verify the Google account.",
            "Firebase не удалось подтвердить аккаунт Google.",
            "Firebase Google hesabını doğrulayamadı.",
            "Firebase nu a putut verifica acest cont Google."
        },
        /* 222 GOOGLE_VERIFICATION_MISSING */
        {
            "Липсва потвърждение от Google.",
            "Google verification is missing.",
            "Нет подтверждения от Google.",
            "Google doğrulaması eksik.",
            "Lipsește confirmarea de la Google."
        },
        /* 223 GOOGLE_INVALID_VALIDATION */
        {
            "Невалидно Google потвърждение.",
            "Invalid Google verification.",
            "Недействительное подтверждение Google.",
            "Google doğrulaması geçersiz.",
            "Confirmare Google nevalidă."
        },
        /* 224 GOOGLE_SIGN_IN_NEEDS_FIREBASE_SETUP */
        {
            "Входът с Google очаква настройката във Firebase и обновен google-services.json.",
            "Google sign-in requires Firebase configuration and an updated google-services.json.",
            "Для входа через Google требуется настройка Firebase и обновлённый google-services.json.",
            "Google ile giriş için Firebase yapılandırması ve güncel bir google-services.json gerekir.",
            "Autentificarea Google necesită configurarea Firebase și un fișier google-services.json actualizat."
        },
        /* 225 GOOGLE_SIGN_IN_NOT_CONFIRMED_2 */
        {
            "Google входът не е потвърден.",
            "Google sign-in was not confirmed.",
            "Вход через Google не подтверждён.",
            "Google ile giriş doğrulanmadı.",
            "Autentificarea Google nu a fost confirmată."
        },
        /* 226 GOOGLE_SIGN_IN_UNAVAILABLE_WITHOUT_ACCOUNT */
        {
            "Първо влез или се регистрирай с телефон. После избери СВЪРЖИ С GOOGLE в Настройки потребител.",
            "Sign in or register with your phone first. Then choose LINK GOOGLE ACCOUNT in User settings.",
            "Сначала войдите или зарегистрируйтесь по телефону. Затем выберите СВЯЗАТЬ С GOOGLE в настройках пользователя.",
            "Önce telefonunuzla giriş yapın veya kaydolun. Ardından kullanıcı ayarlarında GOOGLE HESABINI BAĞLA seçeneğini seçin.",
            "Mai întâi autentifică-te sau înregistrează-te cu telefonul. Apoi alege CONECTEAZĂ CONTUL GOOGLE în setările utilizatorului."
        },
        /* 227 GOOGLE_ACCOUNT_ALREADY_LINKED */
        {
            "Този Google профил вече е свързан с друг DABG профил.",
            "This Google account is already linked to another DABG profile.",
            "Этот аккаунт Google уже связан с другим профилем DABG.",
            "Bu Google hesabı zaten başka bir DABG profiline bağlı.",
            "Acest cont Google este deja conectat la alt profil DABG."
        },
        /* 228 DABG_PROFILE_ALREADY_LINKED */
        {
            "DABG профилът вече е свързан с друг Google профил.",
            "This DABG profile is already linked to another Google account.",
            "Этот профиль DABG уже связан с другим аккаунтом Google.",
            "Bu DABG profili zaten başka bir Google hesabına bağlı.",
            "Acest profil DABG este deja conectat la alt cont Google."
        },
        /* 229 CHOOSE_GOOGLE_ACCOUNT_AGAIN */
        {
            "Избери отново Google профила си.",
            "Choose your Google account again.",
            "Выберите аккаунт Google ещё раз.",
            "Google hesabınızı yeniden seçin.",
            "Alege din nou contul Google."
        },
        /* 230 GOOGLE_VERIFICATION_SERVICE_TEMPORARILY_UNAVAILABLE */
        {
            "Google проверката временно не е достъпна.",
            "Google verification is temporarily unavailable.",
            "Проверка Google временно недоступна.",
            "Google doğrulaması geçici olarak kullanılamıyor.",
            "Verificarea Google nu este disponibilă momentan."
        },
        /* 231 PASSWORD_CHANGE_CURRENT_PASSWORD_REQUIRED_HINT */
        {
            "Въведи текущата парола на DABG профила.",
            "Enter your current DABG password.",
            "Введите текущий пароль DABG.",
            "Geçerli DABG şifrenizi girin.",
            "Introdu parola DABG actuală."
        },
        /* 232 SMS_OTP_ENTER_RECEIVED_SMS_CODE */
        {
            "Въведете получения SMS код.",
            "Enter the code from your SMS.",
            "Введите код из SMS.",
            "SMS ile gelen kodu girin.",
            "Introdu codul primit prin SMS."
        }
    };

}
