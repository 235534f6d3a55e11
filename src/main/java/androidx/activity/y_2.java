/*
 * Holds one shared instance, a, of this empty d_2 subclass.
 */
package androidx.activity;

public final class y_2 extends com.bumptech.glide.d_2 {
    public static final y_2 a = new y_2();
}
