/*
 * Holds process-wide static state only: a main-looper handler, a refreshing flag, a listener list
 * and a session, none of it synchronized here.
 */
package com.example.taxipro;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class FlightStore {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean refreshing;
    public static final ArrayList listeners = new ArrayList();
    public static RouteSessionHolder session;
}
