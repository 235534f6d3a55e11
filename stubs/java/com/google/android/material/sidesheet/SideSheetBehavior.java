// Stand-in for Material's SideSheetBehavior (Material 1.8+; the Material 1.4.0 served here has no
// side sheets): a CoordinatorLayout behaviour that keeps a sheet view expanded (at its laid-out
// place) or hidden (moved out past the right edge). Only the members that code merged into the app
// calls; the app itself shows no side sheet.
package com.google.android.material.sidesheet;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import java.lang.ref.WeakReference;

public class SideSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;

    public WeakReference<V> viewRef;
    private int state = STATE_EXPANDED;

    public SideSheetBehavior() {
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        if (viewRef == null) {
            viewRef = new WeakReference<>(child);
        }
        parent.onLayoutChild(child, layoutDirection);
        applyOffset(child, state);
        return true;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            throw new IllegalArgumentException("STATE_" + (state == STATE_DRAGGING ? "DRAGGING" : "SETTLING")
                    + " should not be set externally.");
        }
        V child = viewRef == null ? null : viewRef.get();
        if (child == null) {
            setStateInternal(state);
            return;
        }
        startSettling(child, state, false);
    }

    public void setStateInternal(int state) {
        this.state = state;
    }

    /** Moves the sheet straight to the place of state (no animation) and takes that state. */
    public void startSettling(View child, int state, boolean isReleasingView) {
        applyOffset(child, state);
        setStateInternal(state);
    }

    private static void applyOffset(View child, int state) {
        ViewGroup parent = (ViewGroup) child.getParent();
        int width = parent == null ? child.getWidth() : parent.getWidth();
        child.setTranslationX(state == STATE_HIDDEN ? Math.max(width - child.getLeft(), child.getWidth()) : 0f);
    }
}
