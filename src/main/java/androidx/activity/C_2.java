/*
 * Forwards a platform back-invoked event to the object in b, using a to choose whether to call
 * invoke on a B_2, C on a G_2, or run it as a Runnable.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;

public final class C_2 implements OnBackInvokedCallback {
    public final int a;
    public final Object b;

    public C_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    public final void onBackInvoked() {
        // a selects what kind of target b holds
        switch (this.a) {
            case 0:
                ((B_2) this.b).invoke();
                break;
            case 1:
                ((androidx.appcompat.app.G_2) this.b).C();
                break;
            default:
                ((Runnable) this.b).run();
                break;
        }
    }
}
