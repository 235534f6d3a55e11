/*
 * Plain mutable holder for a sync's pending and active flags and a timestamp, with no logic of its
 * own.
 */
package com.example.taxipro;

public final class SyncState
{
    public boolean pending;
    public boolean active;
    public long timestamp;
}
