package com.example.taxipro;

import java.util.WeakHashMap;

public abstract class SharedConfig {

    /**
     * Built once at class load and shared by every user.
     */
    public static final J3.y_2 sharedConfig;

    /**
     * Keys are held weakly, so an entry goes once its key is otherwise unreachable.
     */
    public static final WeakHashMap viewCache;

    static {
        J3.x_2 builder = new J3.x_2();
        builder.f = true;
        sharedConfig = new J3.y_2(builder);
        viewCache = new WeakHashMap<>();
    }
}
