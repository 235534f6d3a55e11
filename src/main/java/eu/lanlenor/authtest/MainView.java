/*
 * Root layout of the main screen: a title bar above a content frame that render rebuilds from the
 * role and screen strings. MAIN, SECOND and SETTINGS become an eight-slot OctagonMenuView whose
 * entries depend on role. DEVICE shows a brightness radio group backed by the interface_settings
 * preferences, and any other screen shows a placeholder with a back button. Changes to role,
 * screen, ready or busy take effect only on the next render call, and controls are enabled only
 * when ready is true and busy is false.
 */
package eu.lanlenor.authtest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public final class MainView extends LinearLayout {
    public final TextView titleView;
    public final FrameLayout contentFrame;
    /**
     * Stored from the constructor; the menu built in render gets its own new SlotListener wrapping
     * this view.
     */
    public final SlotListener listener;
    /**
     * TAXI, DELIVERY and TRUCK have their own MAIN menus; DRIVER and any other value get the
     * fallback MAIN layout.
     */
    public String role = "DRIVER";
    /**
     * MAIN, SECOND, SETTINGS and DEVICE are handled; any other value renders the placeholder page.
     */
    public String screen = "MAIN";
    public OctagonMenuView menuView;
    public boolean ready;
    public boolean busy;

    public MainView(AuthTestActivity activity, SlotListener l) {
        super(activity);
        listener = l;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(21f);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(-1, toDp(44)));
        contentFrame = new FrameLayout(activity);
        // Height 0 with weight 1 makes the content frame fill all space below the 44dp title.
        addView(contentFrame, new LayoutParams(-1, 0, 1));
        render();
    }

    public static void add(ArrayList<MenuEntry> entries, int index, MenuAction action) {
        entries.add(new MenuEntry(index, action));
    }

    public final void applyBrightness() {
        // Brightness is a window attribute, so nothing happens unless the context is an Activity.
        if (!(getContext() instanceof Activity)) return;
        Activity act = (Activity) getContext();
        WindowManager.LayoutParams params = act.getWindow().getAttributes();
        int value = getContext().getSharedPreferences("interface_settings",
                Activity.MODE_PRIVATE).getInt("screen_brightness", 100);
        // Only 15 and 5 dim the window (0.15 and 0.05); 100 or any other stored value forces full
        // brightness instead of following the system level.
        if (value == 15) params.screenBrightness = 0.15f;
        else if (value == 5) params.screenBrightness = 0.05f;
        else params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        act.getWindow().setAttributes(params);
    }

    public final int toDp(int n) {
        // Converts dp to whole pixels, e.g. 44dp at density 2.75 gives 121px.
        return Math.round(n * getResources().getDisplayMetrics().density);
    }

    public final void render() {
        String title = ReminderManager.localizeRole(getContext(), role);
        // Known screen keys are mapped to display labels before localization; an unknown key is
        // passed through as it is.
        title += " · " + AuthStrings.localizeErrorCode(getContext(), "MAIN".equals(screen)
                ? "ОСНОВНО МЕНЮ"
                : "SECOND".equals(screen) ? "ЕКРАН 2"
                : "SETTINGS".equals(screen) ? "НАСТРОЙКИ"
                : "DEVICE".equals(screen) ? "УСТРОЙСТВО" : screen);
        titleView.setText(title);
        // Every render discards the previous content and builds fresh views.
        contentFrame.removeAllViews();
        if ("DEVICE".equals(screen)) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(VERTICAL);
            page.setPadding(toDp(18), 0, toDp(18), 0);
            Button back = new Button(getContext());
            back.setText(AuthStrings.localizeErrorCode(getContext(), "НАЗАД"));
            back.setOnClickListener(new NavClickListener(this, 1));
            page.addView(back);
            TextView label = new TextView(getContext());
            label.setText("Яркост на приложението");
            label.setTextColor(Color.WHITE);
            label.setTextSize(23f);
            page.addView(label);
            RadioGroup g = new RadioGroup(getContext());
            SharedPreferences prefs = getContext().getSharedPreferences("interface_settings",
                    Activity.MODE_PRIVATE);
            int selected = prefs.getInt("screen_brightness", 100);
            // Offers 100, 15 and 5 percent, the levels applyBrightness knows; each button's tag
            // holds its value as an Integer.
            for (int v : new int[]{100, 15, 5}) {
                RadioButton rb = new RadioButton(getContext());
                // Generated ids let the RadioGroup track which button is checked.
                rb.setId(View.generateViewId());
                rb.setText(v + "%");
                rb.setTextColor(Color.WHITE);
                rb.setTextSize(23f);
                rb.setTag(v);
                g.addView(rb);
                // Buttons are checked before the change listener is attached, so the initial
                // selection does not trigger BrightnessChangeListener; a stored value outside the
                // three leaves none checked.
                rb.setChecked(v == selected);
                rb.setEnabled(ready && !busy);
            }
            g.setOnCheckedChangeListener(new BrightnessChangeListener(this, prefs));
            page.addView(g);
            contentFrame.addView(page);
            return;
        }
        ArrayList<MenuEntry> entries = new ArrayList<>();
        // BACK takes slot 1 on every menu screen; the numbers are the slot indices stored in each
        // MenuEntry.
        add(entries, 1, MenuAction.BACK);
        // Example: role TAXI on SECOND yields BACK 1, SETTINGS 2, MESSAGES 3, ARRIVALS 4, CARPOOL
        // 5, PRICES 6, WRITE 7, with slot 8 unused.
        switch (screen) {
            case "MAIN":
                add(entries, 2, MenuAction.MORE);
                add(entries, 5, MenuAction.MAP);
                add(entries, 8, MenuAction.SIGNALS);
                if ("TAXI".equals(role)) {
                    add(entries, 3, MenuAction.PANIC);
                    add(entries, 4, MenuAction.FRIENDS);
                    add(entries, 6, MenuAction.STANDS);
                } else if ("DELIVERY".equals(role)) {
                    add(entries, 3, MenuAction.MESSAGES);
                    add(entries, 6, MenuAction.REMINDERS);
                } else if ("TRUCK".equals(role)) {
                    add(entries, 3, MenuAction.PANIC);
                    add(entries, 4, MenuAction.REMINDERS);
                    add(entries, 6, MenuAction.STANDS);
                } else {
                    add(entries, 3, MenuAction.MESSAGES);
                }
                break;
            case "SECOND":
                add(entries, 2, MenuAction.SETTINGS);
                if (!"DELIVERY".equals(role)) add(entries, 3, MenuAction.MESSAGES);
                if ("TAXI".equals(role) || "DELIVERY".equals(role)) {
                    add(entries, 4, MenuAction.ARRIVALS);
                    add(entries, 6, MenuAction.PRICES);
                }
                // DELIVERY puts DELIVERY in slot 5, TAXI and DRIVER put CARPOOL there, and TRUCK
                // or any other role leaves slot 5 unset.
                if ("DELIVERY".equals(role)) add(entries, 5, MenuAction.DELIVERY);
                else if ("TAXI".equals(role) || "DRIVER".equals(role)) add(entries, 5, MenuAction.CARPOOL);
                add(entries, 7, MenuAction.WRITE);
                break;
            case "SETTINGS":
                add(entries, 2, MenuAction.PROFILE);
                add(entries, 3, MenuAction.CAR);
                add(entries, 4, MenuAction.REMINDERS);
                add(entries, 5, MenuAction.LANGUAGE);
                add(entries, 6, MenuAction.DEVICE);
                add(entries, 7, MenuAction.CHECK);
                add(entries, 8, MenuAction.LOGOUT);
                break;
            // Unknown screens get a placeholder page and return before any menu is built.
            default:
                TextView missing = new TextView(getContext());
                missing.setText("Този модул още не е свързан с новия сървър.\n\nВръщане с НАЗАД.");
                missing.setTextSize(23f);
                missing.setTextColor(Color.WHITE);
                missing.setPadding(toDp(24), toDp(24), toDp(24), toDp(24));
                LinearLayout missingPage = new LinearLayout(getContext());
                missingPage.setOrientation(VERTICAL);
                Button missingBack = new Button(getContext());
                missingBack.setText("НАЗАД");
                missingBack.setOnClickListener(new NavClickListener(this, 0));
                missingPage.addView(missingBack);
                missingPage.addView(missing);
                contentFrame.addView(missingPage);
                return;
        }
        menuView = new OctagonMenuView(getContext(), SlotMode.EIGHT_SLOTS, new SlotListener(this),
                entries.toArray(new MenuEntry[0]));
        // Input is enabled from ready and busy as they were at render time.
        menuView.setEnabled(ready && !busy);
        contentFrame.addView(menuView, new FrameLayout.LayoutParams(-1, -1));
    }
}
