/*
 * Produces saved-state Bundles for one of three providers chosen by a. These are the activity
 * result registry of the z_2 activity in b, a step that moves that activity's fragments toward
 * CREATED and dispatches ON_STOP, or the X() result of an O_2.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.O_2;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import state.StateProvider;

public final class f_2 implements StateProvider {
    public final int a;
    public final Object b;

    public f_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Bundle saveState() {
        switch (this.a) {
            case 0:
                Bundle bundleOf = new Bundle();
                m_2 registry = ((androidx.fragment.app.z_2) this.b).q;
                registry.getClass();
                // Request codes and keys are read from the same LinkedHashMap, so both lists share
                // its iteration order and index n of one matches index n of the other.
                LinkedHashMap registered = registry.b;
                bundleOf.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList(registered.values()));
                bundleOf.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList(registered.keySet()));
                bundleOf.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList(registry.d));
                // The pending results are copied into a new Bundle rather than put in directly.
                bundleOf.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", new Bundle(registry.g));
                return bundleOf;
            case 1:
                androidx.fragment.app.y_2 host;
                Lifecycle.State state;
                androidx.fragment.app.z_2 activity = (androidx.fragment.app.z_2) this.b;
                // Repeat until no fragment state had to be lowered
                do {
                    host = (androidx.fragment.app.y_2) activity.B.i;
                    state = Lifecycle.State.CREATED;
                } while (androidx.fragment.app.z_2.s(host.l, state));
                // ON_STOP is dispatched only after the loop ends, and this provider returns an
                // empty Bundle because it saves no data of its own.
                activity.C.d(Lifecycle.Event.ON_STOP);
                return new Bundle();
            default:
                return ((O_2) this.b).X();
        }
    }
}
