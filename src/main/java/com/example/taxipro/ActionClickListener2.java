/*
 * Routes a click to a SearchBaseActivity action chosen by the kind fixed at construction: showing
 * results, going home, opening search or finishing the activity.
 */
package com.example.taxipro;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {

    public final SearchBaseActivity host;
    public final int kind;

    public ActionClickListener2(SearchBaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        SearchBaseActivity host = this.host;
        switch (this.kind) {
            case 0:
                host.showResults(host.searchReturnMode == 2, false);
                break;
            case 1:
                host.showHome();
                break;
            case 2:
                // Records the page that search was opened from; kind 0 later passes true to
                // showResults only when this value equals 2.
                host.searchReturnMode = host.page;
                host.showSearch("");
                break;
            case 3:
                host.finish();
                break;
            default:
                host.showResults(true, false);
                break;
        }
    }
}
