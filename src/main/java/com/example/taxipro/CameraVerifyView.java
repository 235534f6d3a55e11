package com.example.taxipro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The card asking the driver to confirm a fixed camera: its sign (legacy or axis), the question,
 * and ДА / НЕ buttons.
 */
public final class CameraVerifyView extends LinearLayout {
    public final ImageView sign;
    public final TextView question;
    public final Button confirmButton;
    public final Button rejectButton;

    public CameraVerifyView(Context context, boolean legacy) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DrawerController.dp(context, 12);
        setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE000000);
        background.setCornerRadius(2 * pad);
        background.setStroke(DrawerController.dp(context, 2), 0xFF666060);
        setBackground(background);

        sign = new ImageView(context);
        sign.setImageResource(legacy ? R.drawable.legacy_fixed_camera_sign : R.drawable.axis_fixed_camera_sign);
        sign.setAdjustViewBounds(true);
        addView(sign, new LayoutParams(LayoutParams.MATCH_PARENT, DrawerController.dp(context, 160)));

        question = new TextView(context);
        question.setText("Има ли стационарна камера тук?");
        question.setTextColor(Color.WHITE);
        question.setTextSize(20f);
        question.setGravity(Gravity.CENTER);
        addView(question, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        confirmButton = new Button(context);
        confirmButton.setText("ДА");
        rejectButton = new Button(context);
        rejectButton.setText("НЕ");
        buttons.addView(confirmButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(rejectButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
