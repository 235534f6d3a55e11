package com.example.taxipro;

/**
 * Guards a task against reentry. Nesting depth is counted in depth.
 */
public final class ReentryGuard {
    public int depth;
    public boolean requeued;
    public boolean running;

    // Nested calls run at once; after the first outer call has started, later outer calls are ignored.
    public final void runGuarded(Runnable task) {
        if (this.depth > 0) {
            task.run();
            return;
        }
        if (this.running) {
            return;
        }
        this.running = true;
        this.requeued = false;
        this.depth++;
        try {
            task.run();
        } catch (Throwable e) {
            // Resets state when the task throws, so a failed first run does not block later calls.
            this.depth--;
            this.running = false;
            this.requeued = false;
            throw e;
        }
        this.depth--;
    }
}
