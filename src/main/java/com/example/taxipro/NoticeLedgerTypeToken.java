package com.example.taxipro;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

/** Captures the generic type of the notice ledger map. */
class NoticeLedgerTypeToken extends TypeToken<Map<String, SignalNoticeLedger.Entry>> {
    /**
     * This must stay a subclass; because of erasure, a plain generic instance carries no type
     * argument at runtime.
     */
    public NoticeLedgerTypeToken() {}
}
