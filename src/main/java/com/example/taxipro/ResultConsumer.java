/*
 * Consumer whose type, fixed by the constructor used, decides how accept reads its result. Type 0
 * holds a view and a RouteSessionHolder, and refreshes DrawerController only while that view is
 * still the current one and the holder's session check passes. Type 1 holds a PriceListActivity
 * and the list id it loaded for, and treats the result as a load error.
 */
package com.example.taxipro;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int type;
    public final Object payload;
    public final KeyEvent.Callback target;

    public ResultConsumer(View uid, RouteSessionHolder holder, Context context) {
        this.type    = 0;
        this.target  = uid;
        this.payload = holder;
    }

    public ResultConsumer(PriceListActivity activity, String listId) {
        this.type    = 1;
        this.target  = activity;
        this.payload = listId;
    }

    @Override
    public final void accept(Object result) {
        switch (this.type) {
            case 0: {
                String uid = (String) result;
                if (DrawerController.view == (View) target
                        && ((RouteSessionHolder) payload).checkSession()) {
                    DrawerController.refresh();
                }
                break;
            }
            default: {
                Exception error = (Exception) result;
                PriceListActivity activity = (PriceListActivity) target;
                // A stale error changes nothing. That covers a screen that is inactive, finishing,
                // destroyed or already loaded, or one whose driver id no longer equals the id
                // captured at construction.
                if (activity.active && !activity.isFinishing() && !activity.isDestroyed()
                        && !activity.loaded
                        && ((String) payload).equals(TaxiUtils2.getDriverId(activity))) {
                    activity.progress.setVisibility(View.GONE);
                    activity.searchInput.setEnabled(false);
                    activity.statusText.setText(activity.language == 1
                            ? "Could not load destinations. Try again."
                            : "Дестинациите не се заредиха. Опитай отново.");
                }
                break;
            }
        }
    }
}
