/*
 * Handles the death of the remote captcha service's process. It releases the shared latch so any
 * thread waiting on it stops blocking, and it fails the shared token future with an IOException
 * that carries a user-facing message.
 */
package eu.lanlenor.authtest;

import android.os.IBinder;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

public final class BinderDeathHandler implements IBinder.DeathRecipient {
    public final CountDownLatch latch;
    public final CompletableFuture<String> future;

    public BinderDeathHandler(CountDownLatch latch, CompletableFuture<String> future) {
        this.latch = latch;
        this.future = future;
    }

    @Override
    public void binderDied() {
        latch.countDown();
        future.completeExceptionally(new IOException("Проверката не се обнови. Отвори Настройки на телефона → Приложения → DABG → Принудително спиране, после отвори DABG отново. Не изтривай данните."));
    }
}
