/*
 * Adapter in which the meaning of code and target depends on which interface is called. As an
 * accessibility command, it moves a SideSheetBehavior to state code. As an IoAction, it writes a
 * "deleted" version for the target file. As a failure listener, it shows a GPS error on
 * PriceListActivity if code still matches that activity's requestId. As a success continuation, it
 * requests a fresh ID token for the signed-in Firebase user.
 */
package com.example.taxipro;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import eu.lanlenor.authtest.GoogleSignInHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;

public final class TaskCallback implements IoAction, OnFailureListener, SuccessContinuation, AccessibilityViewCommand {
    public final int code;
    public final Object target;

    public TaskCallback(int i2, Object obj) {
        this.target = obj;
        this.code = i2;
    }

    @Override // AccessibilityViewCommand
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        sideSheetBehavior.getClass();
        // Codes 1 and 2 are refused, in line with the exception message saying those states are
        // not set from outside.
        if (this.code == 1 || this.code == 2) {
            throw new IllegalArgumentException("STATE_" + (this.code == 1 ? "DRAGGING" : "SETTLING") + " should not be set externally.");
        }
        Reference reference = sideSheetBehavior.viewRef;
        // With no sheet view, the state is set directly through setStateInternal.
        if (reference == null || reference.get() == null) {
            sideSheetBehavior.setStateInternal(this.code);
            return true;
        }
        View view2 = (View) sideSheetBehavior.viewRef.get();
        DeferredActionRunnable2 fries = new DeferredActionRunnable2(sideSheetBehavior, this.code, 8);
        ViewParent parent = view2.getParent();
        // While the parent has a layout pending and the view is attached, the change is posted so
        // it runs after layout; otherwise it runs at once.
        if (parent != null && parent.isLayoutRequested()) {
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
        LocalAdStore.writeCurrentVersion(file, this.code, "deleted");
    }

    @Override // OnFailureListener
    public void onFailure(Exception exc){
        if (!((PriceListActivity) this.target).isDestroyed() && !((PriceListActivity) this.target).isFinishing() && this.code == ((PriceListActivity) this.target).requestId) {
            ((PriceListActivity) this.target).showError("GPS грешка: ".concat(PriceListActivity.describeError(exc)));
        }
    }

    @Override // SuccessContinuation
    public Task then(Object obj) {
        AuthResult authResult = (AuthResult) obj;
        FirebaseUser user = authResult.getUser();
        
        GoogleSignInHelper helper = (GoogleSignInHelper) this.target;
        // forceRefresh true fetches a new token. Any other case fails the continuation, so a stale
        // sign-in never produces a token.
        if (user != null && helper.isCurrentRequest(this.code)) {
            return user.getIdToken(true);
        }

        throw new IllegalStateException();
    }
}
