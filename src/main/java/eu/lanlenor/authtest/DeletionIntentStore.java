/*
 * Keeps account-deletion records in SharedPreferences, keyed by phone number, and stores each
 * password only as a SHA-256 hex digest. The same class also serves as a credential-manager
 * callback that runs a Runnable on either outcome. Records live under keys prefixed pending_ or
 * legacy_; loadRecords accepts an entry only if its key matches the one rebuilt from the record,
 * and findKey maps a record back to its key by matching requestToken. createDeletion,
 * removeDeletion and loadRecords hold the shared static lock.
 */
package eu.lanlenor.authtest;

import android.content.SharedPreferences;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.CreateCredentialException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;


/**
 * Depending on what it wraps, the target is the preferences, another store that wraps
 * the preferences, or a callback run when a result arrives.
 */
public final class DeletionIntentStore implements CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> {

    /**
     * Static, so every instance serializes on it even when their targets differ.
     */
    public static final Object lock = new Object();
    public final Object target;

    public DeletionIntentStore(Object target) {
        this.target = target;
    }

    /**
     * Hashes the UTF-8 bytes and returns 64 lowercase hex characters; every Java platform must
     * provide SHA-256, so the catch only rethrows unchecked.
     */
    public static String sha256Hex(String v) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256")
                    .digest(v.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossibleOnAndroid) {
            throw new IllegalStateException(impossibleOnAndroid);
        }
    }

    public static String toHex(byte[] values) {
        StringBuilder result = new StringBuilder();
        for (byte value : values) {
            // & 0xFF maps a negative byte into 0..255, e.g. -1 becomes ff instead of a
            // sign-extended value; Locale.ROOT keeps the digits ASCII.
            result.append(String.format(Locale.ROOT, "%02x", value & 0xFF));
        }
        return result.toString();
    }

    public static String legacyKey(AccountDeletedListener r) {
        return "legacy_" + r.accountId + "_" + r.requestToken;
    }

    public static String pendingKey(String phone) {
        return "pending_" + phone;
    }

    /**
     * Both outcomes of the credential request run the same Runnable, so the caller continues
     * either way.
     */
    @Override
    public void onError(CreateCredentialException result) {
        ((Runnable) target).run();
    }

    /**
     * An existing record for the phone keeps its token, request time and key, while purpose and
     * password hash are replaced; a new record gets a 32-byte random token (64 hex characters) and
     * the current time. Throws if any record for the phone is already confirmed or if commit()
     * fails, so a returned record is always stored. The returned record is always unconfirmed.
     */
    public AccountDeletedListener createDeletion(String phone, String purpose, String password) {
        synchronized (lock) {
            AccountDeletedListener existing = findByAccount(phone);
            for (AccountDeletedListener record : loadRecords()) {
                if (record.accountId.equals(phone) && record.confirmed) {
                    throw new IllegalStateException("Deletion already acknowledged");
                }
            }
            byte[] nonceBytes = new byte[32];
            new SecureRandom().nextBytes(nonceBytes);
            String nonce = existing == null ? toHex(nonceBytes) : existing.requestToken;
            String passwordHash = sha256Hex(password);
            long requestedAt = existing == null ? System.currentTimeMillis() : existing.requestedAt;
            AccountDeletedListener record = new AccountDeletedListener(
                    requestedAt, phone, purpose, nonce, passwordHash, false);
            String canonicalKey = existing == null ? pendingKey(phone) : findKey(existing);
            if (!((SharedPreferences) ((DeletionIntentStore) target).target).edit()
                    .putString(canonicalKey, record.serialize()).commit()) {
                throw new IllegalStateException("Deletion intent was not persisted");
            }
            return record;
        }
    }

    /**
     * Deletes a record only once its stored copy is confirmed; an unknown or unconfirmed record
     * stays. Keys are removed one commit at a time, and the first failed commit stops the loop,
     * leaving the acknowledged record in place.
     */
    public void removeDeletion(AccountDeletedListener record) {
        synchronized (lock) {
            String key = findKey(record);
            if (key == null) {
                findByAccount(record.accountId);
                return;
            }
            AccountDeletedListener saved = AccountDeletedListener.parse(
                    ((DeletionIntentStore) target).allPrefs().get(key));
            if (!saved.confirmed) return;
            // Older records of the same account are removed before the acknowledged one.
            for (AccountDeletedListener other : loadRecords()) {
                if (!other.accountId.equals(record.accountId) || other.requestToken.equals(record.requestToken)) continue;
                String otherKey = findKey(other);
                if (!((SharedPreferences) ((DeletionIntentStore) target).target).edit().remove(otherKey).commit()) return;
            }
            ((SharedPreferences) ((DeletionIntentStore) target).target).edit().remove(key).commit();
        }
    }

    /**
     * Returns the first record whose accountId equals the phone, in HashMap iteration order, or
     * null.
     */
    public AccountDeletedListener findByAccount(String phone) {
        for (AccountDeletedListener record : loadRecords()) {
            if (record.accountId.equals(phone)) return record;
        }
        return null;
    }

    /**
     * Tries the pending key first, then the legacy key; a key counts only if its stored record
     * carries the same requestToken, so another record under that key is not taken for this one.
     */
    public String findKey(AccountDeletedListener record) {
        String[] candidates = {pendingKey(record.accountId), legacyKey(record)};
        for (String k : candidates) {
            String v = ((DeletionIntentStore) target).allPrefs().get(k);
            if (v != null && AccountDeletedListener.parse(v).requestToken.equals(record.requestToken)) return k;
        }
        return null;
    }

    public ArrayList<AccountDeletedListener> loadRecords() {
        synchronized (lock) {
            ArrayList<AccountDeletedListener> records = new ArrayList<>();
            for (Map.Entry<String, String> entry : ((DeletionIntentStore) target).allPrefs().entrySet()) {
                if (!entry.getKey().startsWith("pending_") && !entry.getKey().startsWith("legacy_")) continue;
                try {
                    AccountDeletedListener record = AccountDeletedListener.parse(entry.getValue());
                    // A key equal to its own record's pending key is accepted; any other key must
                    // equal the legacy key built from account and token, as
                    // legacy_<phone>_<token>, so entries under a different key are dropped.
                    String expected = entry.getKey().equals(pendingKey(record.accountId))
                            ? pendingKey(record.accountId) : legacyKey(record);
                    if (entry.getKey().equals(expected)) records.add(record);
                } catch (RuntimeException ignored) {
                    // Entries that cannot be parsed are skipped.
                }
            }
            return records;
        }
    }

    public HashMap<String, String> allPrefs() {
        HashMap<String, String> map = new HashMap<>();
        // Non-string values are skipped, since records are written only with putString.
        for (Map.Entry<String, ?> entry : ((SharedPreferences) target).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                map.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return map;
    }

    @Override
    public void onResult(CreateCredentialResponse response) {
        ((Runnable) target).run();
    }
}
