/*
 * Deferred check that asks the activity, on each getAsBoolean call, whether the request numbered
 * by index is still the current one.
 */
package eu.lanlenor.authtest;

import java.util.function.BooleanSupplier;

public final class ValidationSupplier implements BooleanSupplier {
    public final SmsRegistrationActivity activity;
    public final int index;

    public ValidationSupplier(SmsRegistrationActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public boolean getAsBoolean() {
        return activity.isCurrentRequest(index);
    }
}
