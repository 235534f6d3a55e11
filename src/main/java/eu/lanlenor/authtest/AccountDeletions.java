/*
 * Runs local account deletion as a series of steps tied to a journal of deletion requests kept in
 * shared preferences. journal() opens that journal and first moves any leftover single pending
 * request into it. confirmReceipt() marks a journal record confirmed and posts follow-up work to
 * the main thread. finishDeletion() then clears the account's registration files, reminder
 * records, stored session and work checkpoints, removing the journal record only after every
 * earlier step has committed. fetchStatus() asks the backend for a request's status, and
 * scheduleDeletion() queues background work on a single-thread executor behind the static
 * scheduled flag.
 */
package eu.lanlenor.authtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountDeletions {
    /**
     * A single worker thread, so queued tasks run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; confirmReceipt posts its follow-up runner here so that it runs on
     * the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean scheduled;
    public static synchronized void scheduleDeletion(Context context) {
        // The queued task gets the application context rather than the caller's context.
        Context appContext = context.getApplicationContext();
        // The flag is checked and set inside this synchronized method, so concurrent callers queue
        // at most one task while it is true; nothing in this class clears it.
        if (scheduled) return;
        scheduled = true;
        executor.execute(new BackgroundTask(0, appContext));
    }
    public static void finishDeletion(Context context, AccountDeletedListener deletion) {
        // An unconfirmed deletion returns at once, before any data is read.
        String id = deletion.accountId; if (!deletion.confirmed) return;
        // Any RuntimeException, including the IllegalStateException from listing or checkpointing
        // files, ends the attempt silently and leaves the journal record in place.
        try {
            // The object must also match a confirmed journal record with the same account id and
            // request token; if that record is missing or unconfirmed, nothing is deleted.
            ArrayList<AccountDeletedListener> journal = journal(context).loadRecords(); boolean recorded = false; for (AccountDeletedListener candidate : journal) if (id.equals(candidate.accountId) && deletion.requestToken.equals(candidate.requestToken) && candidate.confirmed) { recorded = true; break; } if (!recorded) return;
            SessionStore store = new SessionStore(context); StoredSession session = (StoredSession) store.readSession().target;
            // With no stored session the hash is empty, and every sessionHash check below needs a
            // non-empty value, so nothing can match it.
            String protectedHash = session == null ? "" : DeletionIntentStore.sha256Hex(session.token);
            ArrayList<String> ownedFiles = new ArrayList<>(); for (String file : listPreferenceFiles(context)) if (file.startsWith("registration_local_") && id.equals(context.getSharedPreferences(file, Context.MODE_PRIVATE).getString("account_id", ""))) ownedFiles.add(file);
            String key = "profiles_" + id;
            // The inventory is committed before any file is cleared. Once a file is cleared its
            // account_id reads empty and the scan above no longer finds it, so a run that stops
            // midway still revisits the file through the saved profiles_<id> set.
            for (String file : checkpointInventory(context, key, ownedFiles)) {
                SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
                String legacyOwner = prefs.getString("account_id", ""), sessionHash = deletion.sessionHash;
                boolean sessionMatches = sessionHash != null && !sessionHash.isEmpty() && sessionHash.equals(protectedHash);
                // Files of other accounts and the registration file of a foreign active session are kept.
                boolean foreign = !legacyOwner.isEmpty() && !id.equals(legacyOwner), activeSessionFile = legacyOwner.isEmpty() && session != null && !sessionMatches && file.equals("registration_local_" + session.phone);
                // Example for account 42: a file owned by 7 is kept, a file owned by 42 is
                // cleared, and an ownerless registration_local_<session phone> file is kept unless
                // the deletion's hash equals the stored session's hash. A failed commit aborts all
                // later steps.
                if (!foreign && !activeSessionFile && !prefs.edit().clear().commit()) return;
            }
            // Each later step returns on failure, leaving the journal record and the work keys in
            // place, so the deletion stays recorded as unfinished.
            if (!ReminderManager.clearDeliveryRecords(context, id)) return;
            if (!ReminderManager.syncAccountState(context, id, deletion.phone, deletion.sessionHash, protectedHash)) return;
            String sessionHash = deletion.sessionHash;
            // The session is touched only when this request carries the stored session's hash. The
            // token read above goes to clearIfToken, and the store is then re-read; if that same
            // token is still present, the method aborts.
            if (sessionHash != null && !sessionHash.isEmpty() && sessionHash.equals(protectedHash)) {
                if (!store.clearIfToken(session.token)) return;
                StoredSession current = (StoredSession) store.readSession().target; if (current != null && session.token.equals(current.token)) return;
            }
            // The work keys for this account are removed in one commit. The journal record is
            // removed last, so it outlives every step it guards.
            if (!context.getSharedPreferences("account_deletion_work", Context.MODE_PRIVATE).edit().remove(key).remove("drafts_" + id).remove("routes_" + id).remove("globals_" + id).commit()) return;
            journal(context).removeDeletion(deletion);
        } catch (RuntimeException ignored) { }
    }
    public static void confirmReceipt(Context context, AccountDeletedListener deletion, String receiptAccountId) {
        // A receipt for another account throws before any storage is touched; the lookup and
        // rewrite then run under the shared journal lock.
        if (!deletion.accountId.equals(receiptAccountId)) throw new IllegalArgumentException("Wrong deletion receipt"); Context appContext = context.getApplicationContext(); DeletionIntentStore journal = journal(appContext); boolean stored; synchronized (DeletionIntentStore.lock) { stored = false; String key;
            if (deletion.accountId.equals(receiptAccountId) && (key = journal.findKey(deletion)) != null) {
                DeletionIntentStore records = (DeletionIntentStore) journal.target; AccountDeletedListener recorded = AccountDeletedListener.parse(records.allPrefs().get(key));
                long createdAt = recorded.requestedAt; String accountId = recorded.accountId, phone = recorded.phone, token = recorded.requestToken, sessionHash = recorded.sessionHash;
                // The stored record is checked again before it is rewritten: an id of 1 to 8
                // digits with no leading zero, a phone of 9 to 15 digits, a token and session hash
                // of 64 lowercase hex characters, and a non-negative creation time. Anything else
                // throws IllegalArgumentException.
                if (!accountId.matches("[1-9][0-9]{0,7}") || !phone.matches("[0-9]{9,15}") || !token.matches("[a-f0-9]{64}") || !sessionHash.matches("[a-f0-9]{64}") || createdAt < 0L) throw new IllegalArgumentException();
                // The record is rewritten under its existing key with the fifth field set to 1,
                // keeping the original creation time. For example, id 42, phone 123456789 and
                // createdAt 5000 become 42|123456789|token|hash|1|5000.
                stored = ((SharedPreferences) records.target).edit().putString(key, accountId + "|" + phone + "|" + token + "|" + sessionHash + "|1|" + createdAt).commit(); } }
        // The runner is posted outside the lock, and only if the commit succeeded.
        if (stored) mainHandler.post(new PendingActionRunner(appContext, deletion, 1));
    }
    public static DeletionIntentStore journal(Context context) {
        // The store backed by the preferences is wrapped in a second DeletionIntentStore, while
        // the migration below writes through the raw preferences directly.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("account_deletion_journal", Context.MODE_PRIVATE); DeletionIntentStore records = new DeletionIntentStore(preferences); DeletionIntentStore journal = new DeletionIntentStore(records);
        SharedPreferences pending = context.getSharedPreferences("account_deletion_pending", Context.MODE_PRIVATE);
        // A leftover request in account_deletion_pending becomes an unconfirmed journal record
        // stamped with the current time.
        if (pending.contains("request_token")) {
            String id = pending.getString("id", ""), phone = pending.getString("phone", ""), token = pending.getString("request_token", ""), sessionHash = pending.getString("session_hash", "");
            boolean migrated = false; synchronized (DeletionIntentStore.lock) { try { AccountDeletedListener deletion = new AccountDeletedListener(System.currentTimeMillis(), id, phone, token, sessionHash, false); String existingKey = journal.findKey(deletion);
                // When a matching record already exists, its current value is committed again
                // instead of a second record being added.
                if (existingKey != null) migrated = preferences.edit().putString(existingKey, records.allPrefs().get(existingKey)).commit(); else {
                    // A new record goes under pendingKey(id) when the account has no record yet,
                    // and under legacyKey(deletion) otherwise.
                    String key = journal.findByAccount(id) == null ? DeletionIntentStore.pendingKey(id) : DeletionIntentStore.legacyKey(deletion), value = deletion.serialize(); migrated = preferences.edit().putString(key, value).commit(); } } catch (RuntimeException ignored) { } }
            // The pending file is cleared only after a successful commit; otherwise it stays, and
            // the migration is attempted again on the next call.
            if (migrated) pending.edit().clear().commit(); }
        return journal;
    }
    public static ArrayList<String> listPreferenceFiles(Context context) {
        // A null listing throws rather than returning an empty list, so a failure to list cannot
        // pass for having no files.
        File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles(); if (files == null) throw new IllegalStateException("Could not list private preference files");
        // .bak is stripped before .xml, so both a.xml and a.xml.bak give a, and one name can
        // appear twice; files ending otherwise are skipped.
        ArrayList<String> result = new ArrayList<>(); for (File file : files) { String name = file.getName(); if (name.endsWith(".bak")) name = name.substring(0, name.length() - 4); if (name.endsWith(".xml")) result.add(name.substring(0, name.length() - 4)); } return result;
    }
    /**
     * The saved set is copied, the given files are added, and the union is committed before it is
     * returned; a failed commit throws.
     */
    public static HashSet<String> checkpointInventory(Context context, String key, ArrayList<String> files) { SharedPreferences work = context.getSharedPreferences("account_deletion_work", Context.MODE_PRIVATE); HashSet<String> inventory = new HashSet<>(work.getStringSet(key, Collections.emptySet())); inventory.addAll(files); if (!work.edit().putStringSet(key, new HashSet<>(inventory)).commit()) throw new IllegalStateException("Could not checkpoint deletion inventory"); return inventory; }
    /**
     * Sends action status, request_token and expected_id as UTF-8 JSON with 12-second timeouts, no
     * redirects and no caching. A status other than 200 throws IOException, as does a read that
     * would pass 32,768 bytes (a 2048-byte chunk arriving at 31,000 bytes throws). The connection
     * is disconnected in every case.
     */
    public static JSONObject fetchStatus(AccountDeletedListener deletion) throws IOException, JSONException { HttpsURLConnection connection = (HttpsURLConnection) new URL(com.example.taxipro.BackendConfig.API + "delete_account.php").openConnection(); connection.setConnectTimeout(12_000); connection.setReadTimeout(12_000); connection.setInstanceFollowRedirects(false); connection.setUseCaches(false); connection.setRequestMethod("POST"); connection.setDoOutput(true); connection.setRequestProperty("Content-Type", "application/json; charset=utf-8"); byte[] body = new JSONObject().put("action", "status").put("request_token", deletion.requestToken).put("expected_id", deletion.accountId).toString().getBytes(StandardCharsets.UTF_8); connection.setFixedLengthStreamingMode(body.length); try { try (OutputStream output = connection.getOutputStream()) { output.write(body); } if (connection.getResponseCode() != 200) throw new IOException(); try (InputStream input = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) { byte[] buffer = new byte[2048]; int read; while ((read = input.read(buffer)) != -1) { if (out.size() + read > 32_768) throw new IOException(); out.write(buffer, 0, read); } return new JSONObject(out.toString("UTF-8")); } } finally { connection.disconnect(); } }
}
