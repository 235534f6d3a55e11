package com.example.taxipro;

import java.util.concurrent.ThreadFactory;

/** Creates the named worker thread for the price list. */
public final class PriceListThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        // Every thread gets the same name, so the name does not tell threads apart.
        return new Thread(runnable, "DABG-price-list");
    }
}
