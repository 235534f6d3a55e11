package net;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.taxipro.KeyUtils;
import com.example.taxipro.ResponseCallback;

import org.json.JSONObject;

/**
 * Outcome of KeyUtils.syncPendingNickname's "set_nickname" request (kept under this name by its
 * caller). token marks the send in flight (KeyUtils.cachedNicknameOwner); every step acts only
 * while it is still this send's.
 */
public final class HttpRequest implements ResponseCallback {
    public final Object token;
    public final String ownerId;
    public final SharedPreferences draftPrefs;
    public final Context context;
    public final String deviceKey;
    public final String nickname;

    public HttpRequest(Object token, String ownerId, SharedPreferences draftPrefs, Context context,
                       String deviceKey, String nickname) {
        this.token = token;
        this.ownerId = ownerId;
        this.draftPrefs = draftPrefs;
        this.context = context;
        this.deviceKey = deviceKey;
        this.nickname = nickname;
    }

    /**
     * The draft is cleared only if it still holds the sent owner and nickname, so a newer draft
     * written meanwhile stays pending. The driver's cached nickname follows the accepted one.
     */
    @Override
    public void onSuccess(JSONObject response) {
        synchronized (KeyUtils.SYNC_LOCK) {
            if (KeyUtils.cachedNicknameOwner == token) {
                KeyUtils.cachedNicknameOwner = null;
            }
            if (ownerId.equals(draftPrefs.getString("owner_id", ""))
                    && nickname.equals(draftPrefs.getString("nickname", ""))) {
                draftPrefs.edit().putBoolean("pending", false).commit();
                context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).edit()
                        .putString("nickname", nickname).apply();
            }
        }
    }

    /**
     * The draft stays pending. Clearing the in-flight mark and the sent key lets the next call
     * send it again.
     */
    @Override
    public void onFailure(String code, String message) {
        synchronized (KeyUtils.SYNC_LOCK) {
            if (KeyUtils.cachedNicknameOwner == token) {
                KeyUtils.cachedNicknameOwner = null;
                KeyUtils.lastSyncKey = null;
            }
        }
    }
}
