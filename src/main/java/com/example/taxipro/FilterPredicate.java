/*
 * A single Predicate whose test depends on kind. Kind 0 keeps inactive PendingAlerts whose title
 * is not in the target HashSet. Kind 1 asks DriverAccessGuard whether an alert's note is
 * restricted for the target controller's context. Any other kind asks the same for a map Feature's
 * "type" property, checked against the target Map.
 */
package com.example.taxipro;

import java.util.HashSet;
import java.util.function.Predicate;

import org.maplibre.geojson.Feature;

public final class FilterPredicate implements Predicate {

    public final int kind;
    public final Object target;

    public FilterPredicate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object obj) {
        boolean z;

        Object target = this.target;
        switch (kind) {
            case 0:
                PendingAlert pendingAlert = (PendingAlert) obj;
                if (!pendingAlert.active && !((HashSet) target).contains(pendingAlert.title)) {
                    z = true;
                    break;
                } else {
                    z = false;
                    break;
                }
            case 1:
                PendingAlert pendingAlert2 = (PendingAlert) obj;
                z = DriverAccessGuard.isSignalRestricted(((SignalAlertController) target).context, pendingAlert2.note);
                break;
            default:
                Feature feature = (Feature) obj;
                int i = Map.DEFAULT_MODE;

                Map map = (Map) target;
                map.getClass();
                z = DriverAccessGuard.isSignalRestricted(map, feature.getStringProperty("type"));
                break;
        }
        return z;
    }
}
