package B0;

import android.content.Context;
import android.net.Uri;

import com.example.taxipro.ClientInfoProvider;
import com.example.taxipro.MessageNoticeManager;
import com.example.taxipro.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's reply handler kept under this name by its caller (ActionRunnable kind 7); kind picks
 * the job. Kind 27 is the reply to one round of LocationService's message watchdog (owner = its
 * ClientInfoProvider), messages.php's summary for the driver and key of that round: the unread
 * count sets the driver's unread flag, and each unread message goes to the watchdog's
 * MessageNoticeManager, which shows a notice for the DABG ones not seen yet. A failed round leaves
 * the flag as it was; the next round asks again. Kind 27 is given false for flag and reads it
 * nowhere.
 */
public final class e_2 implements ResultListener {
    public final int kind;
    public final Object owner;
    public final String driverId;
    public final String appKey;
    public final boolean flag;

    public e_2(int kind, Object owner, String driverId, String appKey, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.driverId = driverId;
        this.appKey = appKey;
        this.flag = flag;
    }

    @Override
    public void onPairResult(String message, String code) {
        switch (kind) {
            case 27 -> {
            }
            default -> throw new IllegalStateException("e_2 kind " + kind);
        }
    }

    @Override
    public void onJsonResult(JSONObject summary) {
        switch (kind) {
            case 27 -> {
                ClientInfoProvider provider = (ClientInfoProvider) owner;
                // A reply that arrives after the watchdog stopped is dropped.
                if (!provider.running) return;
                if (summary.has("unread_count")) {
                    ((Context) provider.activity).getSharedPreferences("messages_broadcast_" + Uri.encode(driverId), 0)
                            .edit().putBoolean("unread", summary.optInt("unread_count", 0) > 0).apply();
                }
                JSONArray messages = summary.optJSONArray("messages");
                if (messages == null) return;
                MessageNoticeManager notices = (MessageNoticeManager) provider.callback;
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i);
                    // Read messages were already seen in the inbox.
                    if (message == null || message.optBoolean("read", false)) continue;
                    try {
                        notices.handleIncomingMessage(new JSONObject()
                                .put("type", "new_message")
                                .put("message", message).toString(), appKey);
                    } catch (JSONException ignored) {
                    }
                }
            }
            default -> throw new IllegalStateException("e_2 kind " + kind);
        }
    }
}
