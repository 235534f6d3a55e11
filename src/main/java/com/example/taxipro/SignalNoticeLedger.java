package com.example.taxipro;

// Holder of the signal notice ledger's entry type (the ledger map itself lives in RouteSessionHolder).
final class SignalNoticeLedger {

    // One tracked signal notice: its revision and whether it was entered.
    static final class Entry {
        String revision;
        boolean entered;

        /**
         * Fields are not final, so a tracked entry can be updated in place.
         */
        public Entry(String revision, boolean entered) {
            this.revision = revision;
            this.entered = entered;
        }
    }
}
