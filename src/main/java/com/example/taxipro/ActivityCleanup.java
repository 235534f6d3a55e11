/*
 * Shows one hint dialog at a time per activity and keeps track of it in a static map keyed by
 * activity. showHint first closes any earlier hint, then builds a rounded, scrolling panel. The
 * panel's text is picked by the view's id, with the given text as fallback, and a settings button
 * is added when the view carries a Runnable tag. The dialog is registered in the map and shown,
 * and its width is set afterwards. If the hold tutorial for the same activity is showing on the
 * same button, opening the hint also records the tutorial as acknowledged and dismisses it.
 */
package com.example.taxipro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

public abstract class ActivityCleanup {
    /**
     * showHint adds an entry and dismissDialog removes one, so an activity maps to its current
     * hint dialog or to nothing.
     */
    public static final HashMap<Activity, Dialog> activeDialogs = new HashMap<>();

    public static void showHint(Activity activity, View view, String text) {
        // Returns without showing anything when the view is disabled or not on screen, the
        // activity is finishing or destroyed, or the text is blank after trimming; text must not
        // be null because trim is called on it.
        if (!view.isEnabled() || !view.isShown() || activity.isFinishing()
                || activity.isDestroyed() || text.trim().isEmpty()) {
            return;
        }
        // Closing the earlier hint first matters because the put below replaces the map entry,
        // which would leave the older dialog open with no reference to it in the map.
        dismissDialog(activity);
        final AlertDialogView dialog = new AlertDialogView(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding is converted from dp, so 22 dp at density 2.0 becomes 44 px on every side.
        int padding = dpToPx(activity, 22);
        content.setPadding(padding, padding, padding, padding);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF041A2E);
        background.setCornerRadius(dpToPx(activity, 20));
        background.setStroke(dpToPx(activity, 2), 0xFF666060);
        content.setBackground(background);

        // The font is read from assets on each call and shared by the message and the button.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "montserrat_bold.ttf");
        TextView message = new TextView(activity);
        // getHintMessage replaces the given text with a fixed one for the view ids it knows.
        message.setText(getHintMessage(text, view));
        message.setTextColor(Color.WHITE);
        message.setTextSize(20);
        message.setTypeface(typeface);
        message.setGravity(Gravity.CENTER);
        content.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Object tag = view.getTag(R.id.cp_settings_navigator);
        // The settings button is added only when the view carries a Runnable under
        // cp_settings_navigator (PermissionViewUpdater's SettingsNavigator, HoldHintDialog's MenuActionTask).
        if (tag instanceof Runnable) {
            Button actionButton = new Button(activity);
            actionButton.setText("НАСТРОЙКИ");
            actionButton.setTypeface(typeface);
            actionButton.setTextColor(Color.WHITE);
            // Clearing the tint list stops the theme's button tint from covering the custom
            // background drawable.
            actionButton.setBackgroundTintList(null);
            actionButton.setBackground(new TaxiProTextLogoDrawable(activity));
            actionButton.setMinHeight(dpToPx(activity, 48));
            actionButton.setPadding(dpToPx(activity, 16), dpToPx(activity, 8),
                    dpToPx(activity, 16), dpToPx(activity, 8));
            view.getId();
            actionButton.setOnClickListener(new ClickAction(dialog, view, activity, (Runnable) tag));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dpToPx(activity, 16);
            content.addView(actionButton, params);
        }

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        content.setOnClickListener(new CloseClickListener(dialog, 0));
        dialog.setContentView(scrollView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DismissListener2(1, activity, dialog));
        if (dialog.getWindow() != null) {
            // A transparent window background lets the rounded corners and stroke of the
            // GradientDrawable show instead of the default dialog rectangle.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The dialog is registered before show() so dismissDialog can already find it.
        activeDialogs.put(activity, dialog);
        TouchRouter.installCallback(dialog.getWindow());
        dialog.show();
        // The width is set after show(). It is the smaller of 400 dp and the screen width minus 32
        // dp, so a 1080 px screen at density 3 gives min(1200, 984) = 984 px.
        if (dialog.getWindow() != null) {
            int widthLimit = activity.getResources().getDisplayMetrics().widthPixels - dpToPx(activity, 32);
            dialog.getWindow().setLayout(Math.min(dpToPx(activity, 400), widthLimit),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // This path runs only when this activity's tutorial targets this exact view and its dialog
        // is visible. The acknowledgement is then saved, practice_version is cleared, the tutorial
        // is unregistered, the button's long-press listener is reset and the tutorial dialog is
        // closed.
        HoldHintDialog tutorial = ButtonHoldTutorial2.activeTutorials.get(activity);
        if (tutorial != null && tutorial.hintButton == view && tutorial.dialog.isShowing()) {
            activity.getSharedPreferences("button_hold_tutorial", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("acknowledged_version", 142)
                    .remove("practice_version")
                    .apply();
            ButtonHoldTutorial2.activeTutorials.remove(activity);
            Object guard = tutorial.hintButton.getTag(R.id.cp_long_press_handler);
            if (guard instanceof LongPressTouchListener) {
                ((LongPressTouchListener) guard).reset();
            }
            tutorial.dialog.dismiss();
        }
    }

    public static int dpToPx(Activity activity, int value) {
        // Rounds dp times density to the nearest pixel, so 2 dp at density 1.5 gives 3 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public static void dismissDialog(Activity activity) {
        // The entry is removed before dismissing, so a repeated call finds nothing; when no dialog
        // is registered the method does nothing.
        Dialog dialog = activeDialogs.remove(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Known view ids get fixed texts and any other id returns the fallback; for btnShift the text
     * also depends on whether the stored driving role is DELIVERY.
     */
    private static String getHintMessage(String fallback, View view) {
        int id = view.getId();
        if (id == R.id.assistance_center) {
            return "Показва статуса на потребителите, които са Ви разрешили достъп. В настройките избирате до 5 номера, които могат да виждат Вашия статус.";
        } else if (id == R.id.network_indicator) {
            return "Отваря картата със сигналите и наличните пътни обекти.";
        } else if (id == R.id.btnShift) {
            if ("DELIVERY".equals(DriverJourneyUtils.getDrivingRole(view.getContext()))) {
                return "Отваря екрана за информация DELIVERY.";
            }
            return "Показва стоянките, броя автомобили и Вашето място в текущата стоянка.";
        } else if (id == R.id.taxi_radio_layout) {
            return "Изберете вида на сигнала, който искате да подадете.";
        } else if (id == R.id.aplicaciq_ios_feed_panel) {
            return "Минимизира приложението и показва плаващия бутон, когато необходимото разрешение е включено.";
        } else if (id == R.id.add_signal_panel) {
            return "Изчислява ориентировъчна цена за избраното място според зададената тарифа.";
        } else if (id == R.id.offer_charging_to_consumer) {
            return "Кратко натискане превключва между нормалната яркост, 15% и 5%. Луната означава нормална яркост на телефона.";
        } else if (id == R.id.viber_partners_action) {
            return "Отваря предложенията и условията на партньорите.";
        }
        return fallback;
    }
}
