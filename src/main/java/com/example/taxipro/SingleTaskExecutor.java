/*
 * Wraps a single-thread executor with a one-slot queue, together with the handle of the pending
 * task and a generation counter that callers can compare to spot results from cancelled work.
 * Cancelling increases the generation, interrupts a running task, empties the queue and forgets
 * the handle, all under the object's lock.
 */
package com.example.taxipro;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SingleTaskExecutor
{
    public final ThreadPoolExecutor executor;
    public final MainThreadExecutor callback;
    public Future<?> pendingTask;
    public boolean running;
    public long generation;

    public SingleTaskExecutor(MainThreadExecutor callback)
    {
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue(1),
                new PriceListThreadFactory());
        this.callback = callback;
    }

    public final synchronized void cancelPending()
    {
        this.generation++;
        Future<?> future = this.pendingTask;
        if (future != null)
        {
            future.cancel(true);
        }
        this.executor.getQueue().clear();
        this.pendingTask = null;
    }
}
