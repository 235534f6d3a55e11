/*
 * Pads screen root views by the system bar insets, and also acts as a Volley error listener. Every
 * inset branch sets the view's padding to the current system-bar insets and returns the insets
 * unconsumed. Only mode 12 also lifts the bottom edge for the on-screen keyboard. The error
 * callback only logs: mode 10 discards the error, and every other mode prints its stack trace.
 */
package com.example.taxipro;

import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * One listener class serves many screens, and mode picks the branch. It implements two callback
 * interfaces, so the same mode value is read by both onErrorResponse() and onApplyWindowInsets().
 * Mode 10 has no case of its own in onApplyWindowInsets() and takes the default branch there.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener, Response.ErrorListener {
    /**
     * Fixed at construction. Values 0–9 and 11–27 have their own inset case, and 10 or any value
     * outside that range reaches the default inset branch.
     */
    public final int mode;

    public InsetsListener(int mode) { this.mode = mode; }

    private void ignoreError(VolleyError error) {}

    /**
     * No retry, dialog or state change happens here; the failed request simply ends after the log,
     * or silently in mode 10.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (this.mode) {
            case 10:
                break;
            default:
                int i = ZoneListActivity.DEFAULT_MODE;
                // printStackTrace writes to standard error, which Android routes to logcat.
                error.printStackTrace();
                break;
        }
    }

    // Applies the window insets to the view as padding.
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Cases 0–9, 11, 13–27 and the default all apply the same system-bar padding, and only
        // case 12 adds the IME insets, so a change to the padding rule has to be repeated in each
        // case.
        switch (this.mode) {
            case 0: {
                int i = BalonFast.DEFAULT_MODE;
                // systemBars() covers the status and navigation bars together, in pixels; for
                // example, a 63 px status bar and a 126 px navigation bar at the bottom give
                // padding (0, 63, 0, 126).
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // setPadding replaces rather than adds, so padding from the layout is discarded,
                // and repeated dispatches, such as after rotation, do not pile up.
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // Returning the insets unconsumed lets the framework pass them on to the view's
                // children as well.
                return insets;
            }
            case 1: {
                int i = DeviceSettingsActivity.DEFAULT_PAGE;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 2: {
                int i = ExitAccount.INIT_MARKER;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 3: {
                int i = ExitMenu.INIT_MARKER;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 4: {
                int i = FloatingChoiceActivity.DEFAULT_FLAG;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 5: {
                int i = FriendsActivity.DEFAULT_INDEX;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 6: {
                int i = MainActivity.DEFAULT_MODE;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 7: {
                int i = MyPartner.NONE;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 8: {
                int i = PanicMapActivity.DEFAULT_MODE;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 9: {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 11: {
                String[] names = Registration1.regionNames;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            // Screens that need their content above the keyboard must use this mode; in every
            // other mode the bottom padding stays at the bar height when the keyboard opens.
            case 12: {
                int i = Registration2.zeroValue;
                WindowInsetsCompat impl = insets;
                Insets bars = impl.getInsets(WindowInsetsCompat.Type.systemBars());
                // Unlike the other cases, this one also reads the IME insets.
                Insets ime = impl.getInsets(WindowInsetsCompat.Type.ime());
                // The bottom padding takes the larger of the two bottom values. For example,
                // bars.bottom 48 and ime.bottom 830 give 830. When ime.bottom is 0, the 48 is kept.
                view.setPadding(bars.left, bars.top, bars.right, Math.max(bars.bottom, ime.bottom));
                return insets;
            }
            case 13: {
                int i = Registration3.zeroValue;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 14: {
                String[] names = RegistrationCarActivity.CAR_MAKES;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 15: {
                int i = RegistrationCodeActivity.DEFAULT_FLAG;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 16: {
                int i = RegistrationDisclaimerActivity.DEFAULT_FLAG;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 17: {
                String[] names = RegistrationPhoneActivity.languageNames;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 18: {
                int i = RegistrationRoleActivity.ROLE_NONE;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 19: {
                int i = SearchMenuActivity.CLASS_INIT_TRIGGER;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 20: {
                int i = SetingsMenu.CLASS_INIT_TRIGGER;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 21: {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 22: {
                int i = SignalActivity.DEFAULT_MODE;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 23: {
                int i = SignalActivity2.DEFAULT_MODE;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 24: {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 25: {
                int i = SupportActivity.DEFAULT_MODE;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 26: {
                int i = UpdateActivity.defaultFlags;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            case 27: {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            // Reached by mode 10 and by any value outside 0–27, and it pads exactly as the
            // numbered cases do.
            default: {
                int i = WelcomeActivity.INIT_MARKER;
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
        }
    }
}
