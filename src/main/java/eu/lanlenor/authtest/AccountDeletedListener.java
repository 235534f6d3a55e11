package eu.lanlenor.authtest;

/**
 * One account-deletion record of the deletion journal: which account (id and phone) is being
 * deleted, the request token sent to delete_account.php, the hash of the session that asked, and
 * whether the server has confirmed the deletion. Stored as "id|phone|token|hash|confirmed|requestedAt".
 */
public final class AccountDeletedListener {
    public final long requestedAt;
    public final String accountId;
    public final String phone;
    public final String requestToken;
    public final String sessionHash;
    public final boolean confirmed;

    public AccountDeletedListener(long requestedAt, String accountId, String phone, String requestToken,
                                  String sessionHash, boolean confirmed) {
        this.requestedAt = requestedAt;
        this.accountId = accountId;
        this.phone = phone;
        this.requestToken = requestToken;
        this.sessionHash = sessionHash;
        this.confirmed = confirmed;
    }

    public String serialize() {
        for (String part : new String[]{accountId, phone, requestToken, sessionHash}) {
            if (part == null || part.indexOf('|') >= 0) {
                throw new IllegalArgumentException("Invalid deletion record");
            }
        }
        return accountId + "|" + phone + "|" + requestToken + "|" + sessionHash + "|" + (confirmed ? "1" : "0") + "|" + requestedAt;
    }

    /** Throws IllegalArgumentException for anything that is not a serialized record. */
    public static AccountDeletedListener parse(String value) {
        String[] parts = value == null ? new String[0] : value.split("\\|", -1);
        if (parts.length != 6 || !(parts[4].equals("0") || parts[4].equals("1"))) {
            throw new IllegalArgumentException("Invalid deletion record");
        }
        return new AccountDeletedListener(Long.parseLong(parts[5]), parts[0], parts[1], parts[2], parts[3], parts[4].equals("1"));
    }
}
