/*
 * Task listener that turns both success and failure into work posted through the menu activity's
 * runWhenResumed. Failure passes the exception to a TaskRunnable, and success runs a
 * MenuActionTask.
 */
package com.example.taxipro;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class MenuCallback implements OnSuccessListener<Object>, OnFailureListener {

    public final menu menuActivity;

    public MenuCallback(menu menuActivity) {
        this.menuActivity = menuActivity;
    }

    @Override
    public void onFailure(Exception e) {

        int i = menu.NO_VALUE;

        menuActivity.runWhenResumed(new TaskRunnable(16, menuActivity, e));
    }

    @Override
    public void onSuccess(Object obj) {

        int i = menu.NO_VALUE;

        menuActivity.runWhenResumed(new MenuActionTask(menuActivity, 3));
    }
}
