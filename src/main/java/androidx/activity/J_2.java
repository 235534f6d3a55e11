/*
 * Stores two integers; the constructor's callback argument is not kept.
 */
package androidx.activity;

public final class J_2 {
    public final int a;
    public final int b;

    public J_2(int i, int i2, functions.Callback callback) {
        this.a = i;
        this.b = i2;
    }
}
