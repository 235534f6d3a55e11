/*
 * Logs with a fixed tag and an optional bracketed prefix, and doubles as a ResultCallback. The
 * first constructor builds the prefix and uses Log.isLoggable to work out the lowest enabled
 * level. debug and verbose log only when that level allows, while error and warn call Log without
 * checking it. Callback outcomes are posted to the main looper, and reportError also sends a local
 * broadcast before running onError.
 */
package com.example.taxipro;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.internal.Preconditions;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

public final class TaggedLogger implements ResultCallback {
    public final String prefix;
    public final String tag;
    public final int level;

    public TaggedLogger(String str, String... strArr) {
        int i = 0;
        int length = strArr.length;
        if (length == 0) {
            this.prefix = "";
        } else {
            // Joins the extra strings as "[a,b] "; a comma is added only once something already
            // follows '['.
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            while (i < length) {
                String str2 = strArr[i];
                if (sb.length() > 1) {
                    sb.append(",");
                }
                sb.append(str2);
                i++;
            }
            sb.append("] ");
            this.prefix = sb.toString();
        }
        this.tag = str;
        // Rejects tags longer than 23 characters.
        Preconditions.checkArgument(str.length() <= 23, "tag \"%s\" is longer than the %d character maximum", str, 23);
        // lowest loggable level for the tag, or 8 when none is loggable
        int i2;
        for (i2 = 2; i2 <= 7 && !Log.isLoggable(this.tag, i2); i2++) {
        }
        this.level = i2;
    }

    /**
     * Takes the level and prefix as given, without the tag length check.
     */
    public TaggedLogger(int i, String str, String str2) {
        this.tag = str;
        this.level = i;
        this.prefix = str2;
    }

    public void debug(String str, Object... objArr) {
        if (this.level <= 3) {
            Log.d(this.tag, formatMessage(str, objArr));
        }
    }

    @Override
    public void reportError(String logMessage) {
        // The broadcast carries this logger's prefix and a true flag; onError then posts its task.
        Intent attentionAction = new Intent("com.example.taxipro.ACTION_NEAR_HIDDEN")
                .putExtra("signal_key", this.prefix)
                .putExtra("vote_rejected", true);
        LocalBroadcastManager.getInstance(ApiSecrets.appContext).sendBroadcast(attentionAction);
        this.onError(logMessage);
    }

    public void errorWithException(String str, Exception exc, Object... objArr) {
        Log.e(this.tag, formatMessage(str, objArr), exc);
    }

    public void error(String str, Object... objArr) {
        Log.e(this.tag, formatMessage(str, objArr));
    }

    public String formatMessage(String str, Object... objArr) {
        // Formats only when arguments are given, so a message with a literal % and no arguments
        // passes through untouched. Locale.US keeps number formatting the same on every device.
        // For example, prefix "[a] " with "n=%d" and 5 gives "[a] n=5".
        if (objArr.length > 0) {
            str = String.format(Locale.US, str, objArr);
        }
        return this.prefix.concat(str);
    }

    public void verbose(String str, Object... objArr) {
        if (this.level <= 2) {
            Log.v(this.tag, formatMessage(str, objArr));
        }
    }

    public void warn(String str, Object... objArr) {
        Log.w(this.tag, formatMessage(str, objArr));
    }

    @Override
    public void onError(String str) {
        new Handler(Looper.getMainLooper()).post(new ActionRunnable2(5));
    }

    @Override
    public void onSuccess() {
        new Handler(Looper.getMainLooper()).post(new DeferredActionRunnable2(tag, level, 4));
    }
}
