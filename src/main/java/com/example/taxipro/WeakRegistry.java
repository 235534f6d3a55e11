package com.example.taxipro;

import android.app.Activity;

import java.util.WeakHashMap;

public abstract class WeakRegistry {
    /**
     * Keys are held weakly, and entries disappear after their key is collected. WeakHashMap is not
     * synchronized.
     */
    public static final WeakHashMap registry = new WeakHashMap<>();

    /** Open dialog per activity; activities are held weakly. */
    public static final WeakHashMap<Activity, AlertDialogView> dialogRegistry = new WeakHashMap<>();
}
