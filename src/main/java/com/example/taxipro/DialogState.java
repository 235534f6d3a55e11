/*
 * Packs two unrelated jobs into one Runnable. Kind 0 runs a tariff search and passes its outcome
 * to a main-thread executor, and kind 1 opens the update screen with a release's code, name, URL
 * and checksum. Each constructor fixes the kind and fills the shared slots, so run() must read
 * them with the casts for that kind.
 */
package com.example.taxipro;

import android.content.Intent;

import java.util.concurrent.CancellationException;

public final class DialogState implements Runnable {
    public final int kind;
    public final Object owner;
    public final long code;
    public final Object payload;
    public final Object extra;
    public final Object extraTwo;

    public DialogState(SingleTaskExecutor guard, TariffSearchCallable task, long taskId, PriceListUpdateConsumer success, ResultConsumer failure) {
        this.kind = 0;
        this.owner = guard;
        this.payload = task;
        this.code = taskId;
        this.extra = success;
        this.extraTwo = failure;
    }
    public DialogState(menu activity, long code, String name, String url, String sha256) {
        this.kind = 1;
        this.owner = activity;
        this.code = code;
        this.payload = name;
        this.extra = url;
        this.extraTwo = sha256;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainThreadExecutor executor  = ((SingleTaskExecutor) owner).callback;
                long taskId = code;
                PriceListUpdateConsumer onSuccess = (PriceListUpdateConsumer) extra;
                SingleTaskExecutor guard = (SingleTaskExecutor) owner;

                // A successful result goes to the success consumer and an exception goes to the
                // failure consumer, each wrapped in a GuardedTask with the same guard and task id
                // and run on the guard's executor.
                try {
                    // call() declares no checked exceptions; this keeps the interrupt handler below valid
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    Object result = ((TariffSearchCallable) payload).call();
                    executor.execute(new GuardedTask(guard, taskId, onSuccess, result, 0));
                } catch (InterruptedException | CancellationException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    executor.execute(new GuardedTask(guard, taskId, (ResultConsumer) extraTwo, e, 1));
                }
            }
            break;
            // Reached only through the second constructor, which sets kind 1.
            default:
                ((menu) owner).startActivity(new android.content.Intent((menu) owner, UpdateActivity.class)
                                .putExtra("code", code)
                                .putExtra("name", (String) payload)
                                .putExtra("url", (String) extra)
                                .putExtra("sha256", (String) extraTwo));
                break;
        }
    }
}
