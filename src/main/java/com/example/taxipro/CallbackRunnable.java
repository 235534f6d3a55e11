/*
 * Runs one callback on a ResultCallback chosen by kind: 0 reports one fixed error message, 1
 * reports success, and any other value reports a different fixed error message.
 */
package com.example.taxipro;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final ResultCallback provider;

    public CallbackRunnable(ResultCallback callback, int i) {
        this.kind = i;
        this.provider = callback;
    }

    @Override
    public final void run() {
        String str;
        switch (this.kind) {
            case 0:
                ResultCallback callback = this.provider;
                str = "\u041c\u0440\u0435\u0436\u043e\u0432\u0430 \u0433\u0440\u0435\u0448\u043a\u0430";
                callback.onError(str);
                break;
            case 1:
                this.provider.onSuccess();
                break;
            default:
                str = "\u041f\u0430\u0440\u0441 \u0433\u0440\u0435\u0448\u043a\u0430";
                this.provider.onError(str);
                break;
        }
    }

    /**
     * The flag and value arguments are not read; this constructor always builds the success case,
     * kind 1.
     */
    public CallbackRunnable(ResultCallback callback, boolean flag, int value) {
        this.kind = 1;
        this.provider = callback;
    }
}
