package androidx.appcompat.widget;

/**
 * The app's own registration flow holder of SmsRegistrationActivity (R8 put it in this package; it
 * is no AppCompat class): a is the current step (an index into Step.values()), b tells whether a
 * phone has been chosen, c holds that phone.
 */
public final class RegistrationFlowState {
    public int a;
    public boolean b;
    public Object c;
}
