/*
 * Screen where a driver picks a region and then a municipality from two parallel static tables.
 * onCreate reads any saved draft, clamps the saved indices, builds the views into a RootLayout and
 * attaches the spinner listeners last. saveSelection validates the current pair, updates which
 * controls are enabled, and writes the choice both to the application object and to a private
 * SharedPreferences draft. goNext saves, opens the next activity according to lastStatus, and
 * finishes this one; back press goes through goNext as well.
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import androidx.core.view.ViewCompat;

public class Registration1 extends BaseActivity {
    /**
     * Index 0 is a placeholder label, not a real region. Every later index must line up with the
     * row of the same index in municipalityNames, so adding or reordering a region means changing
     * both tables together.
     */
    public static final String[] regionNames = {
            "Област", "Благоевград", "Бургас", "Варна", "Велико Търново", "Видин", "Враца",
            "Габрово", "Добрич", "Кърджали", "Кюстендил", "Ловеч", "Монтана", "Пазарджик",
            "Перник", "Плевен", "Пловдив", "Разград", "Русе", "Силистра", "Сливен", "Смолян",
            "Софийска област", "София", "Стара Загора", "Търговище", "Хасково", "Шумен", "Ямбол"
    };

    // One list per region, in the order of regionNames; entry 0 is the placeholder.
    public static final String[][] municipalityNames = {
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
     * The draft keeps each choice twice, as an index under these keys and as display text under
     * the literal keys "region" and "municipality".
     */
    private static final String PREFS_NAME = "registration_draft";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_REGION_INDEX = "region_index";
    private static final String KEY_MUNICIPALITY_INDEX = "municipality_index";

    /**
     * Assigned in onCreate; saveSelection reads these, so it must not run before onCreate has
     * built them.
     */
    public Spinner regionSpinner;
    public Spinner municipalitySpinner;
    public ImageButton saveButton;
    public TextView hintView;
    public TextView statusView;
    public SharedPreferences prefs;
    public float alpha = 1.0f;
    /**
     * Set once in onCreate to the saved region index, clamped into 0 to regionNames.length - 1.
     */
    public int regionIndex;
    /**
     * Derived from the stored language code; when neither flag is set, Bulgarian text is shown.
     */
    public boolean english;
    public boolean russian;

    /**
     * Any out-of-range index falls back to row 0, which holds only the placeholder, so -1 or 29
     * both give a one-element array. The clone keeps callers from changing the shared table.
     */
    public static String[] getMunicipalities(int regionIndex) {
        int safeIndex = regionIndex < 0 || regionIndex >= municipalityNames.length ? 0 : regionIndex;
        return municipalityNames[safeIndex].clone();
    }

    public final void saveSelection() {
        // getSelectedItemPosition returns -1 when nothing is selected, so it is lifted to 0 to
        // keep the region a valid index.
        int selectedRegion = Math.max(0, regionSpinner.getSelectedItemPosition());
        // The municipality position can exceed the chosen region's row, e.g. position 12 while
        // Габрово's row has only 5 entries. It is then reset to 0, which also keeps the indexing
        // into municipalityNames below in bounds.
        int selectedMunicipality = municipalitySpinner.getSelectedItemPosition();
        int municipalityCount = getMunicipalities(selectedRegion).length;
        if (selectedMunicipality < 0 || selectedMunicipality >= municipalityCount) {
            selectedMunicipality = 0;
        }

        // A municipality can only be picked once a real region is chosen.
        municipalitySpinner.setEnabled(selectedRegion > 0);
        // Continuing needs both choices past their placeholders; otherwise the save button is
        // disabled and dimmed to a quarter opacity.
        boolean canContinue = selectedRegion > 0 && selectedMunicipality > 0;
        saveButton.setEnabled(canContinue);
        saveButton.setAlpha(canContinue ? 1.0f : 0.25f);
        GlobalClass data = (GlobalClass) getApplication();
        // The indices go into tripStatus and tripId as they stand; onCreate reads these same
        // fields back as defaults when the draft has no value.
        data.tripStatus = selectedRegion;
        data.tripId = selectedMunicipality;
        data.region = regionNames[selectedRegion];
        data.municipality = municipalityNames[selectedRegion][selectedMunicipality];
        // apply writes in the background. Both the indices and the names are stored so later
        // readers need not look up the tables.
        prefs.edit()
                .putInt(KEY_REGION_INDEX, selectedRegion)
                .putInt(KEY_MUNICIPALITY_INDEX, selectedMunicipality)
                .putString("region", regionNames[selectedRegion])
                .putString("municipality", municipalityNames[selectedRegion][selectedMunicipality])
                .apply();
    }

    /**
     * Back does not simply close the screen; it saves and navigates the same way as goNext.
     */
    @Override
    public final void onBackPressed() {
        goNext();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // prefs must be set before saveSelection runs at the end of onCreate, since that method
        // writes through it.
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // With no stored code the screen defaults to "bg".
        String lang = prefs.getString(KEY_LANGUAGE_CODE, "bg");
        english = "en".equals(lang);
        russian = "ru".equals(lang);

        RootLayout rootView = new RootLayout(this, 1);
        rootView.setId(R.id.backButton);
        rootView.setBackgroundColor(0xFF000000);
        setContentView(rootView);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new InsetsListener(11));

        ImageButton backButton = new ImageButton(this);
            backButton.setImageResource(R.drawable.trips_back_icon);
            backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            backButton.setBackgroundColor(0xFF000000);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setContentDescription("Назад");
        backButton.setId(R.id.ctaButton);
            // Back and save share one listener class, told apart only by the int argument, 0 for
            // back and 1 for save.
            backButton.setOnClickListener(new RegistrationClickListener2(this, 0));

        saveButton = new ImageButton(this);
            saveButton.setImageResource(R.drawable.check_icon);
            saveButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            saveButton.setBackgroundColor(0xFF000000);
        saveButton.setPadding(0, 0, 0, 0);
        saveButton.setContentDescription("Запази област и община");
        saveButton.setId(R.id.welButton);
            saveButton.setOnClickListener(new RegistrationClickListener2(this, 1));

        regionSpinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        regionSpinner.setBackground(new RoundedStrokeDrawable());
        regionSpinner.setPopupBackgroundDrawable(new ColorDrawable(0xFF181A1C));
        regionSpinner.setId(R.id.ppButton);

        municipalitySpinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        municipalitySpinner.setBackground(new RoundedStrokeDrawable());
        municipalitySpinner.setPopupBackgroundDrawable(new ColorDrawable(0xFF181A1C));
        municipalitySpinner.setId(R.id.ppTvItem);

        // Only English gets translated descriptions; with "ru" these fall back to Bulgarian.
        regionSpinner.setContentDescription(english ? "Region" : "Област");
        municipalitySpinner.setContentDescription(english ? "Municipality" : "Община");
        GlobalClass data = (GlobalClass) getApplication();
        // A value in the draft wins; the application object's field is used only when the key is
        // absent.
        int savedRegion = prefs.getInt(KEY_REGION_INDEX, data.tripStatus);
        regionIndex = savedRegion < 0 || savedRegion >= regionNames.length ? 0 : savedRegion;
        int savedMunicipality = prefs.getInt(KEY_MUNICIPALITY_INDEX, data.tripId);
        // The municipality is checked against the already-clamped region's row. For example,
        // region 7 (Габрово, 5 entries) with a saved municipality of 9 gives 0.
        int municipalityIndex = savedMunicipality < 0 || savedMunicipality >= getMunicipalities(regionIndex).length ? 0 : savedMunicipality;
        // Adapters and selections are in place before the listeners are attached further down, so
        // the starting indices come only from the draft or defaults.
        regionSpinner.setAdapter(new SpinnerAdapter(this, regionNames, true));
        regionSpinner.setSelection(regionIndex, false);
        municipalitySpinner.setAdapter(new SpinnerAdapter(this, municipalityNames[regionIndex], false));
        municipalitySpinner.setSelection(municipalityIndex, false);

        hintView = new TextView(this);
        hintView.setTextColor(0xFFFFFFFF);
        hintView.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        hintView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        hintView.setIncludeFontPadding(false);
        // Chooses English, then Russian, else Bulgarian; the Bulgarian text carries its own line
        // breaks.
        hintView.setText(english
                ? "Please select the municipality for which you hold a valid taxi passenger transport permit."
                : russian
                ? "Выберите муниципалитет, для которого у Вас есть действующее разрешение на перевозку пассажиров на такси."
                : "Моля, въведете\nобщината, за която\nимате валидно\nразрешително за\nтаксиметров превоз на\nпътници.");

        statusView = new TextView(this);
        statusView.setTextColor(0xFF888888);
        statusView.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        statusView.setGravity(Gravity.CENTER);
        statusView.setText("");

        // Adds the views to the root layout in this order.
        for (View view : new View[]{backButton, saveButton, regionSpinner, municipalitySpinner, hintView, statusView}) {
            rootView.addView(view);
        }
        regionSpinner.setOnItemSelectedListener(new RegistrationSpinnerListener(this, 0));
        municipalitySpinner.setOnItemSelectedListener(new RegistrationSpinnerListener(this, 1));
        // The first call sets the enabled state of the municipality spinner and save button to
        // match the restored selection, and writes the clamped indices back to both stores.
        saveSelection();
    }

    public final void goNext() {
        saveSelection();
        GlobalClass data = (GlobalClass) getApplication();
        // Opens RegistrationRoleActivity only when lastStatus equals "phone", otherwise
        // MainActivity. finish removes this screen so back from the next one does not return here.
        startActivity(new Intent(this, "phone".equals(data.lastStatus) ? RegistrationRoleActivity.class : MainActivity.class));
        finish();
    }
}
