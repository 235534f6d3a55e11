/*
 * Binds to the captcha service and drives one token request over Messenger IPC. On connect it
 * publishes the binder and a Messenger into shared references, registers the death handler and
 * sends a start message whose reply goes to replyTo; the token itself arrives through that reply
 * handler, not here. Every failure path fails the shared future with the same user-facing
 * IOException. Only some paths also count down the latch or run the completion callback, so what
 * waiters and cleanup see depends on which callback fires.
 */
package eu.lanlenor.authtest;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import callback.CompletionCallback;

public final class CaptchaServiceConnection implements ServiceConnection {

    public final CompletableFuture<String> future;
    public final CompletionCallback completion;
    public final AtomicReference<IBinder> binder;
    public final AtomicReference<Messenger> messenger;
    public final BinderDeathHandler deathRecipient;
    public final Messenger replyTo;
    public final String key;
    public final String action;
    public final CountDownLatch latch;

    public CaptchaServiceConnection(CompletableFuture<String> future, CompletionCallback completion,
            AtomicReference<IBinder> binder, AtomicReference<Messenger> messenger,
            BinderDeathHandler deathRecipient, Messenger replyTo,
            String key, String action, CountDownLatch latch) {
        this.future = future;
        this.completion = completion;
        this.binder = binder;
        this.messenger = messenger;
        this.deathRecipient = deathRecipient;
        this.replyTo = replyTo;
        this.key = key;
        this.action = action;
        this.latch = latch;
    }

    @Override
    public void onBindingDied(ComponentName name) {
        // completeExceptionally does nothing if the future is already complete, so a late failure
        // cannot overwrite a delivered token.
        latch.countDown();
        future.completeExceptionally(new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → DABG → Принудително спиране, после отвори DABG отново. Не изтривай данните."));
        completion.run();
    }

    @Override
    public void onNullBinding(ComponentName name) {
        // A null binding means the service returned no interface. Only the future and completion
        // are handled here; the latch is left as is.
        future.completeExceptionally(new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → DABG → Принудително спиране, после отвори DABG отново. Не изтривай данните."));
        completion.run();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // If something already completed the future, nothing is sent and only the completion
        // callback runs.
        if (future.isDone()) {
            completion.run();
            return;
        }
        // Both references are set before the try block, so they hold the live binder even if
        // linkToDeath or send throws.
        binder.set(service);
        messenger.set(new Messenger(service));
        try {
            service.linkToDeath(deathRecipient, 0);
            // message 1 asks the service to start a captcha run
            var msg = Message.obtain(null, 1);
            msg.replyTo = replyTo;
            var data = new Bundle();
            data.putString("key", key);
            data.putString("action", action);
            msg.setData(data);
            messenger.get().send(msg);
        } catch (RemoteException e) {
            // A RemoteException from either linkToDeath or send fails the future, but this path
            // neither runs completion nor touches the latch.
            future.completeExceptionally(new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → DABG → Принудително спиране, после отвори DABG отново. Не изтривай данните."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A disconnect releases the latch and fails the future, but the completion callback does
        // not run here.
        latch.countDown();
        future.completeExceptionally(new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → DABG → Принудително спиране, после отвори DABG отново. Не изтривай данните."));
    }
}
