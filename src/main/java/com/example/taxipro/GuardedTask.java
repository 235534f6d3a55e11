/*
 * Wraps a callback and its payload as a Runnable that delivers the payload only if the owning
 * SingleTaskExecutor has not moved on. kind 0 hands the payload to a PriceListUpdateConsumer, and
 * any other kind hands it, cast to Exception, to a ResultConsumer.
 */
package com.example.taxipro;

import java.util.function.Consumer;

public final class GuardedTask implements Runnable
    {
        public final int kind;
        public final SingleTaskExecutor owner;
        /**
         * Generation of the owner when this task was made; once owner.generation moves past it,
         * run does nothing.
         */
        public final long token;
        public final Consumer callback;
        public final Object payload;

        public GuardedTask(SingleTaskExecutor owner, long token, Consumer callback, Object payload, int kind)
        {
            this.kind = kind;
            this.owner = owner;
            this.token = token;
            this.callback = callback;
            this.payload = payload;
        }

        // The callback runs only while the owner's flag is clear and its generation still matches the token.
        @Override
        public final void run() {
            switch (kind) {
                case 0 -> {
                    PriceListUpdateConsumer typed = (PriceListUpdateConsumer)this.callback;
                    // Test and delivery both happen under the owner's monitor, so a change to
                    // running or generation made under that same lock cannot fall between them.
                    synchronized (owner) {
                        if (!owner.running
                                    && token == owner.generation)
                        {
                            typed.accept(payload);
                        }
                    }
                }
                default -> {
                    ResultConsumer typed = (ResultConsumer)this.callback;
                    // The payload is cast before the guard is checked, so in this branch it must
                    // be an Exception or null even when the task has gone stale.
                    Exception error = (Exception)payload;
                    synchronized (owner) {
                        if (!owner.running
                                    && token == owner.generation)
                        {
                            typed.accept(error);
                        }
                    }
                }
            }
        }
    }
