/*
 * Watches the phone field and, on every change, restarts a debounced check of the typed number.
 * Each refresh bumps the version counter, cancels the pending check and any queued requests tagged
 * with the lock object, and enables or disables the second field. A number of 9 to 15 digits
 * schedules the check runnable 400 ms later, so rapid typing sends only the last value.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class PhoneInputWatcher implements TextWatcher {

    public final MainActivity activity;
    public final EditText phoneField;
    public final EditText inputField;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Used as the Volley tag, so cancelAll(lock) affects only requests tagged with this object.
     */
    public final Object lock = new Object();

    public final ActionRunnable checkRunnable = new ActionRunnable(10, this);

    /**
     * Mirrors whether the second field is currently configured as enabled; resetInput compares
     * against it to skip repeated work.
     */
    public boolean enabled;
    public boolean checking;

    /**
     * Incremented on every refresh, so each edit gets a new value.
     */
    public int version;

    public PhoneInputWatcher(MainActivity activity, EditText phoneField, EditText inputField) {
        this.activity = activity;
        this.phoneField = phoneField;
        this.inputField = inputField;
        FormUtils.configureInputField(inputField, false);
        phoneField.addTextChangedListener(this);
        // Runs once at construction so the second field already matches any phone text that is
        // present.
        refreshState();
    }

    public final void refreshState() {

        this.version++;
        this.handler.removeCallbacks(this.checkRunnable);

        MainActivity activity = this.activity;
        RequestQueueHolder.getRequestQueue(activity).cancelAll(lock);

        String phone = phoneField.getText().toString().trim();
        // Enables the second field only when the typed number exactly matches the stored phone and
        // the stored role is SUPER_ADMIN.
        resetInput(isSuperAdminPhone(activity, phone));

        // Shorter, longer or non-digit input is never checked; for example, 8 digits do not match
        // and 9 do.
        if (phone.matches("[0-9]{9,15}")) {
            this.handler.postDelayed(this.checkRunnable, 400L);
        }
    }

    public static boolean isSuperAdminPhone(Context context, String phone) {
        // Defaults of an empty phone and a USER role mean a missing preference can never match.
        SharedPreferences prefs = context.getSharedPreferences("driver_prefs", 0);
        String storedPhone = prefs.getString("phone", "");
        String role = prefs.getString("role", "USER");
        return phone != null
                && phone.matches("[0-9]{9,15}")
                && phone.equals(storedPhone)
                && "SUPER_ADMIN".equals(role);
    }

    public final void resetInput(boolean isSuperAdmin) {
        // No action when the state is unchanged, so typing does not keep clearing the second
        // field.
        if (isSuperAdmin == this.enabled) {
            return;
        }
        this.enabled = isSuperAdmin;
        EditText inputField = this.inputField;
        // The field is emptied on every switch, so no text typed in one state carries over to the
        // other.
        inputField.setText("");
        FormUtils.configureInputField(inputField, isSuperAdmin);

        if (inputField.hasFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    this.activity.getSystemService("input_method");
            if (imm != null) {
                // A focused field would keep the old input configuration until the input method
                // restarts.
                imm.restartInput(inputField);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        refreshState();
    }
}
