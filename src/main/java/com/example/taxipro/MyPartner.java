/*
 * Partner hub screen that shows a layout with partner buttons when access is open, and a notice
 * panel when PartnerAccessManager reports access as restricted. The three visible buttons get
 * PartnerClickListener codes 1 to 3. openPartnerList passes its mode to PartnerList as the "image"
 * extra. A ClientInfoProvider is started on every resume and, if running, stopped on pause by
 * removing its scheduled task and unregistering its local broadcast receiver.
 */
package com.example.taxipro;

import androidx.core.view.ViewCompat;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;


public class MyPartner extends BaseActivity {
  public static final int NONE = 0;
  public ImageButton firstButton;
  public ImageButton secondButton;
  public ImageButton thirdButton;
  public ImageButton hiddenButton;
  public boolean locked;
  public ClientInfoProvider refreshTask;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EdgeToEdge.enable(this);
    // Access is checked once here; the chosen layout stays until the activity is recreated.
    locked = PartnerAccessManager.isAccessRestricted(this);
    refreshTask = new ClientInfoProvider(this, new PartnerRunnable(this, 0));
    if (!locked) {
      setContentView(R.layout.activity_my_partner);
      View root = findViewById(R.id.main);
      InsetsListener insets = new InsetsListener(7);
      ViewCompat.setOnApplyWindowInsetsListener(root, insets);
      ((ImageButton) findViewById(R.id.partner_back)).setOnClickListener(new PartnerClickListener(this, 0));
      firstButton = findViewById(R.id.btnPartnerFirst);
      secondButton = findViewById(R.id.btnPartnerSecond);
      thirdButton = findViewById(R.id.btnPartnerThird);
      hiddenButton = findViewById(R.id.btnPartnerHidden);
      hiddenButton.setVisibility(4);
      // The fourth button is disabled here and again on each resume.
      hiddenButton.setEnabled(false);
      firstButton.setOnClickListener(new PartnerClickListener(this, 1));
      secondButton.setOnClickListener(new PartnerClickListener(this, 2));
      thirdButton.setOnClickListener(new PartnerClickListener(this, 3));
      // Returning here keeps the notice panel from replacing the layout.
      return;
    }
    // In the restricted case the button fields stay null, and onResume's null check depends on
    // that.
    OverlayPanel screen = new OverlayPanel(this, "ПАРТНЬОРИ", new PartnerRunnable(this, 1), NONE, new ActionRunnable2(NONE), "");
    screen.actionButton.setVisibility(4);
    screen.topContent.addView(screen.createLabel(20, -1, "Достъпът до партньорите още не е активен."));
    setContentView(screen);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // refreshTask is created in both branches of onCreate, so it runs whether or not access is
    // restricted.
    if (refreshTask != null) refreshTask.start();
    AppVersionReporter.report(this);
    if (hiddenButton != null) {
      hiddenButton.setEnabled(false);
      hiddenButton.setAlpha(1.0f);
    }
  }

  @Override
  public final void onPause() {
    ClientInfoProvider provider = refreshTask;
    // Only a running provider is stopped, so a pause with nothing started does nothing.
    if (provider != null && provider.running) {
      provider.running = false;
      ((Handler) provider.handler).removeCallbacks((Runnable) provider.task);
      LocalBroadcastManager.getInstance((BaseActivity) provider.activity).unregisterReceiver((androidx.appcompat.app.AppBroadcastReceiver) provider.receiver);
    }
    super.onPause();
  }

  public final void openPartnerList(int mode) {
    // Still locked: rebuild the screen so the notice is shown.
    if (PartnerAccessManager.isAccessRestricted(this)) {
      recreate();
      return;
    }
    // Access is open at this point, so the partner list opens with the given mode.
    startActivity(new Intent(this, PartnerList.class).putExtra("image", mode));
  }

}
