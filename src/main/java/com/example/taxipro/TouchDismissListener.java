package com.example.taxipro;

import android.view.MotionEvent;
import android.view.View;

// A touch down or a touch outside dismisses the fixed-camera overlay and is consumed.
public final class TouchDismissListener implements View.OnTouchListener {
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    int action = event.getActionMasked();
    if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_OUTSIDE) {
      // Other events are not consumed and reach the view normally.
      return false;
    }
    DrawerController.dismiss();
    return true;
  }
}
