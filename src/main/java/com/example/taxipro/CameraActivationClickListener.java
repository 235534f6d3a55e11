/*
 * Handles a tap on the yes or no button of an overlay prompt and, in one case, swaps the prompt
 * for a numeric entry form in the same container. Non-zero modes answer "no" at once. Mode 0
 * answers "yes" when PendingView already counts an active item, and otherwise opens the form only
 * for the prompt PendingView tracks at this index. The decision and the one-time form depend on
 * static state in PendingView. The form's buttons are wired to LimitClickListener and
 * ClickAction2, and the overlay window is made focusable so the field can take keyboard input.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.UUID;

public final class CameraActivationClickListener implements View.OnClickListener {
    /**
     * Position of the prompt, compared with PendingView.activeIndex and passed on to every
     * response and listener built here.
     */
    public final int index;
    public final String tag;
    public final CameraActivationView container;
    public final Context context;
    public final Button yesButton;
    public final Button noButton;

    /**
     * 0 marks the button that may answer yes or open the form; any other value makes the tap a
     * plain "no".
     */
    public final int mode;

    public CameraActivationClickListener(Context ctx, int index, String tag, CameraActivationView container,
                                     Button yes, Button no, int mode) {
        this.mode = mode;
        this.context = ctx;
        this.index = index;
        this.tag = tag;
        this.container = container;
        this.yesButton = yes;
        this.noButton = no;
    }

    @Override
    public void onClick(View v) {
        if (mode != 0) {
            PendingView.sendResponse(context, index, "no", tag, container, yesButton, noButton, null, null);
            return;
        }

        // A positive PendingView.activeCount short-circuits to "yes" without building the form.
        boolean alreadyActive = PendingView.activeCount > 0;
        if (alreadyActive) {
            PendingView.sendResponse(context, index, "yes", tag, container, yesButton, noButton, null, null);
            return;
        }
        // All three must hold: a tracked prompt, at this index, with no form shown yet; if any
        // fails the tap does nothing. limitInputShown is set right after, so a second tap on the
        // same prompt finds it true and is ignored.
        if (PendingView.activePrompt != null && PendingView.activeIndex == index && !PendingView.limitInputShown) {
            PendingView.clearPending();
            PendingView.limitInputShown = true;
            // Old children are removed so the form replaces the prompt inside the same container,
            // and so inside the same overlay window.
            container.removeAllViews();
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFF353835);
            bg.setCornerRadius(container.dp(18));
            bg.setStroke(container.dp(3), 0xFFBDBDBD);
            container.setBackground(bg);
            // Padding equals the 3dp stroke width, which keeps the children inside the border.
            container.setPadding(container.dp(3), container.dp(3), container.dp(3), container.dp(3));

            TextView banner = new TextView(context);
            banner.setText("\u041e\u0413\u0420\u0410\u041d\u0418\u0427\u0415\u041d\u0418\u0415 (км/ч)");
            banner.setTextColor(0xFFFFFFFF);
            banner.setTextSize(20f);
            banner.setGravity(Gravity.CENTER);
            banner.setPadding(0, PendingView.dpToPx(context, 12), 0, PendingView.dpToPx(context, 12));
            container.addView(banner);

            final EditText editText = new EditText(context);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setSingleLine(true);
            // The length filter caps entry at three digits (at most 999), and TYPE_CLASS_NUMBER
            // without signed or decimal flags allows digits only; the 10–160 in the hint is not
            // checked in this method.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            editText.setTextColor(0xFF000000);
            editText.setBackgroundColor(0xFFFFFFFF);
            editText.setHintTextColor(0xFF555555);
            editText.setTextSize(26f);
            editText.setHint("10" + '\u2013' + "160");
            editText.setContentDescription("\u041e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0438\u0435 \u0432 \u043a\u0438\u043b\u043e\u043c\u0435\u0442\u0440\u0438 \u0432 \u0447\u0430\u0441");
            editText.setGravity(Gravity.CENTER);
            container.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    PendingView.dpToPx(context, 64)));

            LinearLayout buttons = new LinearLayout(context);
            Button save = new Button(context);
            Button cancel = new Button(context);
            save.setText("\u0417\u0410\u041f\u0410\u0417\u0418");
            cancel.setText("\u041d\u0415 \u0417\u041d\u0410\u041c");
            save.setTextSize(19f);
            cancel.setTextSize(19f);
            buttons.addView(save, new LinearLayout.LayoutParams(0, PendingView.dpToPx(context, 64), 1));
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, PendingView.dpToPx(context, 64), 1));
            container.addView(buttons);

            HashMap overlays = new HashMap<>();
            LimitClickListener state = new LimitClickListener(editText, overlays, context, index, container, save, cancel);
            save.setOnClickListener(state);
            // A UUID string is 36 characters with four hyphens, so removing them leaves 32 hex
            // characters; only the cancel listener receives this token.
            String token = UUID.randomUUID().toString().replace("-", "");
            cancel.setOnClickListener(new LimitClickListener(context, index, token, container, save, cancel, editText));

            Button back = new Button(context);
            // Kept in a static field so code outside this listener can reach the back button of
            // the open form.
            PendingView.backButton = back;
            back.setText("\u041d\u0410\u0417\u0410\u0414");
            back.setTextSize(19f);
            back.setContentDescription("\u0417\u0430\u0442\u0432\u043e\u0440\u0438 \u0431\u0435\u0437 \u043e\u0442\u0433\u043e\u0432\u043e\u0440");
            container.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    PendingView.dpToPx(context, 56)));
            back.setOnClickListener(new ClickAction2(3, container));

            // When no overlay is registered for this container, the window flags are left as they
            // are.
            OverlayWindow overlay = BannerOverlays.banners.get(container);
            if (overlay != null) {
                WindowManager.LayoutParams layoutParams = overlay.layoutParams;
                // Clearing FLAG_NOT_FOCUSABLE lets the overlay window take focus so the keyboard
                // can type into the field, and SOFT_INPUT_ADJUST_RESIZE resizes the window while
                // the keyboard is shown.
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                // updateViewLayout throws for a view not attached to the window manager, so a
                // detached overlay only has its params object edited.
                if (overlay.attached) {
                    overlay.windowManager.updateViewLayout(container, layoutParams);
                }
            }

            editText.requestFocus();
            // Runs 200 ms after requestFocus, on the field's handler, with the container, context,
            // field and mode 7.
            editText.postDelayed(new androidx.emoji2.text.k_2(container, context, editText, 7), 200L);
        }
    }
}
