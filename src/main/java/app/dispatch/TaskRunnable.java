/*
 * Bundles many unrelated small jobs into one Runnable: the constructor fixes kind, and run()
 * branches on it to one action that casts payload and target to the types that kind expects. Kinds
 * cover a worker loop for a limited executor, worker-thread setup, continuation and listener
 * delivery for AuthSession, Cronet callbacks with tracing, Google Play services connection,
 * sign-in and error resolution, loader result delivery, swipe settling, and a queue hand-off for
 * any other kind. Callers must pair each kind with matching objects, since a mismatch only fails
 * with ClassCastException when run() executes. Throwables not caught inside a branch leave run()
 * unchanged through sneakyThrow.
 */
package app.dispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.internal.firebase_auth_api.H0_2;
import com.google.android.gms.internal.firebase_auth_api.I0_2;
import com.google.android.gms.internal.firebase_auth_api.M0_2;
import com.google.android.gms.internal.firebase_auth_api.Q0_2;
import com.google.android.gms.internal.firebase_auth_api.R0_2;
import com.google.android.gms.internal.firebase_auth_api.c0_2;
import com.google.android.gms.signin.internal.zak;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.net.impl.CronetUrlRequestContext;

import apps.AppHandle;
import app.crypto.NonEmptyMessageException;
import auth.AuthCallbacks;
import auth.AuthRegistrar;
import availability.AvailabilityManager;
import availability.PackageStatus;
import clients.ApiClient;
import common.AccessorProxy;
import common.AccessorStub;
import common.AccountAccessor;
import common.Checks;
import common.ErrorMessages;
import coroutinecontext.EmptyContext;
import cronet.CronetTask;
import cronet.InitTiming;
import cronet.InitTimings;
import app.cronet.PollTimer;
import cronet.RequestRunner;
import cronet.ResponseInfo;
import dispatch.DispatchHelper;
import dispatch.LimitedExecutor;
import drag.DragHelper;
import execution.DirectExecutor;
import executor.MainThreadExecutor;
import executor.TaskExecutorHolder;
import fonts.FontRequestHolder;
import functions.ValueConsumer;
import googleapi.ClientConnector;
import googleapi.FailedConnection;
import googleapi.FragmentCallback;
import googleapi.FragmentHost;
import googleapi.ManagedClient;
import googleapi.ResolutionHelper;
import googleapi.ResultCallback;
import googleapi.SignInCoordinator;
import loaders.AsyncLoader;
import loading.LoadStatus;
import loading.LoadTask;
import queueing.QueueItem;
import queueing.QueueOwner;
import results.ResultData;
import app.loader.AnimationPostRunnable;
import app.loader.Journey;
import runnables.ReadRequest;
import support.PackageReceiver;
import support.SerialExecutor;
import support.TaskListener;
import support.TokenRefresher;
import tasks.AuthSession;
import tasks.CanceledListener;
import tasks.CompleteListener;
import tasks.ContinuationListener;
import tasks.DefaultExecutors;
import tasks.FailureListener;
import tasks.ResultContinuation;
import tasks.SuccessListener;
import tasks.TaskListenerEntry;
import tasks.WrappedExecutionException;
import threading.ThreadConfig;
import app.limit.TraceLogger;
import typeface.FontCallback;
import viewcompat.ViewSupport;

// Shared runnable; kind selects which action run() performs on payload and target.
public final class TaskRunnable implements Runnable {

    /**
     * Set once by a constructor; run() tests it against 0 through 28 and sends any other value to
     * the queue hand-off branch.
     */
    public final int kind;

    /**
     * Per-kind input; kind 2 overwrites it with each next task, so one instance keeps serving the
     * worker loop.
     */
    public Object payload;

    /**
     * Per-kind receiver of the action, such as an executor, listener entry, loader task or
     * connector.
     */
    public Object target;

    /**
     * Kind 16: initialises the native request context while holding context.a, then records how
     * long that took since the timer started.
     */
    private final void initRequestContext() {
        CronetUrlRequestContext context = (CronetUrlRequestContext) target;
        synchronized (context.a) {
            // The trace section is closed on both paths; a failure while closing it on the error
            // path is attached as suppressed, so the original throwable is what propagates.
            TraceLogger.beginSection("CronetUrlRequestContext#CronetUrlRequestContext initializing request context");
            try {
                internal.J.N_2.M6Dz0nZ5(context.d, context);
            } catch (Throwable th) {
                try {
                    Trace.endSection();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            Trace.endSection();
        }
        // A null timer means no timings are recorded and only the initialisation runs.
        InitTiming timer = (InitTiming) payload;
        if (timer != null) {
            InitTimings callbackTrace = timer.timings;
            // Elapsed uptime since the timer's start, e.g. startTime 1000 and a current uptime of
            // 1250 gives 250 ms.
            int executionTimeMs = (int) (SystemClock.uptimeMillis() - timer.startTime);
            synchronized (callbackTrace) {
                callbackTrace.initTimeMs = executionTimeMs;
                InitTimings callbackTrace2 = timer.timings;
                // The listener fires only when a non-negative creation time is also stored in the
                // same timings object, checked under that object's lock.
                if (callbackTrace2.creationTimeMs >= 0 && callbackTrace2.initTimeMs >= 0) {
                    timer.listener.onTimingsReady(callbackTrace2);
                }
            }
        }
    }

    /**
     * Kind 20: hands only the first registered callback, if any, to the pending callback's h; an
     * empty list does nothing.
     */
    private final void deliverFirstPending() {
        ArrayList arrayList = ((I0_2) ((c0_2) target).j).h;
        synchronized (arrayList) {
            if (!arrayList.isEmpty()) {
                ((H0_2) payload).h((AuthCallbacks) arrayList.get(0));
            }
        }
    }

    /**
     * Kind 25: tries, in order, a PendingIntent resolution, an error dialog, direct failure
     * reporting, and for error code 18 an updating dialog with a package receiver. Nothing happens
     * unless the helper has been started.
     */
    private final void resolveGooglePlayError() {
        if (((ResolutionHelper) target).started) {
            ConnectionResult result = ((FailedConnection) payload).result;
            int errorCode = result.j;
            // A non-zero code with a resolution PendingIntent launches GoogleApiActivity for a
            // result with request code 1, passing the intent and the failing client id.
            if (errorCode != 0 && result.k != null) {
                FragmentCallback callback = (ResolutionHelper) target;
                Object fragment = callback.fragment;
                Activity activity = callback.getActivity();
                PendingIntent resolution = result.k;
                Checks.notNull(resolution);
                int clientId = ((FailedConnection) payload).clientId;
                int activityField = GoogleApiActivity.j;
                Intent intent = new Intent(activity, GoogleApiActivity.class);
                intent.putExtra("pending_intent", resolution);
                intent.putExtra("failing_client_id", clientId);
                intent.putExtra("notify_manager", false);
                ((FragmentHost) fragment).startActivityForResult(intent, 1);
                return;
            }
            ResolutionHelper helper = (ResolutionHelper) target;
            Activity activity2 = helper.getActivity();
            int errorCode2 = result.j;
            // Otherwise an error dialog is shown when the availability manager can build a
            // resolution intent for this code, with the helper as its listener.
            if (helper.availability.getErrorResolutionIntent(activity2, errorCode2, null) != null) {
                ResolutionHelper helper2 = (ResolutionHelper) target;
                Activity activity3 = helper2.getActivity();
                Object fragment2 = helper2.fragment;
                int errorCode3 = result.j;
                ResolutionHelper helper3 = (ResolutionHelper) target;
                helper2.availability.showErrorDialog(activity3, (FragmentHost) fragment2, errorCode3, helper3);
                return;
            }
            // Codes with no resolution, other than 18, clear the pending failure and report it to
            // the API manager for that client id.
            if (result.j != 18) {
                ResolutionHelper helper4 = (ResolutionHelper) target;
                int clientId = ((FailedConnection) payload).clientId;
                helper4.pendingFailure.set(null);
                helper4.apiManager.reportFailure(result, clientId);
                return;
            }
            // Code 18: shows an indeterminate progress dialog under the
            // GooglePlayServicesUpdatingDialog tag and listens for package-added broadcasts.
            ResolutionHelper helper5 = (ResolutionHelper) target;
            AvailabilityManager availabilityManager = helper5.availability;
            Activity activity4 = helper5.getActivity();
            availabilityManager.getClass();
            ProgressBar progressBar = new ProgressBar(activity4, null, 16842874);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity4);
            builder.setView(progressBar);
            builder.setMessage(ErrorMessages.getMessage(activity4, 18));
            builder.setPositiveButton("", null);
            AlertDialog alertDialog = builder.create();
            AvailabilityManager.showDialog(activity4, alertDialog, "GooglePlayServicesUpdatingDialog", helper5);
            ResolutionHelper helper6 = (ResolutionHelper) target;
            Context applicationContext = helper6.getActivity().getApplicationContext();
            // Callback for the receiver; it is given this runnable and the dialog.
            androidx.appcompat.app.v_2 onPackageAdded = new androidx.appcompat.app.v_2(28, this, alertDialog);
            helper6.availability.getClass();
            IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            intentFilter.addDataScheme("package");
            PackageReceiver receiver = new PackageReceiver(onPackageAdded);
            int sdkInt = Build.VERSION.SDK_INT;
            // From API 33 the registration call that takes a flags argument is used, here with
            // flag 2; older versions use the two-argument call.
            if (sdkInt >= 33) {
                applicationContext.registerReceiver(receiver, intentFilter, sdkInt >= 33 ? 2 : 0);
            } else {
                applicationContext.registerReceiver(receiver, intentFilter);
            }
            // Stored so the receiver can later be unregistered through its own field.
            receiver.context = applicationContext;
            // While still updating, returns with the dialog shown and the receiver registered.
            if (PackageStatus.isUpdating(applicationContext)) {
                return;
            }
            // Otherwise the update is already over: clears the pending failure, sends message 3 to
            // the manager's handler, and tears down the dialog and receiver at once.
            ResolutionHelper helper7 = (ResolutionHelper) target;
            helper7.pendingFailure.set(null);
            Handler handler = helper7.apiManager.handler;
            handler.sendMessage(handler.obtainMessage(3));
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Unregisters under the receiver's lock and nulls its context, so a second teardown
            // through that field finds null and does nothing.
            synchronized (receiver) {
                Context context = (Context) receiver.context;
                if (context != null) {
                    context.unregisterReceiver(receiver);
                }
                receiver.context = null;
            }
        }
    }

    /**
     * Kind 26: delivers payload only when the task is not cancelled, is still the loader's current
     * task, and the loader is not abandoned. A cancelled or superseded task that holds the
     * loader's cancellingTask slot clears it and starts pending work instead. The status becomes
     * FINISHED on every path.
     */
    private final void completeTask() {
        LoadTask task = (LoadTask) target;
        Object data = payload;
        if (task.cancelled.get()) {
            AsyncLoader loader = task.loader;
            if (loader.cancellingTask == task) {
                SystemClock.uptimeMillis();
                loader.cancellingTask = null;
                loader.executePending();
            }
        } else {
            AsyncLoader loader = task.loader;
            // A task replaced by a newer one delivers nothing; it only frees the cancelling slot
            // if it held it.
            if (loader.task != task) {
                if (loader.cancellingTask == task) {
                    SystemClock.uptimeMillis();
                    loader.cancellingTask = null;
                    loader.executePending();
                }
            } else if (!loader.abandoned) {
                SystemClock.uptimeMillis();
                loader.task = null;
                androidx.lifecycle.y_2 liveData = loader.liveData;
                if (liveData != null) {
                    // On the main thread the value is set directly; from other threads it is
                    // stored and posted to the main thread.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        liveData.i(data);
                    } else {
                        boolean postNeeded;
                        synchronized (liveData.a) {
                            // A post is queued only if the pending slot held the sentinel k_3;
                            // while a post is outstanding, newer data just replaces the pending
                            // value, so several background results coalesce into one post that
                            // carries the latest.
                            postNeeded = liveData.f == androidx.lifecycle.y_2.k_3;
                            liveData.f = data;
                        }
                        if (postNeeded) {
                            TaskExecutorHolder holder = TaskExecutorHolder.getInstance();
                            AnimationPostRunnable postRunnable = liveData.j;
                            MainThreadExecutor mainExecutor = holder.delegate;
                            // Double-checked locking creates the main-thread handler lazily, so
                            // only one is made even if several threads arrive together.
                            if (mainExecutor.mainHandler == null) {
                                synchronized (mainExecutor.lock) {
                                    if (mainExecutor.mainHandler == null) {
                                        mainExecutor.mainHandler = MainThreadExecutor.createAsync(Looper.getMainLooper());
                                    }
                                }
                            }
                            mainExecutor.mainHandler.post(postRunnable);
                        }
                    }
                }
            }
        }
        task.status = LoadStatus.FINISHED;
    }

    @Override
    public final void run() {
        try {
            int kind = this.kind;
            // Kind 0: resumes the target with the payload token.
            if (kind == 0) {
                ((ResumeHandler) target).resume((ResumeToken) payload);
            } else if (kind == 1) {
                // Kind 1: prepares the worker thread, runs the payload, and swallows any throwable
                // after logging it under the GlideExecutor tag when that level is loggable.
                ThreadConfig config = (ThreadConfig) target;
                // With preventNetworkOperations set, any later network call on this thread ends
                // the process through StrictMode's penaltyDeath.
                if (config.preventNetworkOperations) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                try {
                    ((Runnable) payload).run();
                } catch (Throwable th) {
                    config.uncaughtHandler.getClass();
                    if (android.util.Log.isLoggable("GlideExecutor", 6)) {
                        android.util.Log.e("GlideExecutor", "Request threw uncaught throwable", th);
                    }
                }
            } else if (kind == 2) {
                // Worker loop: after 16 tasks in a row it hands itself back to the dispatcher if a dispatch is needed.
                int fairnessCounter = 0;
                try {
                    while (true) {
                        try {
                            ((Runnable) payload).run();
                        } catch (Throwable th) {
                            // A failing task is reported to the empty context and does not stop
                            // the loop.
                            Action.handleException(EmptyContext.INSTANCE, th);
                        }
                        // A null next task ends the loop normally, without touching the worker
                        // count here.
                        Runnable next = ((LimitedExecutor) target).nextTask();
                        if (next == null) {
                            return;
                        }
                        payload = next;
                        // The counter counts tasks fetched and never resets, so once it reaches 16
                        // the dispatch check runs before every further task; tasks 2 to 16 run
                        // unchecked and the first check comes before task 17.
                        if (++fairnessCounter < 16) {
                            continue;
                        }
                        LimitedExecutor executor = (LimitedExecutor) target;
                        Dispatcher dispatcher = executor.dispatcher;
                        boolean dispatchNeeded;
                        try {
                            dispatchNeeded = dispatcher.isDispatchNeeded(executor);
                        } catch (Throwable th) {
                            // A failure in isDispatchNeeded is wrapped with the dispatcher and
                            // executor and leaves through the outer catch.
                            throw new DispatchException(th, dispatcher, executor);
                        }
                        if (dispatchNeeded) {
                            LimitedExecutor executor2 = (LimitedExecutor) target;
                            // Re-dispatches this same runnable, whose payload already holds the
                            // fetched next task, and returns to free the current thread.
                            DispatchHelper.safeDispatch(executor2.dispatcher, executor2, this);
                            return;
                        }
                    }
                } catch (Throwable th) {
                    // Any escaping throwable first decreases the executor's running-worker count
                    // under its worker lock, then is rethrown.
                    LimitedExecutor executor = (LimitedExecutor) target;
                    synchronized (executor.workerLock) {
                        LimitedExecutor.RUNNING_WORKERS.decrementAndGet(executor);
                    }
                    throw th;
                }
            } else if (kind == 3) {
                // Kind 3: passes the target typeface to the holder's callback, skipped when the
                // callback is null.
                FontCallback callback = (FontCallback) ((FontRequestHolder) payload).callback;
                if (callback != null) {
                    callback.onFontRetrieved((Typeface) target);
                }
            } else if (kind == 4) {
                ((ValueConsumer) payload).accept(target);
            } else if (kind == 5) {
                ((M0_2) payload).d((NonEmptyMessageException) target);
            } else if (kind == 6) {
                // Kind 6: finds the app by the name in payload and, if Firebase Auth has a current
                // user, starts a token session for it and watches its completion with a kind 2
                // TaskListener bound to this runnable.
                AppHandle app = AppHandle.getInstance((String) payload);
                AuthRegistrar.get(app).getClass();
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(app);
                FirebaseUser user = firebaseAuth.f;
                // With no current user nothing is refreshed.
                if (user != null) {
                    AuthSession session = firebaseAuth.j(user);
                    TokenRefresher.logger.log("Token refreshing started");
                    session.addOnCompleteListener(new TaskListener(2, this));
                }
            } else if (kind == 7) {
                // Kind 7: settles the listener's result from its continuation applied to the
                // session, or cancels the result if the session was canceled.
                AuthSession session = (AuthSession) payload;
                ContinuationListener listener = (ContinuationListener) target;
                if (session.canceled) {
                    listener.result.cancel();
                } else {
                    Object value;
                    try {
                        value = listener.continuation.then(session);
                    } catch (WrappedExecutionException ex) {
                        // A WrappedExecutionException is unwrapped when its cause is an Exception,
                        // so the result holds the underlying failure; otherwise the wrapper itself
                        // is stored.
                        if (ex.getCause() instanceof Exception) {
                            listener.result.setException((Exception) ex.getCause());
                        } else {
                            listener.result.setException(ex);
                        }
                        return;
                    } catch (Exception ex) {
                        listener.result.setException(ex);
                        return;
                    }
                    listener.result.setResult(value);
                }
            } else if (kind == 8) {
                // Kind 8: the continuation returns a further session, and the listener is chained
                // onto it rather than receiving a value.
                ContinuationListener listener = (ContinuationListener) target;
                AuthSession next;
                try {
                    next = (AuthSession) listener.continuation.then((AuthSession) payload);
                } catch (WrappedExecutionException ex) {
                    if (ex.getCause() instanceof Exception) {
                        listener.result.setException((Exception) ex.getCause());
                    } else {
                        listener.result.setException(ex);
                    }
                    return;
                } catch (Exception ex) {
                    listener.result.setException(ex);
                    return;
                }
                // A null session fails the listener with a NullPointerException rather than
                // leaving its result pending.
                if (next == null) {
                    listener.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    // Registers the listener for success, failure and cancellation on the
                    // immediate executor, and calls flushIfComplete only after all three are
                    // queued.
                    DirectExecutor executor = DefaultExecutors.immediate;
                    next.addOnSuccessListener(executor, listener);
                    next.addOnFailureListener(executor, listener);
                    TaskListenerEntry entry = new TaskListenerEntry(executor, (CanceledListener) listener);
                    next.listenerQueue.add(entry);
                    next.flushIfComplete();
                }
            } else if (kind == 9) {
                // Kinds 9 to 11 deliver completion, failure or success to the entry's listener
                // while holding the entry's lock; the listener is read under that lock and skipped
                // when null.
                TaskListenerEntry entry = (TaskListenerEntry) target;
                synchronized (entry.lockOrContinuation) {
                    CompleteListener listener = (CompleteListener) entry.listener;
                    if (listener != null) {
                        listener.onComplete((AuthSession) payload);
                    }
                }
            } else if (kind == 10) {
                TaskListenerEntry entry = (TaskListenerEntry) target;
                synchronized (entry.lockOrContinuation) {
                    FailureListener listener = (FailureListener) entry.listener;
                    if (listener != null) {
                        Exception exception = ((AuthSession) payload).getException();
                        // Failure delivery needs the session to hold an exception; Checks.notNull
                        // guards this before the call.
                        Checks.notNull(exception);
                        listener.onFailure(exception);
                    }
                }
            } else if (kind == 11) {
                TaskListenerEntry entry = (TaskListenerEntry) target;
                synchronized (entry.lockOrContinuation) {
                    SuccessListener listener = (SuccessListener) entry.listener;
                    if (listener != null) {
                        listener.onSuccess(((AuthSession) payload).getResult());
                    }
                }
            } else if (kind == 12) {
                // Kind 12: chains like kind 8, but the continuation sits in the entry's
                // lockOrContinuation slot, receives the session's result, and the entry itself is
                // the listener.
                TaskListenerEntry entry = (TaskListenerEntry) target;
                AuthSession next;
                try {
                    next = ((ResultContinuation) entry.lockOrContinuation).then(((AuthSession) payload).getResult());
                } catch (WrappedExecutionException ex) {
                    if (ex.getCause() instanceof Exception) {
                        entry.onFailure((Exception) ex.getCause());
                    } else {
                        entry.onFailure(ex);
                    }
                    return;
                } catch (CancellationException ex) {
                    entry.onCanceled();
                    return;
                } catch (Exception ex) {
                    entry.onFailure(ex);
                    return;
                }
                if (next == null) {
                    entry.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    DirectExecutor executor = DefaultExecutors.immediate;
                    next.addOnSuccessListener(executor, entry);
                    next.addOnFailureListener(executor, entry);
                    TaskListenerEntry nextEntry = new TaskListenerEntry(executor, (CanceledListener) entry);
                    next.listenerQueue.add(nextEntry);
                    next.flushIfComplete();
                }
            } else if (kind == 13) {
                // Kind 13: stores the Callable's value in the session; Exceptions are stored as
                // is, while Errors and other throwables are wrapped in a RuntimeException so the
                // session always gets an Exception.
                AuthSession session = (AuthSession) payload;
                try {
                    session.setResult(((Callable) target).call());
                } catch (Exception e) {
                    session.setException(e);
                } catch (Throwable th) {
                    session.setException(new RuntimeException(th));
                }
            } else if (kind != 14) {
                // Inside this block kind is not 14; kind 14 is handled by the final else.
                if (kind == 15) {
                    // Kind 15: shows the target string as a toast in the PollTimer's context.
                    Toast.makeText(((PollTimer) payload).context, (String) target, 1).show();
                } else if (kind == 16) {
                    initRequestContext();
                } else if (kind == 17) {
                    // Kind 17: runs the Cronet callback inside a trace section named with the
                    // payload string, closing it on both paths as initRequestContext does.
                    TraceLogger.beginSection("JavaUploadDataSinkBase#executeOnExecutor " + ((String) payload) + " running callback");
                    CronetTask callback = (CronetTask) target;
                    try {
                        callback.run();
                    } catch (Throwable th) {
                        try {
                            Trace.endSection();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    Trace.endSection();
                } else if (kind == 18) {
                    // Kind 18: queues a kind 17 Journey with the response info and the runner's
                    // current URL, read at this moment, on the runner's serial executor under the
                    // onRedirectReceived label.
                    RequestRunner runner = (RequestRunner) payload;
                    String url = runner.currentUrl;
                    ResponseInfo info = (ResponseInfo) target;
                    SerialExecutor executor = runner.executor;
                    executor.execute(new Journey(executor, info, url, 17), "onRedirectReceived");
                } else if (kind == 19) {
                    // Kind 19: wraps the read request in a kind 0 CronetTask and passes it to the
                    // runner's executeSafely under the read label.
                    ReadRequest readRequest = (ReadRequest) target;
                    RequestRunner runner = (RequestRunner) payload;
                    runner.executeSafely(new CronetTask(runner, readRequest, 0), "read");
                } else if (kind == 20) {
                    deliverFirstPending();
                } else if (kind == 21) {
                    // Kind 21: for a key present in the registry's map, calls e only when the
                    // entry's i flag is false, then calls c; an absent key does nothing.
                    R0_2 registry = (R0_2) payload;
                    HashMap entries = registry.c;
                    String key = (String) target;
                    Q0_2 entry = (Q0_2) entries.get(key);
                    if (entry != null) {
                        if (!entry.i) {
                            registry.e(key);
                        }
                        registry.c(key);
                    }
                } else if (kind == 22) {
                    // Kind 22: applies a connection result for the client registered under
                    // connector.apiKey; nothing happens if no client is registered there.
                    ClientConnector connector = (ClientConnector) target;
                    ManagedClient managedClient = (ManagedClient) connector.manager.clients.get(connector.apiKey);
                    if (managedClient != null) {
                        ConnectionResult result = (ConnectionResult) payload;
                        // Code 0 counts as connected; any other code is passed to the client as a
                        // connection failure.
                        if (result.j == 0) {
                            connector.connected = true;
                            ApiClient client = connector.client;
                            // Clients needing sign-in fetch the remote service only once an
                            // accessor is stored; kind 24 stores it and fetches itself when
                            // already connected, so whichever of the two runs second makes the
                            // call.
                            if (client.requiresSignIn()) {
                                if (connector.connected) {
                                    AccountAccessor accessor = connector.accountAccessor;
                                    if (accessor != null) {
                                        client.getRemoteService(accessor, connector.scopes);
                                    }
                                }
                            } else {
                                // Otherwise the service is fetched with no accessor and the
                                // default scopes; a SecurityException is logged, the client
                                // disconnected, and a failure with code 10 reported.
                                try {
                                    client.getRemoteService(null, client.getDefaultScopes());
                                } catch (SecurityException e) {
                                    Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                    client.disconnect("Failed to get service from broker.");
                                    managedClient.onConnectionFailed(new ConnectionResult(10, null, null), null);
                                }
                            }
                        } else {
                            managedClient.onConnectionFailed(result, null);
                        }
                    }
                } else if (kind == 23) {
                    // Kind 23: forwards the holder's result data to the callback only when it is
                    // non-null.
                    androidx.emoji2.text.f_2 holder = (androidx.emoji2.text.f_2) payload;
                    ResultCallback callback = (ResultCallback) target;
                    ResultData data = (ResultData) holder.b;
                    if (data != null) {
                        callback.onResult(data);
                    }
                } else if (kind == 24) {
                    // Kind 24: on a successful sign-in response, derives an account accessor and
                    // scopes for the connector; otherwise reports the failure. The sign-in client
                    // is disconnected on every path.
                    zak response = (zak) payload;
                    ConnectionResult result = response.j;
                    boolean succeeded = result.j == 0;
                    SignInCoordinator coordinator = (SignInCoordinator) target;
                    if (succeeded) {
                        zav resolveResponse = response.k;
                        Checks.notNull(resolveResponse);
                        ConnectionResult resolveResult = resolveResponse.k;
                        // Sign-in can succeed while the nested account resolution fails; that
                        // failure is reported and the early return disconnects first, so
                        // disconnect still runs once.
                        if (resolveResult.j != 0) {
                            String text = String.valueOf(resolveResult);
                            Exception trace = new Exception();
                            Log.wtf("SignInCoordinator",
                                    "Sign-in succeeded with resolve account failure: ".concat(text), trace);
                            coordinator.connector.onFailure(resolveResult);
                            coordinator.signInClient.disconnect();
                            return;
                        }
                        ClientConnector connector = coordinator.connector;
                        IBinder binder = resolveResponse.j;
                        AccountAccessor accessor;
                        // A binder from the same process yields its local AccountAccessor;
                        // otherwise calls go through an AccessorProxy over the binder.
                        if (binder == null) {
                            accessor = null;
                        } else {
                            int stubCode = AccessorStub.code;
                            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (local instanceof AccountAccessor) {
                                accessor = (AccountAccessor) local;
                            } else {
                                accessor = new AccessorProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 2);
                            }
                        }
                        connector.getClass();
                        Set scopes;
                        // Both the accessor and the coordinator's scopes are needed; if either is
                        // null the connector fails with code 4.
                        if (accessor != null && (scopes = coordinator.scopes) != null) {
                            connector.accountAccessor = accessor;
                            connector.scopes = scopes;
                            if (connector.connected) {
                                connector.client.getRemoteService(accessor, scopes);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess",
                                    new Exception());
                            connector.onFailure(new ConnectionResult(4, null, null));
                        }
                    } else {
                        coordinator.connector.onFailure(result);
                    }
                    coordinator.signInClient.disconnect();
                } else if (kind == 25) {
                    resolveGooglePlayError();
                } else if (kind == 26) {
                    completeTask();
                } else if (kind == 27) {
                    // Kind 27: runs target only while payload's h flag is set.
                    if (((org.chromium.net.g) payload).h) {
                        ((Runnable) target).run();
                    }
                } else if (kind == 28) {
                    // Kind 28: passes the network's handle to a native call once per observer
                    // entry, in list order.
                    androidx.appcompat.app.u_2 state = ((org.chromium.net.o_2) target).b.d;
                    AtomicBoolean flag = org.chromium.net.b_2.b;
                    long networkHandle = ((Network) payload).getNetworkHandle();
                    ArrayList observers = (ArrayList) ((com.google.android.recaptcha.internal.v_2) state.j).l;
                    // The size is read once, so entries added during the loop are not visited.
                    int size = observers.size();
                    for (int index = 0; index < size; index++) {
                        internal.J.N_2.MDpuHJTB((Long) observers.get(index), networkHandle);
                    }
                } else {
                    // Any kind above 28 or below 0 puts the payload item into the owner's queue;
                    // an interrupt during put drops the item and restores the thread's interrupt
                    // flag.
                    try {
                        ((QueueOwner) target).queue.put((QueueItem) payload);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            } else {
                // Kind 14: while the swipe behaviour's drag helper keeps settling, reposts this
                // runnable for the next animation frame; it stops when settling ends or there is
                // no helper.
                DragHelper dragHelper = ((SwipeDismissBehavior) target).a;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    WeakHashMap registry = ViewSupport.registry;
                    ((View) payload).postOnAnimation(this);
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows the same throwable, letting checked exceptions from the branches leave
            // run() although Runnable declares none.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Generic constructor with target first; the boolean is not stored.
     */
    public TaskRunnable(Object target, Object payload, int kind, boolean marker) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Generic constructor with kind first; payload and target must have the types that kind casts
     * them to.
     */
    public TaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Kind 6: requires a non-null refresher and a non-empty app name, which becomes the payload
     * run() looks up.
     */
    public TaskRunnable(TokenRefresher tokenRefreshHandler, String str) {
        kind = 6;
        Objects.requireNonNull(tokenRefreshHandler);
        target = tokenRefreshHandler;
        Checks.notEmpty(str);
        payload = str;
    }

    /**
     * Kind 7: the session is the payload and the non-null listener the target.
     */
    public TaskRunnable(ContinuationListener listener, AuthSession authSession) {
        kind = 7;
        payload = authSession;
        Objects.requireNonNull(listener);
        target = listener;
    }

    /**
     * Kind 8; the byte is not read and only picks this overload.
     */
    public TaskRunnable(ContinuationListener listener, AuthSession authSession, byte b) {
        kind = 8;
        payload = authSession;
        Objects.requireNonNull(listener);
        target = listener;
    }

    /**
     * Kinds 9 to 12 take the same entry and session; the extra byte, char or int is not read and
     * only picks the overload, and with it the kind.
     */
    public TaskRunnable(TaskListenerEntry entry, AuthSession authSession) {
        kind = 9;
        payload = authSession;
        Objects.requireNonNull(entry);
        target = entry;
    }

    public TaskRunnable(TaskListenerEntry entry, AuthSession authSession, byte b) {
        kind = 10;
        payload = authSession;
        Objects.requireNonNull(entry);
        target = entry;
    }

    public TaskRunnable(TaskListenerEntry entry, AuthSession authSession, char c) {
        kind = 11;
        payload = authSession;
        Objects.requireNonNull(entry);
        target = entry;
    }

    public TaskRunnable(TaskListenerEntry entry, AuthSession authSession, int i) {
        kind = 12;
        payload = authSession;
        Objects.requireNonNull(entry);
        target = entry;
    }

    /**
     * Kind 20: the provider is the target whose callback list is read; the pending callback is the
     * payload.
     */
    public TaskRunnable(c0_2 authProvider, H0_2 pendingCallback) {
        kind = 20;
        payload = pendingCallback;
        Objects.requireNonNull(authProvider);
        target = authProvider;
    }

    /**
     * Kind 14: the view is where this runnable reposts itself while settling; the boolean is not
     * stored.
     */
    public TaskRunnable(SwipeDismissBehavior swipeDismissBehavior, View view, boolean z) {
        kind = 14;
        target = swipeDismissBehavior;
        payload = view;
    }

    /**
     * Kind 27 with null payload and target; both must be assigned before run() executes it.
     */
    public TaskRunnable() {
        kind = 27;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T is unchecked, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
