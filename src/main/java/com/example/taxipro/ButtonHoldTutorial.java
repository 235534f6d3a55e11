/*
 * Shows the press-and-hold tutorial dialog for a menu activity. The instance runs when it is
 * posted. It acts only while it is the runnable registered for its activity in
 * ButtonHoldTutorial2.pendingRunnables, so a replaced or removed instance returns and does
 * nothing. Mode 0 waits for the window to have focus, polling every 250 ms, and then does one of
 * two things: it defers to ButtonHoldTutorial2.showButtonHoldTutorial, or it builds a
 * non-cancelable dialog with a practice button, instructions and a close button that stays locked
 * during a five-second countdown. Any other mode clears the registration and calls
 * showButtonHoldTutorial directly.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Отложено показване на обучението за задържане на бутон върху менюто. */
public final class ButtonHoldTutorial implements Runnable {
    /**
     * Selects the branch in run: 0 builds the intro dialog here, and any other value only
     * delegates to ButtonHoldTutorial2.showButtonHoldTutorial.
     */
    public final int mode;
    public final menu activity;
    public ButtonHoldTutorial(menu activity, int mode) { this.mode = mode; this.activity = activity; }
    @Override public final void run() {
        switch (mode) {
            case 0: {
                Runnable self = this;
                // This identity check makes only the most recently registered instance proceed.
                if (ButtonHoldTutorial2.pendingRunnables.get(activity) != self) return;

                if (activity.isFinishing() || activity.isDestroyed()) return;
                // The same instance is reposted and its pendingRunnables entry is kept, so the
                // identity check above still passes on each retry until focus arrives.
                if (!activity.hasWindowFocus()) {
                    // Изчакай менюто да получи фокус.
                    activity.getWindow().getDecorView().postDelayed(self, 250);
                    return;
                }
                // The registration is removed only once focus is present, so a later post of this
                // instance stops at the identity check.
                ButtonHoldTutorial2.pendingRunnables.remove(activity);
                SharedPreferences prefs = activity.getSharedPreferences("button_hold_tutorial", Context.MODE_PRIVATE);
                // A stored practice_version above zero sends control to showButtonHoldTutorial
                // instead of this dialog. A missing key reads as -1 and falls through.
                if (prefs.getInt("practice_version", -1) > 0) { ButtonHoldTutorial2.showButtonHoldTutorial(activity); return; }
                // The dialogs map keyed by activity stops a second dialog from being built while
                // one is registered for this activity.
                if (activity.isFinishing() || activity.isDestroyed() || ButtonHoldTutorial2.dialogs.containsKey(activity)) return;
                SharedPreferences store = activity.getSharedPreferences("button_hold_tutorial", Context.MODE_PRIVATE);
                // An acknowledged_version above zero means the dialog is not shown again.
                if (store.getInt("acknowledged_version", -1) > 0) return;
                // This runnable wraps the same preferences and is handed only to the close
                // button's click listener below.
                ActionRunnable markShown = new ActionRunnable(2, store);
                AlertDialogView dialog = new AlertDialogView(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LinearLayout shell = new LinearLayout(activity);
                shell.setOrientation(LinearLayout.VERTICAL);
                int pad = ButtonHoldTutorial2.dpToPx(activity, 16);
                shell.setPadding(pad, pad, pad, pad);
                GradientDrawable shellBg = new GradientDrawable();
                shellBg.setColor(0xFF080A0D);
                shellBg.setCornerRadius(ButtonHoldTutorial2.dpToPx(activity, 24));
                shellBg.setStroke(ButtonHoldTutorial2.dpToPx(activity, 2), 0xFF666060);
                shell.setBackground(shellBg);

                Typeface montserrat = Typeface.createFromAsset(activity.getAssets(), "montserrat_semibold.ttf");
                PressHoldButtonView practiceButton = new PressHoldButtonView(activity, montserrat);
                // A height of 0 with weight 1 gives the practice button all vertical space left
                // after the instructions and the fixed 52 dp close button.
                shell.addView(practiceButton, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

                TextView instructions = new TextView(activity);
                instructions.setText("Задръж бутон за\nинформация и настройки");
                instructions.setTextColor(0xFFFFFFFF);
                instructions.setTypeface(montserrat);
                instructions.setTextSize(18);
                instructions.setGravity(Gravity.CENTER);
                instructions.setPadding(0, ButtonHoldTutorial2.dpToPx(activity, 8), 0, ButtonHoldTutorial2.dpToPx(activity, 12));
                shell.addView(instructions, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                Button close = new Button(activity);
                // The button starts disabled and shows 5, which matches the 5000 ms deadline given
                // to the countdown before its first run.
                close.setText("5");
                close.setEnabled(false);
                close.setTypeface(montserrat);
                close.setTextColor(0xFFFFFFFF);
                close.setBackgroundTintList(null);
                close.setBackground(ButtonHoldTutorial2.createTutorialBackground(activity, false));
                close.setOnClickListener(new ClickAction(close, markShown, dialog, activity, 0));
                shell.addView(close, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ButtonHoldTutorial2.dpToPx(activity, 52)));

                dialog.setContentView(shell);
                // Neither outside touches nor the back key close the dialog, so the close button's
                // listener is the way out.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                Handler liveTutorialHandler = new Handler(Looper.getMainLooper());
                CountdownTicker countdown =
                        new CountdownTicker(liveTutorialHandler, dialog, close, activity);
                dialog.setOnDismissListener(new DismissListener(countdown, practiceButton, activity, dialog));

                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setGravity(Gravity.CENTER);
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    // Wraps the dialog window's callback through TouchRouter. installCallback
                    // returns early if it is already wrapped.
                    TouchRouter.installCallback(window);
                    Rect visibleFrame = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                    // The visible frame can be empty before layout; in that case each dimension
                    // falls back to the display metrics.
                    int screenWidth = visibleFrame.width() > 0
                            ? visibleFrame.width()
                            : activity.getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = visibleFrame.height() > 0
                            ? visibleFrame.height()
                            : activity.getResources().getDisplayMetrics().heightPixels;
                    // Registered before show, so the containsKey check above blocks a second
                    // dialog from the moment this one appears.
                    ButtonHoldTutorial2.dialogs.put(activity, dialog);
                    dialog.show();
                    // The deadline is set right after show, and the countdown is run once at once
                    // so the first tick does not wait for a post.
                    countdown.deadline = SystemClock.uptimeMillis() + 5000L;
                    countdown.run();
                    // Caps the width at 380 dp but keeps it 24 dp narrower than the visible frame.
                    // For example, at density 2 on a 600 px frame: min(760, 552) = 552 px. Height
                    // works the same way with 560 dp, and Math.max keeps both at least 1 px.
                    window.setLayout(
                            Math.max(1, Math.min(ButtonHoldTutorial2.dpToPx(activity, 380), screenWidth - ButtonHoldTutorial2.dpToPx(activity, 24))),
                            Math.max(1, Math.min(ButtonHoldTutorial2.dpToPx(activity, 560), screenHeight - ButtonHoldTutorial2.dpToPx(activity, 24))));
                }
                break;
            }
        default:
                // Delegating branch: the same stale-instance check as mode 0, then no focus wait.
                Runnable self = this;
                if (ButtonHoldTutorial2.pendingRunnables.get(activity) != self) return;
                ButtonHoldTutorial2.pendingRunnables.remove(activity);
                ButtonHoldTutorial2.showButtonHoldTutorial(activity);
                break;
        }
    }
}
