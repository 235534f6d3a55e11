/*
 * Answers a yes/no question whose meaning depends on mode. Mode 0 is true when a Map request has
 * gone stale, any other mode is true when a password recovery request is still current. The two
 * modes have opposite polarity, so callers must know which mode they built.
 */
package com.example.taxipro;

import android.app.Activity;

import eu.lanlenor.authtest.PasswordRecoveryActivity;

import java.util.function.BooleanSupplier;

public final class ConditionCheck implements BooleanSupplier {

    public final int mode;
    public final int value;
    public final Object expected;
    public final Activity target;

    public ConditionCheck(Activity target, int value, Object expected, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.expected = expected;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (mode) {
            case 0: {
                Map map = (Map) target;
                int requestId = value;
                RouteSessionHolder routeSessionHolder = (RouteSessionHolder) expected;
                // Stale when the map is being destroyed, when a newer request has bumped
                // generation past requestId, or when the session check fails.
                return map.destroying || requestId != map.generation || !routeSessionHolder.checkSession();
            }
            default: {
                int requestId = value;
                PasswordRecoveryActivity recoveryActivity = (PasswordRecoveryActivity) target;
                // Current only when both the request id and the client id still match.
                return recoveryActivity.isCurrentSession(requestId)
                    && ((String) expected).equals(recoveryActivity.getClientId());
            }
        }
    }
}
