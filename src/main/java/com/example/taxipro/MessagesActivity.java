/*
 * Messages screen for a signed-in driver that switches one activity between three views (inbox,
 * compose and read), tracked by screenName and rebuilt from scratch on every switch through
 * setupScreen. Inbox loads are tagged with a generation from requestCounter. Pausing, going back
 * and cancelRequests all bump the counter, so isCurrentRequest rejects any response carrying an
 * older generation. The driver id and token are captured in onCreate, and isSessionValid compares
 * them with the current values, so a changed login closes the screen or disables its actions.
 * Compose drafts live in a PrefsStore keyed by account, audience and target.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessagesActivity extends BaseActivity {
  public static final int NONE = 0;
  public OverlayPanel screen;
  public TextView statusText;
  public EditText draftInput;
  public String accountId;
  public String sessionKey;
  public PrefsStore accountPrefs;
  public PrefsStore draftPrefs;
  /**
   * One of "inbox", "compose" or "read". It is saved across recreation, and onResume and goBack
   * use it to decide what to refresh.
   */
  public String screenName = "inbox";
  public JSONArray inboxItems = new JSONArray();
  public JSONObject message;
  public String audience = "dabg";
  public String target = "";
  public String targetName = "";
  /**
   * Gate read by canSend and by the compose restore in onCreate; onCreate sets it to false.
   */
  public boolean canCompose;
  /**
   * The same object is passed to UiHelpers.sendRequest and UiHelpers.cancelRequests.
   */
  public final Object lock = new Object();
  public boolean loading;
  public boolean openCompose;
  public boolean resumed;
  /**
   * Incremented before each load and on every pause or cancel, so a response is current only if
   * nothing has happened since it was sent.
   */
  public int requestCounter;

  // A response only applies while its request is still the current one and the screen is live.
  public static boolean isCurrentRequest(MessagesActivity activity, int generation) {
    // Example: loadInbox sends with generation 5; if onPause runs before the reply, the counter
    // becomes 6 and the reply for 5 is ignored.
    return activity.resumed && generation == activity.requestCounter && activity.isSessionValid()
        && !activity.isFinishing() && !activity.isDestroyed();
  }

  @Override
  public final void onCreate(Bundle state) {
    super.onCreate(state);
    EdgeToEdge.enable(this);
    accountId = TaxiUtils2.getDriverId(this);
    sessionKey = ApiSecrets.token;
    // Without a driver id or token, or when UpdateUtils reports no id, the activity closes before
    // any view is built.
    if (accountId.isEmpty() || sessionKey == null || sessionKey.isEmpty() || !UpdateUtils.hasDriverId(this)) {
      finish();
      return;
    }
    accountPrefs = new PrefsStore((BaseActivity) this, accountId);
    // Starting draft store; showCompose replaces it with one keyed by audience and target before
    // reading any text.
    draftPrefs = new PrefsStore(this, accountId + "_messages_v2_dabg");
    canCompose = false;
    // On first creation the compose request comes from the launch intent; after recreation it
    // comes from the saved bundle.
    openCompose = state == null
        ? getIntent().getBooleanExtra("messages_open_compose", false)
        : state.getBoolean("messages_open_compose", false);
    // Saved view state is restored only when it belongs to the same account, so a bundle from
    // another driver falls back to the defaults.
    if (state != null && accountId.equals(state.getString("messages_account", ""))) {
      audience = state.getString("messages_audience", "dabg");
      target = state.getString("messages_target", "");
      targetName = state.getString("messages_target_name", "");
      screenName = state.getString("messages_screen", "inbox");
      if ("read".equals(screenName)) {
        try {
          message = new JSONObject(state.getString("message", "{}"));
        } catch (Exception ignored) {
          // A malformed saved message drops back to the inbox instead of failing.
          screenName = "inbox";
        }
      }
    }
    // Compose is restored only when canCompose allows it, and read only when a message was parsed;
    // any other case shows the inbox.
    if ("compose".equals(screenName) && canCompose) showCompose();
    else if ("read".equals(screenName) && message != null) showRead();
    else showInbox();
  }

  @Override
  public final void onSaveInstanceState(Bundle state) {
    // The draft is written first so typed text survives recreation, and the compose flag stays
    // true if compose was requested or is showing.
    saveDraft();
    state.putBoolean("messages_open_compose", openCompose || "compose".equals(screenName));
    state.putString("messages_account", accountId);
    state.putString("messages_audience", audience);
    state.putString("messages_target", target);
    state.putString("messages_target_name", targetName);
    state.putString("messages_screen", screenName);
    if (message != null) state.putString("message", message.toString());
    super.onSaveInstanceState(state);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // This must be set before loadInbox, which returns early while resumed is false.
    resumed = true;
    if (!isSessionValid()) {
      finish();
      return;
    }
    if ("inbox".equals(screenName)) {
      loadInbox();
    } else if ("compose".equals(screenName)) {
      // Compose and read views are not reloaded; only their controls are rechecked, since
      // eligibility or the session may have changed while paused.
      screen.actionButton.setEnabled(canSend());
      draftInput.setEnabled(canSend());
    } else if ("read".equals(screenName)) {
      screen.actionButton.setEnabled(canReply());
    }
  }

  @Override
  public final void onPause() {
    // The draft is saved while screenName and draftInput still describe compose. After that,
    // bumping the generation and cancelling requests under lock invalidates any load in flight.
    saveDraft();
    resumed = false;
    loading = false;
    requestCounter++;
    UiHelpers.cancelRequests(lock);
    super.onPause();
  }

  @Override
  public final void onBackPressed() {
    goBack();
  }

  public final void goBack() {
    // Back is ignored while a load is running.
    if (loading) return;
    saveDraft();
    cancelRequests();
    // From the inbox the activity closes; from compose or read it returns to the inbox and
    // reloads, since cancelRequests has just cleared loading.
    if ("inbox".equals(screenName)) finish();
    else {
      showInbox();
      loadInbox();
    }
  }

  public final void saveDraft() {
    // Only the compose view has a draft; the other views set draftInput to null.
    if ("compose".equals(screenName) && draftInput != null && isSessionValid()) {
      PrefsStore store = draftPrefs;
      String text = draftInput.getText().toString();
      SharedPreferences prefs = store.prefs;
      // The conditions below read prefs before apply, so they compare against the previously
      // stored values, not the ones being written.
      SharedPreferences.Editor editor = prefs.edit().putString("draft_name", "").putString("draft_text", text);
      // A changed draft drops the stored request id.
      if (!text.equals(store.prefs.getString("draft_text", "")) || !"".equals(prefs.getString("draft_name", ""))) {
        // Example: stored "Hi", now "Hi!" removes request_id. The same text with an empty stored
        // name keeps it.
        editor.remove("request_id");
      }
      editor.apply();
    }
  }

  /**
   * Each call builds a new OverlayPanel and replaces the content view, so the previous view's
   * widgets are discarded and statusText is re-created.
   */
  public final void setupScreen(String title, int icon, Runnable back, String action) {
    screen = new OverlayPanel(this, title, new MessagesRunnable(this, 3), icon, back, action);
    screen.backButton.setImageResource(R.drawable.ic_messages_back);
    setContentView(screen);
    statusText = screen.createLabel(14, -4473925, "");
    screen.addContentView(statusText);
  }

  public final void showInbox() {
    screenName = "inbox";
    // Cleared so that saveDraft does nothing outside compose.
    draftInput = null;
    setupScreen("СЪОБЩЕНИЯ", R.drawable.ic_messages_write, new MessagesRunnable(this, 0), "НОВО СЪОБЩЕНИЕ");
    screen.actionButton.setEnabled(canSend());
    renderInbox();
  }

  public final void showCompose() {
    // Does nothing unless sending is allowed and the audience is "dabg".
    if (canSend() && "dabg".equals(audience)) {
      // The store is switched before the saved text is loaded below, so each audience and target
      // pair keeps its own draft.
      draftPrefs = new PrefsStore(this, accountId + "_messages_v2_" + audience + "_" + target);
      screenName = "compose";
      message = null;
      setupScreen("НОВО СЪОБЩЕНИЕ", R.drawable.ic_messages_send, new MessagesRunnable(this, 2), "ИЗПРАТИ");
      screen.topContent.addView(screen.createLabel(20, -15360,
          "ДО: " + ("all".equals(audience) ? "ВСИЧКИ" : "user".equals(audience) ? targetName : "DABG")));
      EditText input = new EditText(this);
      input.setHint("Текст на съобщението");
      input.setContentDescription("Текст на съобщението");
      input.setTextColor(-1);
      input.setHintTextColor(-5592406);
      input.setInputType(147457);
      input.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
      input.setTextSize(20f);
      input.setSingleLine(false);
      input.setGravity(8388659);
      input.setMinLines(7);
      // Entry is capped at 10000 characters.
      input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10000)});
      input.setPadding(dp(16), dp(14), dp(16), dp(14));
      input.setBackground(new RoundedBackgroundDrawable(this));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.topMargin = dp(12);
      screen.topContent.addView(input, params);
      draftInput = input;
      input.setText(draftPrefs.prefs.getString("draft_text", ""));
      screen.actionButton.setEnabled(canSend());
      statusText.setText("all".equals(audience)
          ? "Съобщението ще бъде публикувано до всички потребители."
          : "user".equals(audience)
          ? "Лично съобщение от DABG."
          : "Съобщението ще бъде изпратено само до DABG.");
    }
  }

  public final void renderInbox() {
    // Highlighted unread items first, then other unread, then read; at most the first 20 items.
    screen.topContent.removeAllViews();
    // Example: with 25 items only indexes 0 to 19 are scanned; an unread DABG item at index 7 is
    // added in pass 0, and a read item at index 2 in pass 2.
    for (int priority = 0; priority < 3; priority++) for (int i = 0; i < Math.min(20, inboxItems.length()); i++) {
      JSONObject item = inboxItems.optJSONObject(i);
      // Items with no id are skipped in every pass.
      if (item == null || item.optString("id").isEmpty()) continue;
      int rank = item.optBoolean("read") ? 2 : ApiSecrets.isDabgSender(item) ? 0 : 1;
      if (rank != priority) continue;
      MessageItemView row = new MessageItemView(this, item);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.topMargin = dp(10);
      screen.topContent.addView(row, params);
      row.setOnClickListener(new AcknowledgeClickListener(3, this, item));
    }
  }

  public final void showRead() {
    screenName = "read";
    draftInput = null;
    // Computed before setupScreen because it picks the title.
    boolean personal = isPersonal();
    setupScreen(personal ? "ЛИЧНО СЪОБЩЕНИЕ" : "СЪОБЩЕНИЕ", R.drawable.ic_messages_reply, new MessagesRunnable(this, 1), "ОТГОВОРИ");
    // The sender color depends on whether ApiSecrets marks the message as sent by DABG.
    TextView sender = screen.createLabel(19, ApiSecrets.isDabgSender(message) ? -15360 : -13393944, message.optString("sender_name"));
    screen.topContent.addView(sender);
    String recipient = message.optString("recipient_name");
    // At most one recipient line is shown: an explicit name, else the DABG audience, else a marker
    // for an incoming personal message.
    if (!recipient.isEmpty()) screen.topContent.addView(screen.createLabel(18, -4473925, "ДО: " + recipient));
    else if ("dabg".equals(message.optString("audience"))) screen.topContent.addView(screen.createLabel(18, -4473925, "ДО: DABG"));
    else if (personal && !message.optBoolean("outgoing")) screen.topContent.addView(screen.createLabel(18, -15360, "САМО ДО ТЕБ"));
    TextView date = screen.createLabel(13, -4473925, message.optString("created_at"));
    screen.topContent.addView(date);
    TextView body = screen.createLabel(20, -1, message.optString("text"));
    body.setGravity(8388611);
    // The body can be selected for copying.
    body.setTextIsSelectable(true);
    screen.topContent.addView(body);
    screen.actionButton.setEnabled(canReply());
  }

  public final boolean isPersonal() {
    return message != null
        && ("user".equals(message.optString("audience")) || "dabg".equals(message.optString("audience")));
  }

  public final boolean canReply() {
    // Only incoming messages whose sender_type is "dabg" can be answered, and only while the
    // driver is eligible and the session still matches.
    return UpdateUtils.isEligible(this)
        && message != null
        && !message.optBoolean("outgoing")
        && isSessionValid()
        && "dabg".equals(message.optString("sender_type"));
  }

  public final boolean canSend() {
    return canCompose && isSessionValid() && UpdateUtils.isEligible(this);
  }

  public final void loadInbox() {
    // No-op while a load is already running, while paused, or after the session has changed.
    if (loading || !resumed || !isSessionValid()) return;
    loading = true;
    statusText.setText("Зареждане…");
    // The generation goes to MessageCallback so that its response can be checked with
    // isCurrentRequest.
    int generation = ++requestCounter;
    UiHelpers.sendRequest(this, lock, null, new MessageCallback(this, generation, 0), "");
  }

  public final void cancelRequests() {
    requestCounter++;
    loading = false;
    UiHelpers.cancelRequests(lock);
  }

  public final int dp(int value) {
    // Example: 16 dp at density 2.75 gives 44 px after rounding.
    float density = getResources().getDisplayMetrics().density;
    return Math.round(value * density);
  }

  public final boolean isSessionValid() {
    // Compares against the id and token captured in onCreate; Objects.equals also matches when
    // both tokens are null.
    return UpdateUtils.hasDriverId(this) && accountId.equals(TaxiUtils2.getDriverId(this)) && Objects.equals(sessionKey, ApiSecrets.token);
  }
}
