package d4;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.example.taxipro.FriendsActivity;
import com.example.taxipro.ResponseCallback;

import org.json.JSONObject;

/**
 * The app's reply handler kept under this name by its caller (TaskRunnable kind 8); kind picks
 * the job. Kind 6 is the reply to holding a friend's row ({action:"dial", friend_id}): the
 * friend's number opens in the phone's dialer. Only the reply to the screen's latest request
 * counts; the 30 s list refresh resumes either way.
 */
public final class e_2 implements ResponseCallback {
    public final FriendsActivity activity;
    public final int requestId;
    public final String friendId;
    public final int kind;

    public e_2(FriendsActivity activity, int requestId, String friendId, int kind) {
        this.activity = activity;
        this.requestId = requestId;
        this.friendId = friendId;
        this.kind = kind;
    }

    @Override
    public void onSuccess(JSONObject response) {
        switch (kind) {
            case 6 -> {
                FriendsActivity act = activity;
                if (!FriendsActivity.canRefresh(act, requestId)) return;
                act.setBusy(false);
                String phone = response.optString("phone", "").trim();
                // Only a plain dialable number is handed on.
                if (phone.isEmpty() || !phone.matches("[+0-9 ()\\-]{3,40}")) {
                    act.statusView.setText("Номерът не е достъпен.");
                    act.statusView.setVisibility(View.VISIBLE);
                } else {
                    try {
                        act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    } catch (ActivityNotFoundException e) {
                        act.statusView.setText(phone);
                        act.statusView.setVisibility(View.VISIBLE);
                    }
                }
                FriendsActivity.scheduleRefresh(act);
            }
            default -> throw new IllegalStateException("e_2 kind " + kind);
        }
    }

    @Override
    public void onFailure(String message, String code) {
        switch (kind) {
            case 6 -> {
                FriendsActivity act = activity;
                if (!FriendsActivity.canRefresh(act, requestId)) return;
                act.setBusy(false);
                act.statusView.setText(message);
                act.statusView.setVisibility(View.VISIBLE);
                FriendsActivity.scheduleRefresh(act);
            }
            default -> throw new IllegalStateException("e_2 kind " + kind);
        }
    }
}
