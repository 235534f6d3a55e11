/*
 * Persists a pending pair record to disk and tracks its confirmation, keyed by the pair's activity
 * value. savePendingPair checks the account, replaces the record through a synced temp file and a
 * rename, then schedulePending puts a token in the static pendingPairs map and hands the pair to
 * pendingCallback. When onCommitFailed runs for that token, the record may be committed: its URI
 * permissions are released and the file is deleted. The live store's AdSlotsActivity is then asked
 * to reload. Disk access synchronizes on ApiErrorHelper.class, serializing it with other code that
 * locks that class.
 */
package com.example.taxipro;

import android.content.Context;
import android.net.Uri;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ReloadAction {
    /**
     * Static map from pair.activity to a token object; a present key means a confirmation is
     * outstanding and blocks scheduling the same pair again.
     */
    public static final HashMap pendingPairs = new HashMap<>();
    /**
     * Weak reference to the store whose listenerHost may be reloaded; a cleared reference skips
     * the reload.
     */
    public static WeakReference currentStore = new WeakReference<>(null);
    public final File directory;
    public final String accountKey;
    public final ActionListener host;
    public ActionListener listenerHost;
    public final LazyValueSupplier accountProvider;
    public final UploadRequestHandler pendingCallback;

    public ReloadAction(File directory, String accountKey, LazyValueSupplier accountProvider,
                 UploadRequestHandler pendingCallback, ActionListener host) {
        this.directory = directory;
        this.accountKey = accountKey;
        this.accountProvider = accountProvider;
        this.pendingCallback = pendingCallback;
        this.host = host;
    }

    public static boolean isPending(SignalLocator pair) {
        return pair != null && pendingPairs.containsKey(pair.activity);
    }

    public final boolean savePendingPair(SignalLocator pair) throws IOException {
        File tmp;
        FileOutputStream output;
        // Nothing is written unless both the active account and the pair's listener equal this
        // store's account.
        if (!this.accountKey.equals(this.accountProvider.get()) || !this.accountKey.equals(pair.listener)) {
            return false;
        }
        synchronized (ApiErrorHelper.class) {
            SignalLocator existing = ApiErrorHelper.readDraft(this.directory);
            // A stored record for a different pair blocks the write; the same pair is rewritten.
            if (existing != null && (!existing.activity.equals(pair.activity) || !existing.listener.equals(pair.listener))) {
                return false;
            }
            File pending = ApiErrorHelper.pendingDraftFile(this.directory);
            tmp = new File(this.directory, "ad-pending-pair.tmp");
            try {
                // Writes and fsyncs a temp file, then renames it over the pending file, so that
                // file is only replaced by a fully written copy.
                output = new FileOutputStream(tmp);
                try (DataOutputStream data = new DataOutputStream(output);){
                    // A fixed header int followed by the fields in this order forms the record
                    // layout.
                    data.writeInt(1094996017);
                    data.writeUTF((String) pair.activity);
                    data.writeUTF((String) pair.listener);
                    data.writeInt(pair.generation);
                    data.writeUTF((String) pair.handler);
                    data.writeUTF((String) pair.locationManager);
                    data.writeUTF((String) pair.pollTask);
                    data.writeUTF((String) pair.locationListener);
                    data.writeBoolean(pair.running);
                    data.writeBoolean(pair.requestPending);
                    data.flush();
                    output.getFD().sync();
                }
                output.close();
                if (!tmp.renameTo(pending)) {
                    throw new IOException("Cannot save pending pair");
                }
            }
            catch (Throwable throwable) {
                // On any failure the temp file is removed and the error is rethrown to the caller.
                tmp.delete();
                throw throwable;
            }
            tmp.delete();
        }
        // Scheduling happens outside the file lock.
        this.schedulePending(pair);
        return true;
    }

    public final void schedulePending(SignalLocator pair) {
        HashMap hashMap = pendingPairs;
        if (hashMap.containsKey(pair.activity)) {
            return;
        }
        Object token = new Object();
        hashMap.put(pair.activity, token);
        try {
            // The token goes into the CallbackTask, so later reports can be tied to this attempt.
            this.pendingCallback.handleRequest(pair, new CallbackTask(this, pair, token, 0));
        }
        catch (RuntimeException ignored) {
            // If the handler throws, the attempt is treated as failed with a reason, which still
            // releases the token.
            this.onCommitFailed(pair, token, "\u0417\u0430\u043f\u0438\u0441\u044a\u0442 \u043d\u0435 \u0435 \u043f\u043e\u0442\u0432\u044a\u0440\u0434\u0435\u043d.");
        }
    }

    public final void onCommitFailed(SignalLocator pair, Object token, String reason) {
        String account = this.accountKey;
        // remove(key, value) only succeeds for the same token, so a late report from an older
        // attempt does nothing.
        if (!pendingPairs.remove(pair.activity, token)) {
            return;
        }
        try {
            if (!ReloadAction.matchesStoredPair(this.directory, pair)) {
                return;
            }
            // If the active account has changed, the record is committed whatever the reason.
            // Otherwise it is committed only when the reason is null, and a non-null reason leaves
            // the file on disk.
            if (!account.equals(this.accountProvider.get())) {
                this.commitPair(pair);
                return;
            }
            if (reason == null) {
                this.commitPair(pair);
            }
        }
        catch (IOException ignored) {
        }
        // Reached also after a swallowed IOException. The reload needs a live store with a
        // listenerHost whose account matches and is still active.
        ReloadAction store = (ReloadAction) currentStore.get();
        if (store == null || store.listenerHost == null || !account.equals(store.accountKey) || !account.equals(store.accountProvider.get())) {
            return;
        }
        ActionListener listener = store.listenerHost;
        ((AdSlotsActivity)listener.target).reloadPair();
    }

    public static boolean matchesStoredPair(File directory, SignalLocator pair) throws IOException {
        SignalLocator stored = ApiErrorHelper.readDraft(directory);
        // Matches when both activity and listener equal the stored record's; with no stored record
        // it is false.
        Object key = pair.activity; return stored != null && !(!stored.activity.equals(key) || !stored.listener.equals(pair.listener));
    }

    public final void commitPair(SignalLocator pair) throws IOException {
        synchronized (ApiErrorHelper.class) {
            if (!ReloadAction.matchesStoredPair(this.directory, pair)) {
                return;
            }
            Context context = (Context) this.host.target;
            // running releases the URI in pollTask, and requestPending releases the one in
            // locationListener.
            if (pair.running) {
                AdSlotsActivity.releaseUriPermission(context, Uri.parse((String) pair.pollTask));
            }
            if (pair.requestPending) {
                AdSlotsActivity.releaseUriPermission(context, Uri.parse((String) pair.locationListener));
            }
            File directory = this.directory;
            // The nested lock is the same reentrant monitor. The record is read and matched again
            // before deletion; a missing or different record is left alone, and a failed delete
            // throws.
            synchronized (ApiErrorHelper.class) {
                SignalLocator stored = ApiErrorHelper.readDraft(directory);
                if (stored != null && stored.activity.equals(pair.activity) && stored.listener.equals(pair.listener)) {
                    File pending = ApiErrorHelper.pendingDraftFile(directory);
                    if (!pending.delete()) {
                        throw new IOException("Cannot discard pending pair");
                    }
                }
            }
            return;
        }
    }
}
