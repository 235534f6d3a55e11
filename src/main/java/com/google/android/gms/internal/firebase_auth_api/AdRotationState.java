package com.google.android.gms.internal.firebase_auth_api;

/**
 * The app's ad rotation record (AdPlayerActivity.adState; R8 put it in this package):
 * order is the rotation order of slot numbers (int[]), nextIndex the index in order of the next ad
 * that must be shown in full, currentSlot the slot of the ad now on screen and shownAt the
 * elapsed-realtime ms it appeared (-1 for none). AdCycleRunnable credits a full cycle when
 * nextIndex reaches the end of order.
 */
public final class AdRotationState {
    public int nextIndex;
    public long shownAt;
    public Object order;
    public int currentSlot;
}
