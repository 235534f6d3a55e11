package com.example.taxipro;

public final class RegistrationCallback2 implements v0.m_2 {
    public final int mode;
    public final Registration2 registration;

    public RegistrationCallback2(Registration2 registration, int mode) {
        this.mode = mode;
        this.registration = registration;
    }

    /**
     * Both modes act the same: the error is ignored and nothing but the registration reference is
     * read.
     */
    @Override
    public final void a(v0.p_2 error) {
        Registration2 registration = this.registration;
        switch (mode) {
            case 0:
                int i = Registration2.zeroValue;
                registration.getClass();
                return;
            default:
                int i2 = Registration2.zeroValue;
                registration.getClass();
                return;
        }
    }
}
