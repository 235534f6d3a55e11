/*
 * Runs one of three actions on the activity, chosen by action. Action 0 calls
 * BatteryMonitor.applyBrightness and redraws the decor view, and 1 passes the decor view and the
 * selected button style to ImageTintHelper.applyTint. Any other value builds the signals notice
 * dialog. The notice appears only for an activity mapped to TRUE in WeakRegistry.registry that is
 * neither finishing nor destroyed, has no entry in WeakRegistry.dialogRegistry, and has not stored
 * 142 as acknowledged_version. It holds one tappable image and is registered before it is shown.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

// Posted window tasks: reapply the brightness and redraw, tint the buttons, or show the signals notice until acknowledged.
public final class WindowSetupTask implements Runnable {
  public final int action;
  public final Activity activity;

  public WindowSetupTask(Activity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void run() {
    Activity activity = this.activity;
    switch (action) {
      case 0:
        BatteryMonitor.applyBrightness(activity);
        activity.getWindow().getDecorView().invalidate();
        return;
      case 1:
        ImageTintHelper.applyTint(activity.getWindow().getDecorView(), AppUtils.getSelectedButtonStyle(activity));
        return;
      default:
        // The dialogRegistry check keeps a repeated run from stacking a second notice.
        if (!Boolean.TRUE.equals(WeakRegistry.registry.get(activity))
                || activity.isFinishing()
                || activity.isDestroyed()
                || WeakRegistry.dialogRegistry.containsKey(activity)) {
          return;
        }

        SharedPreferences prefs =
                activity.getSharedPreferences("signals_install_notice", Context.MODE_PRIVATE);
        // With the -1 default, an activity with nothing stored shows the notice; only a stored 142
        // suppresses it.
        if (prefs.getInt("acknowledged_version", -1) == 142) {
          return;
        }

        AlertDialogView noticeDialog = new AlertDialogView(activity);
        noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_signals_install_notice);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setFocusable(true);
        imageView.setContentDescription("ВНИМАНИЕ! Всички сигнали са АКТИВНИ и не е нужно да си правите ЕКСПЕРИМЕНТИ. Благодаря за разбирането. Докоснете, за да затворите.");
        imageView.setOnClickListener(
                new AcknowledgeClickListener(1, prefs, noticeDialog));

        noticeDialog.setContentView(imageView);
        // Back and outside touches do not close it; the image's click listener is given the prefs
        // and the dialog.
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setOnDismissListener(
                new DismissListener2(0, activity, noticeDialog));

        Window window = noticeDialog.getWindow();
        // Without a window the dialog is dropped before it is registered or shown.
        if (window == null) {
          return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setPadding(0, 0, 0, 0);
        TouchRouter.installCallback(window);

        Rect screenBounds = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(screenBounds);
        // Display metrics are used when the visible frame reports no width or height.
        int screenWidth = screenBounds.width() > 0
                ? screenBounds.width()
                : activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = screenBounds.height() > 0
                ? screenBounds.height()
                : activity.getResources().getDisplayMetrics().heightPixels;
        // Largest popup of the image's aspect ratio that fits in 82% of the visible frame.
        int popupHeight = Math.max(
                1,
                Math.min(
                        Math.round(screenHeight * 0.82f),
                        Math.round(screenWidth * 0.82f / 0.80396473f)));
        // For a 1080×1920 frame, 82% of the height is 1574, while the width limit gives
        // round(885.6 / 0.80396473) = 1102. The popup is therefore 1102 tall, and its width comes
        // from DimensionUtils with the same ratio.
        int popupWidth = DimensionUtils.computeHeight(popupHeight, 0.80396473f, 1);

        // Registered before show(), so a task that runs while the dialog is open finds the entry
        // and returns.
        WeakRegistry.dialogRegistry.put(activity, noticeDialog);
        noticeDialog.show();
        window.setLayout(popupWidth, popupHeight);
    }
  }
}
