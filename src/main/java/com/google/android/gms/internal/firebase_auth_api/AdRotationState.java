package com.google.android.gms.internal.firebase_auth_api;

/**
 * The app's ad rotation record (AdPlayerActivity.adState; R8 put it in this package):
 * c is the rotation order of slot numbers (int[]), a the index in c of the next ad that must be
 * shown in full, d the slot of the ad now on screen and b the elapsed-realtime ms it appeared
 * (-1 for none). AdCycleRunnable credits a full cycle when a reaches the end of c.
 */
public final class AdRotationState {
    public int a;
    public long b;
    public Object c;
    public int d;
}
