/*
 * Keeps its elements in the array k, of which only the first l slots count; m is a shared instance
 * with no elements, and n is built from m and 0.
 */
package com.google.android.gms.internal.firebase_auth_api;

import java.util.Objects;

public final class l1 extends s0_2 {
    public static final l1 m = new l1(0, new Object[0]);
    public static final k0_2 n = new k0_2(m, 0);
    public final transient Object[] k;
    public final transient int l;

    @Override
    public final int g(Object[] dst) {
        Object[] array = this.k;
        int length = this.l;
        System.arraycopy(array, 0, dst, 0, length);
        return length;
    }

    @Override
    public final Object get(int index) {
        C0_2.l(index, this.l);
        // A null slot makes get throw NullPointerException instead of returning null.
        Object obj = this.k[index];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int i() {
        return 0;
    }

    @Override
    public final int h() {
        return this.l;
    }

    @Override
    public final Object[] j() {
        // Returns the backing array itself, not a copy, and its length can exceed l.
        return this.k;
    }

    @Override
    public final int size() {
        return this.l;
    }

    public l1(int length, Object[] array) {
        this.k = array;
        this.l = length;
    }
}
