/*
 * Runs one of three actions chosen by the final mode field, which a constructor sets together with
 * the target, view and int value that the chosen action reads. Mode 0 passes the value to setState
 * on a BottomSheetBehavior, and mode 1 applies a Typeface with the value as its style to a
 * TextView. Any other mode fetches flights for the board behind an AdRefreshTask. It then posts
 * the response and a message back to that board's handler as a TaskRunner of kind 6.
 */
package app.alert;

import app.builder.TaskRunner;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.example.taxipro.FlightBoardView;
import com.example.taxipro.RouteInfo;
import com.example.taxipro.RouteSessionHolder;
import com.example.taxipro.FlightRepository;
import com.example.taxipro.AdRefreshTask;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;

import org.json.JSONException;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object view;
    public final int value;

    @Override
    public final void run() {
        // The fields are copied into locals and each case casts target and view to the types its
        // action needs, so a mismatched constructor argument fails with a ClassCastException only
        // when run is called.
        int i = this.mode;
        int i3 = this.value;
        Object target2 = this.target;
        Object view2 = this.view;
        switch (i) {
            case 0:
                // The sheet's own settle step; its public form is setState.
                ((BottomSheetBehavior) target2).setState(i3);
                return;
            case 1:
                ((TextView) view2).setTypeface((Typeface) target2, i3);
                return;
            default:
                AdRefreshTask task = (AdRefreshTask) target2;
                FlightBoardView board = task.host;
                String errorMessage = "Неуспешно зареждане на полетите.";
                RouteInfo flightResponse = null;
                try {
                    flightResponse = FlightRepository.fetchFlights(board.getContext(), board.airportCode, (RouteSessionHolder) view2);
                    // This assignment runs only if fetchFlights returns without throwing, so a
                    // non-null response always travels with this second message.
                    errorMessage = "Няма връзка с източника.";
                } catch (IOException ioEx) {
                    // The IOException's own message is forwarded as is, so it can be null.
                    errorMessage = ioEx.getMessage();
                } catch (JSONException jsonEx) {
                    errorMessage = "Получени са данни, но не могат да бъдат прочетени.";
                } catch (Exception anyEx) {}
                // Posted on both success and failure, so the board always gets a TaskRunner (kind 6).
                board.handler.post(new TaskRunner(this, flightResponse, errorMessage, 6));
                return;
        }
    }

    /**
     * Fixes mode 1 and stores the Typeface in target and the TextView in view, which is the way
     * round that case 1 casts them.
     */
    public ActionRunnable(TextView textView, Typeface typeface, int style) {
        mode = 1;
        view = textView;
        target = typeface;
        value = style;
    }

    /**
     * The value comes before the mode here, so callers must pass the state or style first and the
     * mode second.
     */
    public ActionRunnable(int value, int mode, Object target, Object view) {
        this.mode = mode;
        this.target = target;
        this.view = view;
        this.value = value;
    }
}
