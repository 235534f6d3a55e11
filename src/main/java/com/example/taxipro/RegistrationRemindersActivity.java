/*
 * Builds the expiry-reminder registration step inside an OverlayPanel: six date fields, the first
 * four under fixed document titles and the last two each preceded by an editable reminder name. On
 * a fresh start the field text comes from local_expiry_reminders preferences, and after recreation
 * it comes from the saved instance state. onSaveInstanceState writes that state back under the
 * same keys, because the fields' own state saving is turned off. The eight inputs are chained for
 * forward focus and handed together to a layout-change listener. When ReminderManager.isReady() is
 * true, the screen is skipped and DriverStore.continueAfter moves on.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import java.util.ArrayList;

import eu.lanlenor.authtest.ReminderManager;
import store.DriverStore;

// Напомняния (дати на валидност)
public class RegistrationRemindersActivity extends BaseActivity {

    /**
     * The keys are shared by the preferences and the instance-state Bundle; the last two also have
     * a companion key ending in _title for the custom name.
     */
    public static final String[] reminderKeys = {
            "driver_certificate",
            "driving_licence",
            "vignette",
            "technical_inspection",
            "personal_reminder_1",
            "personal_reminder_2"
    };

    /**
     * Covers indexes 0 to 3 only; indexes 4 and 5 get generated titles in onCreate.
     */
    public static final String[] reminderTitles = {
            "Удостоверение за водач",
            "Шофьорска книжка",
            "Винетка",
            "Технически преглед"
    };

    public Typeface typeface;
    /**
     * dateFields has one slot per reminderKeys entry, and nameFields[i] belongs to reminder index
     * i + 4.
     */
    public final EditText[] dateFields = new EditText[6];
    public final EditText[] nameFields = new EditText[2];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ReminderManager.isReady()) {
            // The return below stops onCreate before any view is built, because finish does not
            // end the method by itself.
            DriverStore.continueAfter(this, "REMINDERS");
            finish();
            return;
        }

        EdgeToEdge.enable(this);

        typeface = Typeface.createFromAsset(getAssets(), "montserrat_semibold.ttf");

        OverlayPanel panel = new OverlayPanel(
                this,
                "НАПОМНЯНЕ",
                new SaveRemindersTask(this, 0),
                R.drawable.save,
                new SaveRemindersTask(this, 1),
                "Запази напомнянията локално"
        );

        // Датите се пазят само локално
        SharedPreferences prefs = getSharedPreferences(
                "local_expiry_reminders",
                MODE_PRIVATE
        );

        // Състояние при завъртане – иначе полетата биха се върнали към стойностите по подразбиране
        boolean fresh = (savedInstanceState == null);

        ArrayList<EditText> formFields = new ArrayList<>();

        for (int reminderFieldIndex = 0; reminderFieldIndex < 6; reminderFieldIndex++) {
            // For index 4 this gives "Лично напомняне 1" and for index 5 "Лично напомняне 2".
            String reminderTitle = reminderFieldIndex < 4
                    ? reminderTitles[reminderFieldIndex]
                    : "Лично напомняне " + (reminderFieldIndex - 3);

            ViewGroup container = panel.topContent;

            if (reminderFieldIndex < 4) {
                TextView title = new TextView(this);
                title.setText(reminderTitle);
                title.setTextColor(0xFFBBBBBB);
                title.setTextSize(16);
                title.setTypeface(typeface);
                title.setGravity(Gravity.START);
                title.setPadding(dp(8), dp(12), dp(8), dp(5));
                container.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                String customTitleKey = reminderKeys[reminderFieldIndex] + "_title";

                EditText nameField = createInputField(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                        "Име на напомняне " + (reminderFieldIndex - 3));
                // A fresh start reads the stored name; after recreation the Bundle value wins,
                // even when it is empty.
                nameField.setText(fresh
                        ? prefs.getString(customTitleKey, "")
                        : savedInstanceState.getString(customTitleKey, ""));
                nameField.setContentDescription("Име на лично напомняне " + (reminderFieldIndex - 3));
                nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
                nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                nameFields[reminderFieldIndex - 4] = nameField;
                // Each name is added to formFields before its date, so focus moves from a name to
                // its own date.
                formFields.add(nameField);

                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dp(56));
                nameParams.setMargins(0, dp(18), 0, dp(5));
                container.addView(nameField, nameParams);
            }

            EditText dateField = createInputField(InputType.TYPE_CLASS_NUMBER, "ДД.ММ.ГГГГ");
            dateFields[reminderFieldIndex] = dateField;
            dateField.setGravity(Gravity.CENTER);
            dateField.setContentDescription(reminderTitle + ", дата");
            dateField.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            dateField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // Only the last date field shows Done; every other field shows Next, matching the
            // focus chain built after the loop.
            dateField.setImeOptions(reminderFieldIndex == 5
                    ? EditorInfo.IME_ACTION_DONE
                    : EditorInfo.IME_ACTION_NEXT);
            // Stored dates pass through FormUtils.formatDateDotted, while Bundle values are
            // restored as they were typed, since they were saved straight from the field text.
            dateField.setText(fresh
                    ? FormUtils.formatDateDotted(prefs.getString(reminderKeys[reminderFieldIndex], ""))
                    : savedInstanceState.getString(reminderKeys[reminderFieldIndex], ""));
            // The watcher is attached after setText, so restoring the text does not trigger it.
            dateField.addTextChangedListener(new InputFormatWatcher(dateField, 0));

            formFields.add(dateField);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(64));
            params.setMargins(0, 0, 0, dp(7));
            container.addView(dateField, params);
        }

        // Links each field to the next by its generated id, in this order: dates 0–3, name 4, date
        // 4, name 5, date 5. That makes eight fields and seven links, and the last field has no
        // forward target.
        for (int i = 0; i < formFields.size() - 1; i++) {
            formFields.get(i).setNextFocusForwardId(formFields.get(i + 1).getId());
        }

        panel.addSectionLabel(
                "Моля въведете датата на изтичане срока на валидност на документите."
                        + " Можете да добавите и две лични напомняния със собствено име и дата."
                        + " Тази информация се съхранява само на Вашето устройство и не е задължителна."
        );

        panel.addOnLayoutChangeListener(
                new EditTextResizeListener(this, panel, formFields));
        setContentView(panel);
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Covers all six date fields, and for indexes 4 and 5 also saves the name under the _title
        // key that onCreate reads back.
        for (int i = 0; i < dateFields.length; i++) {
            state.putString(reminderKeys[i], dateFields[i].getText().toString());
            if (i >= 4) {
                state.putString(reminderKeys[i] + "_title", nameFields[i - 4].getText().toString());
            }
        }
    }

    public final EditText createInputField(int inputType, String hint) {
        EditText field = new EditText(this);

        // A generated id is needed for the setNextFocusForwardId chain built in onCreate.
        field.setId(View.generateViewId());
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setSaveEnabled(false); // състоянието се пази ръчно в onSaveInstanceState
        field.setIncludeFontPadding(false);
        field.setTextColor(Color.WHITE);
        field.setHintTextColor(0xFF999999);
        field.setHint(hint);
        field.setTypeface(typeface);
        field.setPadding(dp(14), dp(8), dp(14), dp(8));
        RoundedStrokeDrawable background = new RoundedStrokeDrawable();
        // The scale is half the display density, so a screen with density 3.0 gets 1.5.
        background.setScale(getResources().getDisplayMetrics().density / 2f);
        field.setBackground(background);

        return field;
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, dp(8) is 22 (22.0) and dp(5) is 14 (13.75
        // rounded up).
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
