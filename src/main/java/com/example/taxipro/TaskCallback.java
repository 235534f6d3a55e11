package com.example.taxipro;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.zzae;

import eu.lanlenor.authtest.GoogleSignInHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.util.WeakHashMap;

/**
 * One callback type shared by several callers. What code and target mean depends on which
 * interface method runs, and each method casts target to the type its caller passed.
 */
public final class TaskCallback implements IoAction, P1.d_2, P1.h, K.t_2 {
    public final int code;
    public final Object target;

    public TaskCallback(int i2, Object obj) {
        this.target = obj;
        this.code = i2;
    }

    @Override // K.t_2
    public boolean c(View view) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        sideSheetBehavior.getClass();
        // Codes 1 and 2 are rejected before any state change, so nothing is applied for them.
        if (this.code == 1 || this.code == 2) {
            throw new IllegalArgumentException(I0.D_2.q(new StringBuilder("STATE_"), this.code == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference reference = sideSheetBehavior.p;
        // With no sheet view yet, the state is set directly and nothing is posted.
        if (reference == null || reference.get() == null) {
            sideSheetBehavior.r(this.code);
            return true;
        }
        View view2 = (View) sideSheetBehavior.p.get();
        MainThreadRunnable fries = new MainThreadRunnable(sideSheetBehavior, this.code, 8);
        ViewParent parent = view2.getParent();
        // If the parent has a layout pending and the view is attached, the change is posted to run
        // after that layout. Otherwise it runs at once.
        if (parent != null && parent.isLayoutRequested()) {
            WeakHashMap weakHashMap = J.T_2.a;
            if (view2.isAttachedToWindow()) {
                view2.post(fries);
                return true;
            }
        }
        fries.run();
        return true;
    }

    @Override // IoAction
    public void run() throws IOException {
        File file;
        file = (File) this.target;
        AdFileUtils.writeCurrentVersion(file, this.code, "deleted");
    }

    @Override // P1.d_2
    public void m(Exception exc){
        // The error is dropped if the activity is gone or a newer GPS request has replaced this
        // one, so a stale failure never covers a later result.
        if (!((PriceListActivity) this.target).isDestroyed() && !((PriceListActivity) this.target).isFinishing() && this.code == ((PriceListActivity) this.target).gpsRequestId) {
            ((PriceListActivity) this.target).showError("GPS грешка: ".concat(PriceListActivity.describeError(exc)));
        }
    }

    @Override // P1.h
    public P1.p_2 f(Object obj) {
        AuthResult authResult = (AuthResult) obj;
        zzae user = authResult.b();
        
        GoogleSignInHelper helper = (GoogleSignInHelper) this.target;
        // Only a user from the still-current sign-in request continues. Anything else fails the
        // chained task with IllegalStateException.
        if (user != null && helper.isCurrentRequest(this.code)) {
            return FirebaseAuth.getInstance(user.L()).j(user);
        }

        throw new IllegalStateException();
    }
}
