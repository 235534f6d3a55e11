/*
 * Observes a fragment activity's lifecycle and, on ON_CREATE only, gives the back dispatcher i the
 * platform OnBackInvokedDispatcher obtained for activity j, then calls the dispatcher's d with its
 * field g.
 */
package androidx.activity;

import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.z_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class h implements LifecycleEventObserver {
    public final G_2 i;
    public final z_2 j;

    public h(G_2 onBackPressedDispatcher, z_2 fragmentActivity) {
        this.i = onBackPressedDispatcher;
        this.j = fragmentActivity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            OnBackInvokedDispatcher invokedDispatcher = i_2.a(this.j);
            G_2 onBackPressedDispatcher = this.i;
            // Assigned before d is called, so e already holds the new dispatcher when d runs.
            onBackPressedDispatcher.e = invokedDispatcher;
            onBackPressedDispatcher.d(onBackPressedDispatcher.g);
        }
    }
}
