package com.example.taxipro;

import android.view.View;

/**
 * One listener class serves many screens, and mode picks the branch. It implements two callback
 * interfaces, so the same mode value is read by both a() and g(). Mode 10 has no case of its own
 * in g() and takes the default branch there.
 */
public final class InsetsListener implements J.q_2, v0.m_2 {
    public final int mode;

    public InsetsListener(int mode) { this.mode = mode; }

    private void ignoreError(v0.p_2 error) {}

    /**
     * Mode 10 drops the error without any output. Every other mode prints the stack trace and
     * returns normally, so no error is rethrown from here.
     */
    @Override
    public final void a(v0.p_2 error) {
        switch (this.mode) {
            case 10:
                break;
            default:
                int i = ZoneListActivity.DEFAULT_MODE;
                error.printStackTrace();
                break;
        }
    }

    // Applies the window insets to the view as padding.
    @Override
    public final J.x0_2 g(View view, J.x0_2 insets) {
        // setPadding replaces whatever padding the view had from its layout, so each branch
        // overwrites it on every insets pass. Every branch returns the same insets object it
        // received.
        switch (this.mode) {
            case 0: {
                int i = BalonFast.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 1: {
                int i = DeviceSettingsActivity.DEFAULT_PAGE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 2: {
                int i = ExitAccount.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 3: {
                int i = ExitMenu.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 4: {
                int i = FloatingChoiceActivity.DEFAULT_FLAG;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 5: {
                int i = FriendsActivity.DEFAULT_INDEX;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 6: {
                int i = MainActivity.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 7: {
                int i = MyPartner.NONE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 8: {
                int i = PanicMapActivity.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 9: {
                int i = PartnerList.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 11: {
                String[] names = Registration1.regionNames;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 12: {
                int i = Registration2.zeroValue;
                J.v0_2 impl = insets.a;
                A.d_2 bars = impl.f(7);
                // Unlike the other cases, this one also reads f(8).
                A.d_2 ime = impl.f(8);
                // The bottom padding takes the larger of the two bottom values. For example,
                // bars.d 48 and ime.d 830 give 830. When ime.d is 0, the 48 is kept.
                view.setPadding(bars.a, bars.b, bars.c, Math.max(bars.d, ime.d));
                return insets;
            }
            case 13: {
                int i = Registration3.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 14: {
                String[] names = RegistrationCarActivity.CAR_MAKES;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 15: {
                int i = RegistrationCodeActivity.DEFAULT_FLAG;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 16: {
                int i = RegistrationDisclaimerActivity.DEFAULT_FLAG;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 17: {
                String[] names = RegistrationPhoneActivity.languageNames;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 18: {
                int i = RegistrationRoleActivity.defaultRole;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 19: {
                int i = SearchMenuActivity.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 20: {
                int i = SetingsMenu.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 21: {
                int i = SettingsMenuActivity.NO_STATE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 22: {
                int i = SignalActivity.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 23: {
                int i = SignalActivity2.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 24: {
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 25: {
                int i = SupportActivity.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 26: {
                int i = UpdateActivity.defaultFlags;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            case 27: {
                int i = ViberChat.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            // This branch takes mode 10 and any value outside 0..27, and pads exactly like the
            // ordinary cases.
            default: {
                int i = WelcomeActivity.DEFAULT_MODE;
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
        }
    }
}
