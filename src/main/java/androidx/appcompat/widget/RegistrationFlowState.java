package androidx.appcompat.widget;

/**
 * The app's own registration flow holder of SmsRegistrationActivity (R8 put it in this package; it
 * is no AppCompat class): the current step (an index into Step.values()), whether a phone has been
 * chosen, and that phone.
 */
public final class RegistrationFlowState {
    public int step;
    public boolean phoneChosen;
    public Object phone;
}
