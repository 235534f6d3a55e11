/*
 * Builds and holds the views of an authentication menu screen: five vertical sections stacked in a
 * given container, which are an empty one, a main menu around an OctagonMenuView, a profile
 * section of buttons and labels, a checks section and a session section. Each section helper
 * appends itself to the container already hidden, so callers reveal one with setSectionVisible.
 * Every button and label shows translated text but keeps its untranslated text as tag, which
 * refreshLabels later reads to rewrite the text. The fields are typed Object, so callers cast them
 * to the view type they need.
 */
package eu.lanlenor.authtest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.IndexedCallback;

import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AuthMenuViews {
    /**
     * The runtime type of each field depends on the constructor used: a view from the two-argument
     * constructor, an empty CopyOnWriteArrayList from the no-argument one.
     */
    public final Object emptySection;
    public final Object mainMenuSection;
    public final Object profileSection;
    public final Object checksSection;
    public final Object sessionSection;
    public final Object backIconButton;
    public final Object profileIconButton;
    public final Object checkIconButton;
    public final Object logoutIconButton;
    public final Object deleteProfileButton;
    public final Object linkGoogleButton;
    public final Object profileBackButton;
    public final Object checksBackButton;
    public final Object verifySessionButton;
    public final Object exitButton;
    public final Object carButton;
    public final Object remindersButton;
    public final Object languageButton;
    public final Object nameButton;
    public final Object changePasswordButton;
    public final Object changePhoneButton;
    public final Object regionButton;
    public final Object cancelPhoneChangeButton;
    public final Object cancelRegionChangeButton;
    public final Object profileTitleText;
    public final Object profileDetailsText;

    // Fills every slot with an empty concurrent list.
    public AuthMenuViews() {
        this.emptySection = new CopyOnWriteArrayList<>();
        this.mainMenuSection = new CopyOnWriteArrayList<>();
        this.profileSection = new CopyOnWriteArrayList<>();
        this.checksSection = new CopyOnWriteArrayList<>();
        this.sessionSection = new CopyOnWriteArrayList<>();
        this.backIconButton = new CopyOnWriteArrayList<>();
        this.profileIconButton = new CopyOnWriteArrayList<>();
        this.checkIconButton = new CopyOnWriteArrayList<>();
        this.logoutIconButton = new CopyOnWriteArrayList<>();
        this.deleteProfileButton = new CopyOnWriteArrayList<>();
        this.linkGoogleButton = new CopyOnWriteArrayList<>();
        this.profileBackButton = new CopyOnWriteArrayList<>();
        this.checksBackButton = new CopyOnWriteArrayList<>();
        this.verifySessionButton = new CopyOnWriteArrayList<>();
        this.exitButton = new CopyOnWriteArrayList<>();
        this.carButton = new CopyOnWriteArrayList<>();
        this.remindersButton = new CopyOnWriteArrayList<>();
        this.languageButton = new CopyOnWriteArrayList<>();
        this.nameButton = new CopyOnWriteArrayList<>();
        this.changePasswordButton = new CopyOnWriteArrayList<>();
        this.changePhoneButton = new CopyOnWriteArrayList<>();
        this.regionButton = new CopyOnWriteArrayList<>();
        this.cancelPhoneChangeButton = new CopyOnWriteArrayList<>();
        this.cancelRegionChangeButton = new CopyOnWriteArrayList<>();
        this.profileTitleText = new CopyOnWriteArrayList<>();
        this.profileDetailsText = new CopyOnWriteArrayList<>();
    }

    /**
     * Sections are created in the order empty, main menu, profile, checks, session, and
     * createSection appends each to content, so this is also their order inside content; buttons
     * are appended as created, so line order here is on-screen order.
     */
    public AuthMenuViews(AuthTestActivity activity, LinearLayout content) {
        this.emptySection = createSection(activity, content);
        this.mainMenuSection = createSection(activity, content);
        ((ViewGroup) this.mainMenuSection).addView(createLabel(activity, "ОСНОВНО МЕНЮ", 22));
        // Each MenuEntry carries a number and a MenuAction; the icon fields below are looked up in
        // the menu's buttons map by the same four actions.
        OctagonMenuView menu = new OctagonMenuView(activity, SlotMode.EIGHT_SLOTS, new IndexedCallback(15),
                new MenuEntry(1, MenuAction.BACK), new MenuEntry(2, MenuAction.PROFILE),
                new MenuEntry(7, MenuAction.CHECK), new MenuEntry(8, MenuAction.LOGOUT));
        // At least 300dp high, or the screen height less 200dp when that is larger.
        int menuHeight = Math.max(Math.round(activity.getResources().getDisplayMetrics().density * 300.0F),
                activity.getResources().getDisplayMetrics().heightPixels
                        - Math.round(activity.getResources().getDisplayMetrics().density * 200.0F));
        ((ViewGroup) this.mainMenuSection).addView(menu, new LinearLayout.LayoutParams(-1, menuHeight));
        EnumMap<?, ?> icons = menu.buttons;
        // Each icon field is whatever view the menu stored under that action; an absent key yields
        // null here.
        this.backIconButton = (ImageButton) icons.get(MenuAction.BACK);
        this.profileIconButton = (ImageButton) icons.get(MenuAction.PROFILE);
        this.checkIconButton = (ImageButton) icons.get(MenuAction.CHECK);
        this.logoutIconButton = (ImageButton) icons.get(MenuAction.LOGOUT);
        this.profileSection = createSection(activity, content);
        // The back button is created before the heading label is added, so it sits above the
        // title.
        this.profileBackButton = createButton(activity, (LinearLayout) this.profileSection, "НАЗАД");
        ((ViewGroup) this.profileSection).addView(createLabel(activity, "МОЯТ ПРОФИЛ", 22));
        // Title and details start with empty text and are kept as fields so other code can fill
        // them; createLabel does not attach a label, hence the explicit addView.
        this.profileTitleText = createLabel(activity, "", 19);
        ((ViewGroup) this.profileSection).addView((View) this.profileTitleText);
        this.profileDetailsText = createLabel(activity, "", 18);
        ((ViewGroup) this.profileSection).addView((View) this.profileDetailsText);
        this.nameButton = createButton(activity, (LinearLayout) this.profileSection, "ФАМИЛИЯ И ПРЯКОР");
        this.changePasswordButton = createButton(activity, (LinearLayout) this.profileSection, "СМЯНА НА ПАРОЛА");
        this.linkGoogleButton = createButton(activity, (LinearLayout) this.profileSection, "СВЪРЖИ С GOOGLE");
        this.changePhoneButton = createButton(activity, (LinearLayout) this.profileSection, "СМЯНА НА ТЕЛЕФОН");
        this.regionButton = createButton(activity, (LinearLayout) this.profileSection, "ОБЛАСТ И ОБЩИНА");
        this.cancelPhoneChangeButton = createButton(activity, (LinearLayout) this.profileSection,
                "ОТКАЖИ СМЯНАТА НА ТЕЛЕФОН");
        ((View) this.cancelPhoneChangeButton).setVisibility(8);
        this.cancelRegionChangeButton = createButton(activity, (LinearLayout) this.profileSection,
                "ОТКАЖИ СМЯНАТА НА ОБЛАСТ/ОБЩИНА");
        ((View) this.cancelRegionChangeButton).setVisibility(8);
        this.carButton = createButton(activity, (LinearLayout) this.profileSection, "АВТОМОБИЛ");
        this.remindersButton = createButton(activity, (LinearLayout) this.profileSection, "НАПОМНЯНИЯ");
        this.languageButton = createButton(activity, (LinearLayout) this.profileSection, "ЕЗИК");
        this.deleteProfileButton = createButton(activity, (LinearLayout) this.profileSection, "ИЗТРИЙ МОЯ ПРОФИЛ");
        ((TextView) this.deleteProfileButton).setTextColor(-38037);
        this.checksSection = createSection(activity, content);
        this.checksBackButton = createButton(activity, (LinearLayout) this.checksSection, "НАЗАД");
        ((ViewGroup) this.checksSection).addView(createLabel(activity, "ПРОВЕРКИ", 22));
        this.sessionSection = createSection(activity, content);
        ((ViewGroup) this.sessionSection).addView(createLabel(activity, "Входът е запомнен. За да отвориш менюто, е нужна проверка от сървъра.", 18));
        this.verifySessionButton = createButton(activity, (LinearLayout) this.sessionSection, "ПРОВЕРИ СЕСИЯТА");
        this.exitButton = createButton(activity, (LinearLayout) this.sessionSection, "ИЗХОД");
    }

    /**
     * Shows the translation of text for the saved language and stores the raw text as tag. The
     * minimum height is 76dp converted to pixels, e.g. Math.round(76 * 2.0) = 152 px at density
     * 2.0. The button is already in parent when returned, so callers must not add it again.
     */
    public static Button createButton (final AuthTestActivity activity, final LinearLayout parent, final String text){
        final Button button=new Button(activity); button.setText(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(activity), text)); button.setTag(text); button.setTextSize(17);
        button.setMinHeight(Math.round(76*activity.getResources().getDisplayMetrics().density)); parent.addView(button); return button;
    }

    /**
     * Unlike createButton, the label is returned unattached and the caller adds it. Colour -1 is
     * opaque white, and the 12 vertical padding is raw pixels, not dp.
     */
    public static TextView createLabel(AuthTestActivity activity, String text, int textSize) {
        TextView textView = new TextView(activity);
        textView.setText(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(activity), text));
        textView.setTag(text);
        textView.setTextColor(-1);
        textView.setTextSize((float) textSize);
        textView.setPadding(0, 12, 0, 12);
        return textView;
    }

    /**
     * The section is appended to content at once and hidden with GONE, so every section starts
     * hidden and keeps its creation position.
     */
    public static LinearLayout createSection(AuthTestActivity activity, LinearLayout content) {
        LinearLayout section = new LinearLayout(activity);
        section.setOrientation(1);
        content.addView(section);
        section.setVisibility(8);
        return section;
    }

    /**
     * Walks the tree depth-first; each TextView with a String tag, buttons included since Button
     * extends TextView, gets its text from AuthStrings.localizeErrorCode of that tag. Views with
     * no tag or a non-String tag keep their text, and children of a ViewGroup are always visited.
     */
    public static void refreshLabels(View view) {
        if (view instanceof TextView && (view.getTag() instanceof String)) {
            ((TextView) view).setText(AuthStrings.localizeErrorCode(view.getContext(), (String) view.getTag()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshLabels(group.getChildAt(i));
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden section gives up its space in content.
     */
    public static void setSectionVisible(LinearLayout section, boolean visible) {
        section.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
