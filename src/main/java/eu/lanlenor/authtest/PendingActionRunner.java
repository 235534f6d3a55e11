/*
 * Finishes an account deletion through AccountDeletions.finishDeletion, either with the given
 * record in mode 0 or with a copy rebuilt from its fields.
 */
package eu.lanlenor.authtest;

import android.content.Context;

public final class PendingActionRunner implements Runnable {
    public final int mode;
    public final Context context;
    public final AccountDeletedListener item;

    public PendingActionRunner(Context context, AccountDeletedListener item, int mode) {
        this.mode = mode;
        this.context = context;
        this.item = item;
    }

    @Override
    public final void run() {
        Context context = this.context;
        switch (this.mode) {
            case 0:
                AccountDeletions.finishDeletion(context, this.item);
                break;
            default:
                // Any other mode builds a new record from requestedAt, accountId, phone,
                // requestToken and sessionHash with the final flag true, leaving the original item
                // unchanged.
                AccountDeletedListener listener = this.item;
                String email = listener.requestToken;
                String provider = listener.sessionHash;
                String legacyId = listener.accountId;
                String firebaseId = listener.phone;
                long loginStart = listener.requestedAt;
                AccountDeletedListener deletion = new AccountDeletedListener(loginStart, legacyId, firebaseId, email, provider, true);
                AccountDeletions.finishDeletion(context, deletion);
                break;
        }
    }
}
