/*
 * Holds six tests in one Predicate, and the constructor's kind picks which one runs: expired road
 * events, an "Authorization" header name, stale timestamped entries, online JSON entries or active
 * pending alerts.
 */
package com.example.taxipro;

import android.os.SystemClock;

import java.util.function.Predicate;

import org.json.JSONObject;

public final class ItemPredicate implements Predicate {
    public final int kind;
    public ItemPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        boolean result = true;
        boolean check;
        switch (kind) {
            case 0:
                // Kinds 0 and 1 are identical. Each is true once expires, in epoch milliseconds,
                // is at or before the current time.
                check = ((ApiRoadData.Event) obj).expires > System.currentTimeMillis();
                result = !check;
                break;
            case 1:
                check = ((ApiRoadData.Event) obj).expires > System.currentTimeMillis();
                result = !check;
                break;
            case 2:
                check = "Authorization".equalsIgnoreCase((String) obj);
                result = check;
                break;
            case 3:
                // elapsedRealtime ignores wall-clock changes. An entry exactly 120000 ms old still
                // gives false, and one millisecond later it gives true.
                long elapsed = SystemClock.elapsedRealtime() - ((TimestampedEntry) obj).createdAt;
                result = !(elapsed <= 120000);
                break;
            case 4:
                int index = FriendsActivity.DEFAULT_INDEX;
                // A missing is_online counts as 0, so only an explicit 1 matches.
                int n = ((JSONObject) obj).optInt("is_online", 0);
                result = n == 1;
                break;
            default:
                result = ((PendingAlert) obj).active;
                break;
        }
        return result;
    }
}
