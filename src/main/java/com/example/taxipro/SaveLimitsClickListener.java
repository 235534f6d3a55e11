/*
 * Save button of the tariff dialog. It reads eight amounts in euros, converts them to cents, and
 * writes them to the meter store's preferences; the dialog closes only if that write succeeds.
 */
package com.example.taxipro;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.function.Supplier;

public final class SaveLimitsClickListener implements View.OnClickListener {

    public final EditText[] fields;
    public final MeterStore state;
    public final AlertDialog dialog;

    public SaveLimitsClickListener(EditText[] editTextArr, MeterStore store, AlertDialog alertDialog, BaseActivity baseActivity) {
        this.fields = editTextArr;
        this.state = store;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View unused) {
        boolean allValid = false;
        EditText[] fieldArray = fields;
        // СТОЙНОСТИ В ЦЕНТОВЕ
        int[] cents = new int[8];

        // Each field is trimmed, a comma is read as a decimal point, and the value is shifted two
        // places: "12,5" becomes 1250. A third decimal, such as "1.234", throws because it leaves
        // a fraction of a cent. Blank text, non-numbers and values outside 0 to 100000 cents also
        // fail. The first bad field gets the error and nothing is saved.
        for (int f = 0; f < 8; f++) {
            try {
                int v = new BigDecimal(fieldArray[f].getText().toString().trim().replace(',', '.'))
                        .movePointRight(2)
                        .intValueExact();
                cents[f] = v;
                if (v < 0 || v > 100000) {
                    throw new IllegalArgumentException();
                }
            } catch (RuntimeException unused2) {
                fieldArray[f].setError("Въведете от 0 до 1000 € с до 2 знака след запетаята");
                return;
            }
        }

        MeterStore state = this.state;
        String ownerId = state.ownerId;
        // Saving also needs a non-empty owner id that still matches the current one, an open
        // store, and a state that is not enabled; if any check fails, the dialog stays open with
        // no message.
        if (!ownerId.isEmpty()
                && !state.closed
                && ownerId.equals(((Supplier) state.ownerIdSupplier).get())
                && !state.getState().enabled) {
            boolean inRange = true;
            for (int f = 0; f < 8; f++) {
                int v = cents[f];
                if (v < 0 || v > 100000) {
                    inRange = false;
                    break;
                }
            }
            if (inRange) {
                SharedPreferences.Editor editor = state.prefs.edit();
                for (int f = 0; f < 8; f++) {
                    editor.putInt(MeterStore.TARIFF_KEYS[f], cents[f]);
                }
                // commit writes synchronously, and its result decides whether the dialog closes.
                allValid = editor.commit();
            }
        }

        if (allValid) {
            dialog.dismiss();
        }
    }
}
