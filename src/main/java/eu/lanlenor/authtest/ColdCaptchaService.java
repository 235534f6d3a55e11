/*
 * Bound service that does its work only in a process that ReminderManager.isCaptchaRecoveryProcess
 * accepts; in any other process it stops itself at once and refuses binding. Clients reach it
 * through a Messenger whose handler runs on the main looper and delegates to
 * ServiceMessageHandler. Replies go back as what-code 2 messages that carry either a token or an
 * error string. A task is posted on the main handler 45 seconds after creation, and onDestroy
 * tears down that handler and the single-thread executor before it kills the process.
 */
package eu.lanlenor.authtest;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ColdCaptchaService extends Service {
    public static final AtomicBoolean started = new AtomicBoolean();
    public boolean ready;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Messenger messenger = new Messenger(new Handler(
            Looper.getMainLooper(), new ServiceMessageHandler(this)));

    @Override
    public final IBinder onBind(Intent intent) {
        // When ready is false, a null binder is returned, so a client in a rejected process gets
        // nothing to send messages to.
        return ready ? messenger.getBinder() : null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ready = ReminderManager.isCaptchaRecoveryProcess(getApplication());
        if (!ready) {
            stopSelf();
            return;
        }
        // BackgroundTask with mode 1 runs on the main thread 45000 ms after onCreate;
        // removeCallbacksAndMessages in onDestroy drops it if it has not run yet.
        mainHandler.postDelayed(new BackgroundTask(1, this), 45000L);
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The process is killed only when ready was set, so a service that stopped itself in a
        // non-matching process leaves that process alive.
        if (ready) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Does nothing outside the recovery process; otherwise it cancels executor work, requests a
     * stop and kills the process right away, without waiting for onDestroy to run.
     */
    public final void shutdown() {
        if (!ready) {
            return;
        }
        executor.shutdownNow();
        stopSelf();
        Process.killProcess(Process.myPid());
    }

    public final void replyWithResult(Messenger replyTo, String token, String error) {
        // The reply holds exactly one of the keys token or error, and a non-null token wins when
        // both are given.
        Message message = Message.obtain(null, 2);
        Bundle data = new Bundle();
        if (token != null) {
            data.putString("token", token);
        } else {
            // A null error falls back to a fixed message, the same text that ShowErrorTask
            // compares the error message against.
            data.putString("error", error == null
                    ? "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430\u0442\u0430 \u043d\u0435 \u0441\u0435 \u043e\u0431\u043d\u043e\u0432\u0438. \u041e\u0442\u0432\u043e\u0440\u0438 \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u2192 \u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u2192 DABG \u2192 \u041f\u0440\u0438\u043d\u0443\u0434\u0438\u0442\u0435\u043b\u043d\u043e \u0441\u043f\u0438\u0440\u0430\u043d\u0435, \u043f\u043e\u0441\u043b\u0435 \u043e\u0442\u0432\u043e\u0440\u0438 DABG \u043e\u0442\u043d\u043e\u0432\u043e. \u041d\u0435 \u0438\u0437\u0442\u0440\u0438\u0432\u0430\u0439 \u0434\u0430\u043d\u043d\u0438\u0442\u0435."
                    : error);
        }
        message.setData(data);
        try {
            replyTo.send(message);
        } catch (RemoteException ex) {
            // A failed send, for example to a client that has gone away, shuts the whole process
            // down through shutdown.
            shutdown();
        }
    }
}
