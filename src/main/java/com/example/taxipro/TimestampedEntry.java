/*
 * Holds a code and a flag along with their creation time from elapsedRealtime, which counts from
 * boot and does not jump when the wall clock changes.
 */
package com.example.taxipro;

import android.os.SystemClock;

public final class TimestampedEntry
{
	public final String code;
	public final boolean enabled;
	public final long createdAt = SystemClock.elapsedRealtime();

	public TimestampedEntry(String code,boolean enabled)
	{
		this.code = code;
		this.enabled = enabled;
	}
}
