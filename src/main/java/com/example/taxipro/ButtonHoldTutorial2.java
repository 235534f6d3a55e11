/*
 * Shows a full-screen hint over the main menu's friends button until a stored acknowledgement says
 * otherwise, and tears it down again. showButtonHoldTutorial records each shown hint in
 * activeTutorials, which also stops the hint from being shown twice. dismissTutorials removes the
 * activity from all three maps: it cancels a pending callback, dismisses a ready dialog and then
 * dismisses the hint. The maps have weak keys, so an activity that nothing else references drops
 * out even without a call to dismissTutorials.
 */
package com.example.taxipro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.util.WeakHashMap;

/** Shows a one-time hint dialog over the hold button on the main menu. */
public abstract class ButtonHoldTutorial2 {
    private static final String PREFS = "button_hold_tutorial";
    private static final String KEY_ACK_VERSION = "acknowledged_version";
    /**
     * Keyed by the hosting activity; a present key means a hint is showing or being set up for it.
     */
    public static final WeakHashMap<menu, HoldHintDialog> activeTutorials = new WeakHashMap<>();
    public static final WeakHashMap<Activity, Runnable> pendingRunnables = new WeakHashMap<>();
    public static final WeakHashMap<Activity, Dialog> dialogs = new WeakHashMap<>();

    public static void showButtonHoldTutorial(final menu menu) {
        if (menu.isFinishing() || menu.isDestroyed()) return;
        if (activeTutorials.containsKey(menu)) return;

        // Any stored value above 0 counts as acknowledged; the default -1, or a stored 0, lets the
        // hint show.
        if (menu.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_ACK_VERSION, -1) > 0) return;

        View rawTarget = menu.findViewById(R.id.btnFriends);
        if (!(rawTarget instanceof ImageButton)) return;
        ImageButton closeButton = (ImageButton) rawTarget;

        HoldHintDialog hintDialog = new HoldHintDialog(menu, closeButton);
        // The hint is registered before the window check so that a second call returns early; it
        // is removed again when there is no window to show it in.
        activeTutorials.put(menu, hintDialog);
        AlertDialogView dialog = hintDialog.dialog;

        Window window = dialog.getWindow();
        if (window == null) {
            activeTutorials.remove(menu);
            return;
        }
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.show();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    public static GradientDrawable createTutorialBackground(menu menu, boolean dark) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(dark ? 0xFF08752B : 0xFFA51C24);
        drawable.setCornerRadius(dpToPx(menu, 12));
        drawable.setStroke(dpToPx(menu, 2), 0xFF999393);
        return drawable;
    }

    /**
     * Example: at density 2.75, 12 dp gives 33 px, and 2 dp gives 5.5, which rounds to 6.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Cancels the pending callback, dismisses open dialogs and resets the hold listener for the activity. */
    public static void dismissTutorials(Activity menu) {
        // The posted callback is removed from the decor view first, so it cannot run after the
        // tutorial is gone.
        Runnable readyCallback = pendingRunnables.remove(menu);
        if (readyCallback != null) menu.getWindow().getDecorView().removeCallbacks(readyCallback);
        Dialog readyDialog = dialogs.remove(menu);
        if (readyDialog != null) readyDialog.dismiss();
        HoldHintDialog hintDialog = activeTutorials.remove(menu);
        // Without a hint dialog, the pending callback and the ready dialog have still been cleared
        // above.
        if (hintDialog == null) return;
        Object listener = hintDialog.hintButton.getTag(R.id.cp_long_press_handler);
        if (listener instanceof LongPressTouchListener) {
            ((LongPressTouchListener) listener).reset();
        }
        hintDialog.dialog.dismiss();
    }
}
