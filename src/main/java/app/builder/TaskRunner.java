package app.builder;

// Types of the recorded library branches (not on the class path here):
/*
import app.action.ActionListener;

import app.ads.AdLoader;

import app.context.ApplicationHolder;

import app.dispatch.TaskRunnable;

import app.feed.FeedResult;

import app.http.ErrorListener;
import app.http.HttpRequest;
import app.http.ResponseWrapper;

import app.loader.CharPool;

import CompatUtils.ViewSupport;
import CompatUtils.NavClickListener;

import app.cronet.AlertStore;
import app.cronet.UploadSink;
import app.cronet.EventStore;
import app.cronet.EventGroup;
import app.cronet.RedirectData;
import app.cronet.ButtonClickListener;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.view.View;

import app.limit.TraceLogger;
*/

import com.example.taxipro.SessionUtils;
import com.example.taxipro.SessionUtils2;
import com.example.taxipro.RouteInfo;
import com.example.taxipro.RouteSessionHolder;
import com.example.taxipro.FlightRepository;
import com.example.taxipro.FlightAlerts;
import com.example.taxipro.FlightBoardView;
import com.example.taxipro.SyncSchedule;
import com.example.taxipro.WakeLockFetchTask;
import com.example.taxipro.FlightAlarmScheduler;
import com.example.taxipro.Flight;
import com.example.taxipro.AdRefreshTask;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runnable that holds several unrelated tasks; kind picks the branch in run(), and first, second
 * and third hold that branch's arguments. The slots are cast only when run() executes, so a wrong
 * kind or argument set fails there with ClassCastException, not at construction.
 */
public final class TaskRunner implements Runnable {

    // Selects which task run() performs.
    public final int kind;

    public Object first;

    public Object second;

    public Object third;

    /**
     * Kind 0 with all slots null; third must hold a Handler before run(), or the post fails.
     */
    public TaskRunner() {
        this.kind = 0;
    }

    public TaskRunner(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Slot order differs from the argument order: runnable goes to third, routeInfo to first, obj
     * to second.
     */
    public TaskRunner(Runnable runnable, RouteInfo routeInfo, Object obj, int i) {
        this.kind = i;
        this.third = runnable;
        this.first = routeInfo;
        this.second = obj;
    }

    /**
     * Kind 5 runs the runnable unless run() is on the thread held in second.
     */
    public TaskRunner(Runnable runnable, Thread thread) {
        this.kind = 5;
        this.first = runnable;
        this.second = thread;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stays null if call() throws, so kind 0 still posts and the receiver gets null for a
        // failed call.
        Object bundle = null;
        switch (this.kind) {
            // Recorded library branches (R8 merged them here): 0 and 1 are AndroidX helpers, 2 to 5
            // Cronet's upload, redirect and failure callbacks. No app code builds these kinds and
            // Cronet is not part of this build.
            /*
            case 0:
                try {
                    bundle = ((ActionRunnable) this.first).call();
                } catch (Exception _ignored) {}

                ((Handler) this.third).post(new TaskRunnable(4, (Strings) this.second, bundle));
                return;

            case 1:
                View span = (View) this.first;
                CharPool animator = (CharPool) this.second;
                ViewSupport.bind(span, animator);
                ((ValueAnimator) this.third).start();
                return;

            case 2:
                // The finally block always closes this trace section, even when fail() throws.
                TraceLogger.beginSection("Cronet JavaUploadDataSinkBase#executeOnUploadExecutor " + ((String) this.second) + " running callback");
                UploadSink sink = (UploadSink) this.first;
                EventGroup callback = (EventGroup) this.third;
                try {
                    EventStore eventStore = sink.store;

                    try {
                        // Exceptions from the callback go to the store's fail() instead of
                        // escaping on the upload executor.
                        callback.invoke();
                    } catch (Throwable exception) {
                        eventStore.fail(new AlertStore("Exception received from UploadDataProvider", exception));
                    }
                } finally {
                    Trace.endSection();
                }

                return;

            case 3:
                EventStore store = (EventStore) this.first;
                store.redirectUrl = URI.create(store.url).resolve((String) this.second).toString();
                // The resolved url joins the chain before the transition runs.
                store.urlChain.add(store.redirectUrl);
                store.runTransition(2, 3, new TaskRunnable(18, store, (RedirectData) this.third));
                return;

            case 4:
                ActionListener listener = (ActionListener) this.first;
                ApplicationHolder info = (ApplicationHolder) this.second;
                org.chromium.net.c_2 error = (org.chromium.net.c_2) this.third;
                try {
                    ((ButtonClickListener) listener.callbacks).callback.onFailed((EventStore) listener.request, info, error);
                } catch (Exception e) {
                    // A throwing onFailed is reported, not rethrown, so release and the
                    // activeRequests decrement always follow.
                    EventStore.reportCallbackFailure((EventStore) listener.request, "onFailed", e);
                }

                listener.release();
                ((EventStore) listener.request).engine.activeRequests.decrementAndGet();
                return;

            case 5:
                // On the thread in second the runnable is not run; third is replaced instead.
                if (Thread.currentThread() == ((Thread) this.second)) {
                    this.third = new org.chromium.net.f_2();
                    return;
                } else {
                    ((Runnable) this.first).run();
                    return;
                }
            */

            case 6:
                app.alert.ActionRunnable action = (app.alert.ActionRunnable) this.third;
                AdRefreshTask refreshTask = (AdRefreshTask) action.target;

                final FlightBoardView board = refreshTask.host;
                // Cleared before the checks, so a stale result still ends the loading state.
                board.loading = false;
                // A result is applied only to an attached, visible board whose refreshToken still
                // matches; anything else is dropped without refreshContent().
                if (board.attached && board.visible && action.value == board.refreshToken) {
                    // "OSL" boards skip the session check.
                    if ("OSL".equals(board.airportCode) || FlightRepository.isSessionValid(((AdRefreshTask) action.target).host.getContext(), (RouteSessionHolder) action.view)) {
                        // A non-null first is a loaded schedule; null means second carries the
                        // status text.
                        if (this.first != null) {
                            FlightBoardView loadedBoard = ((AdRefreshTask) action.target).host;
                            loadedBoard.flightSchedule = (RouteInfo) this.first;

                            FlightAlerts.syncFavorites(loadedBoard.getContext(), (RouteInfo) this.first, true);
                            // sessionManager is read and used under the SessionUtils.class lock.
                            synchronized (SessionUtils.class) {
                                FlightAlarmScheduler activeScheduler = SessionUtils.sessionManager;
                                if (activeScheduler != null) {
                                    activeScheduler.refresh();
                                }
                            }
                            FlightBoardView statusBoard = ((AdRefreshTask) action.target).host;

                            statusBoard.statusText = new StringBuilder()
                                    .append("Заредени ")
                                    .append(FlightRepository.formatTime(((AdRefreshTask) action.target).host.airportCode, ((RouteInfo) this.first).time, "HH:mm"))
                                    .append(" • часове за ")
                                    .append(FlightRepository.getCityName(((AdRefreshTask) action.target).host.airportCode))
                                    .append("OSL".equals(((AdRefreshTask) action.target).host.airportCode) ? "" : " • до 10 h")
                                    .toString();
                        } else {
                            FlightBoardView fallbackBoard = ((AdRefreshTask) action.target).host;

                            StringBuilder builder = new StringBuilder()
                                    .append((String) this.second);
                            String str = "";
                            // The time of a previously loaded schedule is appended when one is
                            // kept.
                            if (((AdRefreshTask) action.target).host.flightSchedule != null) {
                                FlightBoardView cachedBoard = ((AdRefreshTask) action.target).host;
                                str = " • данни от "
                                        + FlightRepository.formatTime(cachedBoard.airportCode, cachedBoard.flightSchedule.time, "HH:mm");
                            }

                            fallbackBoard.statusText = builder.append(str).toString();
                        }
                    } else {
                        FlightBoardView deniedBoard = ((AdRefreshTask) action.target).host;
                        // Cleared so the denied profile sees no earlier flights.
                        deniedBoard.flightSchedule = null;
                        deniedBoard.statusText = "Няма достъп до полетите за този профил.";
                    }

                    ((AdRefreshTask) action.target).host.refreshContent();
                    return;
                }
                return;

            case 7:
                FlightAlarmScheduler scheduler = (FlightAlarmScheduler) ((WakeLockFetchTask) this.third).target;

                // Cleared before the scheduled check, so it resets even when nothing else runs.
                scheduler.posted = false;
                if (scheduler.scheduled) {
                    if (this.first != null) {
                        // This sync happens before and apart from the filtering below.
                        FlightAlerts.syncFavorites(scheduler.context, (RouteInfo) this.first, true);
                    }

                    WakeLockFetchTask task = (WakeLockFetchTask) this.third;
                    // Filtering needs task data, a route in second, a valid session and a stored
                    // key equal to the task key. If any fails, only the alarm is rescheduled.
                    if (task.data != null && ((RouteInfo) this.second) != null && FlightRepository.isSessionValid(scheduler.context, (RouteSessionHolder) task.extra) && SessionUtils2.loadFlightState(scheduler.context).key.equals(((SyncSchedule) ((WakeLockFetchTask) this.third).data).key)) {
                        ArrayList matches = new ArrayList();

                        for (Flight flightData : (List<Flight>) ((RouteInfo) this.second).points) {
                            // A record matches by exact code or matchesQuery. Each matching record
                            // with status "A" calls markFlightDone, so several matches call it
                            // several times.
                            if (flightData.code.equals(((SyncSchedule) ((WakeLockFetchTask) this.third).data).key) || flightData.matchesQuery(((SyncSchedule) ((WakeLockFetchTask) this.third).data).key)) {
                                matches.add(flightData);
                                if ("A".equals(flightData.status)) {
                                    SessionUtils2.markFlightDone(((FlightAlarmScheduler) ((WakeLockFetchTask) this.third).target).context, ((SyncSchedule) ((WakeLockFetchTask) this.third).data).key);
                                }
                            }
                        }

                        // The filtered route keeps the original name and time.
                        if (!matches.isEmpty()) {
                            RouteInfo route = (RouteInfo) this.second;
                            FlightAlerts.syncFavorites(scheduler.context, new RouteInfo(route.name, matches, route.time), true);
                        }
                    }

                    // Rescheduled whether or not anything matched.
                    scheduler.scheduleAlarm();
                    return;
                }
                return;

            // Recorded library branches: 8 is Play services' LifecycleCallback replay and the
            // default Volley's ExecutorDelivery.ResponseDeliveryRunnable (the real Volley delivers
            // itself). No app code builds these kinds.
            /*
            // Replays lifecycle calls up to result.state. For example, state 3 gives onCreate,
            // onStart, onResume; state 0 gives nothing.
            case 8:
                AdLoader loader = (AdLoader) this.first;
                FeedResult result = (FeedResult) this.third;

                if (result.state > 0) {
                    Bundle bundle2 = (Bundle) result.extras;
                    // Null extras give onCreate(null); otherwise the saved bundle is looked up
                    // under the key in second.
                    loader.onCreate(bundle2 == null ? null : bundle2.getBundle((String) this.second));
                }

                if (result.state >= 2) {
                    loader.onStart();
                }

                if (result.state >= 3) {
                    loader.onResume();
                }

                if (result.state >= 4) {
                    loader.onStop();
                    return;
                }
                return;

            default:
                // A canceled request is finished here and skips delivery and the follow-up
                // runnable in third.
                if (((HttpRequest) this.first).isCanceled()) {
                    ((HttpRequest) this.first).finish("canceled-at-delivery");
                } else {
                    com.bumptech.glide.manager.q_2 response = (com.bumptech.glide.manager.q_2) this.second;
                    ResponseWrapper failure = ((ResponseWrapper) response.l);
                    if (failure == null) {
                        ((HttpRequest) this.first).deliverResponse(response.j);
                    } else {
                        Object lock = ((HttpRequest) this.first).lock;
                        ErrorListener errorListener;

                        synchronized (lock) {
                            // The listener is read under the request lock but invoked outside it.
                            errorListener = ((HttpRequest) this.first).errorListener;
                        }

                        if (errorListener != null) {
                            errorListener.onErrorResponse(failure);
                        }
                    }

                    // An intermediate response leaves the request open; only a final one finishes
                    // it as "done".
                    if (((com.bumptech.glide.manager.q_2) this.second).i) {
                        ((HttpRequest) this.first).addMarker("intermediate-response");
                    } else {
                        ((HttpRequest) this.first).finish("done");
                    }

                    TaskRunnable next = (TaskRunnable) this.third;
                    if (next != null) {
                        next.run();
                        return;
                    }
                    return;
                }
                return;
            */
            default:
                throw new IllegalStateException("TaskRunner kind " + this.kind);
        }
    }

    // Constructors of the recorded library kinds 8 and 1:
    /*
    public TaskRunner(FeedResult result, AdLoader loader, String key) {
        this.kind = 8;
        this.first = loader;
        this.second = key;
        // A missing result fails here at construction, not later in run().
        Objects.requireNonNull(result);
        this.third = result;
    }

    public TaskRunner(View view, NavClickListener clickListener, CharPool pool, ValueAnimator animator) {
        // Kind 1 binds the pool to the view, then starts the animator.
        this.kind = 1;
        this.first = view;
        this.second = pool;
        this.third = animator;
    }
    */
}
