package com.example.taxipro;

// One tracked signal notice: its revision and whether it was entered.
final class SignalNoticeLedger$Entry {
    String revision;
    boolean entered;

    /**
     * Fields are not final, so a tracked entry can be updated in place.
     */
    public SignalNoticeLedger$Entry(String revision, boolean entered) {
        this.revision = revision;
        this.entered = entered;
    }
}
