package com.example.taxipro;

/**
 * m takes an exception and x takes a result, and both defer their work until menuActivity is
 * resumed.
 */
public final class MenuCallback implements P1.e_2, P1.d_2 {

    public final menu menuActivity;

    public MenuCallback(menu menuActivity) {
        this.menuActivity = menuActivity;
    }

    @Override
    public void m(Exception e) {

        int i = menu.NO_VALUE;

        menuActivity.runWhenResumed(new TaskRunnable(16, menuActivity, e));
    }

    @Override
    public void x(Object obj) {

        int i = menu.NO_VALUE;

        menuActivity.runWhenResumed(new MenuActionTask(menuActivity, 3));
    }
}
