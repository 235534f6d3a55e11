/*
 * Click handler for one key of a PinKeypadView. All keys share the pad's pinBuffer and refresh its
 * dots after any change, and a full PIN is handed to the consumer.
 */
package com.example.taxipro;

import android.view.View;

import java.util.function.Consumer;

public final class PinPadKeyListener implements View.OnClickListener {
  public final PinKeypadView pad;
  public final int index;
  public final Consumer onDigitsEntered;
  public final String[] digits;

  public PinPadKeyListener(PinKeypadView pad, int index, Consumer onDigitsEntered, String[] digits) {
    this.pad = pad;
    this.index = index;
    this.onDigitsEntered = onDigitsEntered;
    this.digits = digits;
  }

  @Override
  public final void onClick(View view) {
    // Keys do nothing unless the pad's dirty flag is set.
    if (!pad.dirty) return;
    StringBuilder value = pad.pinBuffer;
    if (index == 9) {
      // Key 9 clears the whole entry; key 11 submits a complete 4-digit PIN.
      value.setLength(0);
      pad.updateDots();
    } else if (index == 11) {
      if (value.length() == 4) {
        String completePin = value.toString();
        // The buffer is emptied before the callback, so the consumer gets the PIN while the pad
        // already shows no dots.
        value.setLength(0);
        pad.updateDots();
        onDigitsEntered.accept(completePin);
      }
    } else if (value.length() < 4) {
      value.append(digits[index]);
      pad.updateDots();
    }
  }
}
