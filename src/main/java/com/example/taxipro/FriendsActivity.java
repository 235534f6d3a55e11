/*
 * Shows a driver's friends with their online state, or, in settings mode, up to five phone numbers
 * that may see the driver's status. The mode comes from saved state or the intent extra, and
 * buildUi builds one of the two layouts. Each load goes out through TaxiUtils2 with a token taken
 * from requestId. canRefresh accepts a response only while that token is still current, the screen
 * is started and the session still holds. The busy and editable flags together decide through
 * setBusy when the fields and the save button are enabled. In list mode scheduleRefresh posts the
 * shared refreshRunnable again after 30 seconds.
 */
package com.example.taxipro;

import androidx.core.view.ViewCompat;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FriendsActivity extends BaseActivity {
    public static final int DEFAULT_INDEX;
    /**
     * The handler runs on the main looper, so refreshRunnable always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every request is tagged with this object, so cancelAll(lock) cancels all of this screen's
     * outstanding requests in one call.
     */
    public final Object lock = new Object();
    public ViewGroup rootView;
    public LinearLayout contactsLayout;
    public TextView statusView;
    public ImageButton soundButton;
    public Typeface typeface;
    public String userId;
    public String appId;
    public boolean settingsMode;
    public boolean started;
    public boolean busy;
    /**
     * The fields and the save button are enabled only when this is true and busy is false.
     */
    public boolean editable;
    /** The revision of the phone list last loaded or saved; a save sends it back. */
    public int revision;
    /**
     * Incremented on every refresh, on onStop and when leaving settings mode, so a response
     * carrying an older token fails canRefresh and is dropped.
     */
    public int requestId;
    public int pendingCount;
    public final EditText[] phoneFields = new EditText[5];
    /**
     * Each flag belongs to the phone field at the same index; buildUi and fillPhones clear them,
     * and hasChanges and clearErrorHighlights read them.
     */
    public final boolean[] phoneEdited = new boolean[5];
    /**
     * A single shared instance, so removeCallbacks(refreshRunnable) can cancel any pending
     * auto-refresh.
     */
    public final FriendsActionRunnable refreshRunnable = new FriendsActionRunnable(this, 3);

    /**
     * Back press goes through here. In settings mode a busy load or save makes back do nothing.
     * Otherwise it closes the keyboard, stops the row timers, the pending refresh and the
     * requests, and bumps requestId so late responses are dropped. It then rebuilds the list
     * layout and reloads if the screen is started. Outside settings mode it simply finishes.
     */
    public final void exitEditMode() {
        if (!this.busy || !(this.settingsMode)) {
            if (!(this.settingsMode)) {
                this.finish();
                return;
            }
            ((InputMethodManager) this.getSystemService("input_method")).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            this.stopRowTimers();
            this.handler.removeCallbacks(this.refreshRunnable);
            TaxiUtils2.getRecaptchaClient(this).cancelAll(this.lock);
            ++this.requestId;
            this.busy = false;
            this.settingsMode = false;
            this.buildUi();
            if (this.started) {
                this.refresh(false);
            }

        }
    }

    /**
     * Recreates every view on each call, so the old statusView, the old soundButton and the old
     * phone fields are replaced. Setting editable to false keeps the new fields disabled until
     * data arrives.
     */
    public final void buildUi() {
        this.soundButton = null;
        this.editable = false;
        this.statusView = this.createTextView(14, -2236963, "Зареждане…");
        this.statusView.setOnClickListener(new ClickAction2(6, this));
        if (this.settingsMode) {
            final EditText[] phoneFields;
            int index;
            int amount;
            EditText field;
            LinearLayout.LayoutParams params;
            final OverlayPanel panel = new OverlayPanel(this, "НАСТРОЙКИ ПРИЯТЕЛИ", new FriendsActionRunnable(this, 0), R.drawable.ic_btn_save, new FriendsActionRunnable(this, 1), "Запамети");
            this.rootView = panel;
            this.contactsLayout = panel.topContent;
            phoneFields = this.phoneFields;
            int length = phoneFields.length;

            // Each field's watcher gets its index, which ties edits in that field to the matching
            // phoneEdited slot.
            for(amount = 0; amount < length; ++amount) {
                index = amount;
                field = new EditText(this);
                phoneFields[amount] = field;
                this.phoneEdited[index] = false;
                field.setTextColor(Color.WHITE);
                field.setHintTextColor(-6710887);
                int publicNumber = amount + 1;
                field.setHint("Телефон " + publicNumber);
                field.setContentDescription("Кой вижда моя статус — номер " + publicNumber);
                field.setTypeface(this.typeface);
                field.setTextSize(22.0F);
                boolean edit = true;
                field.setSingleLine(edit);
                // Input type 3 is the phone class; turning save off stops Android from restoring
                // typed text, so the values only ever come from fillPhones.
                field.setInputType(3);
                field.setSaveEnabled(false);
                field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                field.setPadding(this.dp(16), this.dp(8), this.dp(16), this.dp(8));
                field.setBackground(this.createBorder(-10067872));
                field.addTextChangedListener(new EditTextWatcher(this, index, field));
                params = new LinearLayout.LayoutParams(-1, this.dp(64));
                params.setMargins(0, this.dp(7), 0, this.dp(7));
                this.contactsLayout.addView(field, params);
                // Fields start disabled; setBusy enables them once editable is set and the screen
                // is not busy.
                field.setEnabled(false);
            }

            panel.addSectionLabel("Тези хора ще виждат статуса Ви и ще могат да зареждат номера Ви за обаждане. До 5 номера.");
            panel.addContentView(this.statusView);
            // The save button also starts disabled and is enabled again only through setBusy.
            panel.actionButton.setEnabled(false);
            this.setContentView(this.rootView);
        } else {
            ActionBarLayout header = new ActionBarLayout(this);
            this.rootView = header;
            header.setBackgroundColor(Color.BLACK);
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(0, this.dp(8), 0, this.dp(8));
            TextView title = this.createTextView(27, Color.WHITE, "ПРИЯТЕЛИ");
            title.setIncludeFontPadding(false);
            title.setPadding(this.dp(6), this.dp(2), this.dp(6), this.dp(2));
            content.addView(title, new LinearLayout.LayoutParams(-1, -2));
            content.addView(this.statusView, new LinearLayout.LayoutParams(-1, -2));
            ScrollView scroller = new ScrollView(this);
            scroller.setFillViewport(true);
            this.contactsLayout = new LinearLayout(this);
            this.contactsLayout.setOrientation(LinearLayout.VERTICAL);
            // Gravity 48 is TOP, so short lists stick to the top of the scroller.
            this.contactsLayout.setGravity(48);
            scroller.addView(this.contactsLayout);
            // A zero height with weight 1 gives the scroller all the vertical space left below the
            // title and the status.
            content.addView(scroller, new LinearLayout.LayoutParams(-1, 0, 1.0F));
            header.addView(content);
            header.adjustPadding = true;
            header.requestLayout();
            header.setButtons(new FriendsActionRunnable(this, 0), R.drawable.ic_friend_sound_on, new FriendsActionRunnable(this, 2), "Звук при приятел онлайн");
            // The sound button is taken to be the header's child at index 2; in settings mode
            // soundButton stays null, so updateSoundButton does nothing there.
            this.soundButton = (ImageButton)header.getChildAt(2);
            this.updateSoundButton();
            this.setContentView(this.rootView);
            InsetsListener insetsListener = new InsetsListener(5);
            ViewCompat.setOnApplyWindowInsetsListener(this.rootView, insetsListener);
        }

    }

    /**
     * Does nothing in settings mode or after onStop. Otherwise it posts the shared runnable after
     * 30000 ms.
     */
    public static void scheduleRefresh(FriendsActivity activity) {
        if (activity.started && !activity.settingsMode) {
            activity.handler.postDelayed(activity.refreshRunnable, 30000L);
        }

    }

    /**
     * Replaces all rows. An empty array shows the empty message, and any other array hides the
     * status. When allowTime is false only the first word of each name is shown, e.g. "First
     * Second Third" splits with limit 2 into "First". Each row is 88 dp high with 6 dp margins.
     */
    public static void renderFriends(final FriendsActivity activity, JSONArray friends, boolean allowTime) throws JSONException {
        activity.contactsLayout.removeAllViews();
        activity.statusView.setText(friends.length() == 0 ? "Все още никой не Ви е разрешил да виждате статуса му." : "");
        activity.statusView.setVisibility(friends.length() == 0 ? View.VISIBLE : View.GONE);

        for(int i = 0; i < friends.length(); ++i) {
            JSONObject friend = friends.getJSONObject(i);
            boolean isOnline = friend.getInt("is_online") == 1;
            String name = friend.getString("name").trim();
            if (!allowTime) {
                name = name.split("\\s+", 2)[0];
            }

            // The row's action is bound to this friend's JSON object, so each row acts on its own
            // entry.
            HoldToConfirmView row = new HoldToConfirmView(activity, activity.typeface, name, isOnline, new TaskRunnable(8, activity, friend));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, activity.dp(88));
            params.setMargins(0, activity.dp(6), 0, activity.dp(6));
            activity.contactsLayout.addView(row, params);
        }

    }

    /**
     * Re-borders the edited fields first, then clears the rows (list mode only) and resets
     * editable and busy. In settings mode this disables the fields and the save button until the
     * next successful load.
     */
    public static void showMessage(FriendsActivity activity, String message) {
        activity.clearErrorHighlights();
        if (!activity.settingsMode) {
            activity.contactsLayout.removeAllViews();
        }

        activity.editable = false;
        activity.setBusy(false);
        activity.statusView.setText(message);
        activity.statusView.setVisibility(View.VISIBLE);
    }

    /**
     * All four conditions must hold: the screen started, the token matching the latest requestId,
     * the same account and token, and the activity not finishing.
     */
    public static boolean canRefresh(FriendsActivity activity, int token) {
        return activity.started && token == activity.requestId && activity.isSessionValid() && !activity.isFinishing();
    }

    /**
     * Builds a new array of the same friend objects, sorted by SignalRankComparator against an
     * index of the driver's own phones. Only the first five phones are read, missing entries
     * become "", and the index maps each normalized number to its first position. Empty results
     * and repeats are skipped, so if positions 0 and 2 normalize alike, only 0 is kept. List.sort
     * is stable, so friends the comparator ranks equal keep their response order.
     */
    public static JSONArray buildFriendsList(JSONObject response) throws JSONException {
        JSONArray friends = response.getJSONArray("friends");
        JSONArray phones = response.optJSONArray("phones");
        ArrayList rows = new ArrayList<>();
        ArrayList values = new ArrayList<>();

        int i;
        for(i = 0; i < friends.length(); ++i) {
            rows.add(friends.getJSONObject(i));
        }

        if (phones != null) {
            for(i = 0; i < Math.min(5, phones.length()); ++i) {
                values.add(phones.optString(i, ""));
            }
        }

        JSONArray result = new JSONArray();
        ArrayListFactory keyFactory = new ArrayListFactory(3);
        ItemPredicate keySelector = new ItemPredicate(4);
        LinkedHashMap index = new LinkedHashMap<>();

        String phone;
        for(int position = 0; position < Math.min(5, values.size()); ++position) {
            phone = UiHelpers.normalizePhone((String) values.get(position));
            if (!phone.isEmpty() && !index.containsKey(phone)) {
                index.put(phone, position);
            }
        }

        ArrayList sorted = new ArrayList<>(rows);
        sorted.sort(new SignalRankComparator(index, keyFactory, keySelector));
        int next = 0;
        int found = sorted.size();

        while(next < found) {
            JSONObject row = (JSONObject)sorted.get(next);
            ++next;
            result.put(row);
        }

        return result;
    }

    /**
     * Checks all five entries before touching any field, so a malformed response throws
     * IllegalArgumentException and leaves the fields as they were.
     */
    public static void fillPhones(FriendsActivity activity, JSONArray contacts) throws JSONException {
        if (contacts.length() != 5) {
            throw new IllegalArgumentException("Невалиден отговор за приятели.");
        } else {
            String[] values = new String[5];

            int i;
            EditText field;
            for(i = 0; i < 5; ++i) {
                if (!(contacts.get(i) instanceof String)) {
                    throw new IllegalArgumentException("Невалиден телефон в отговора.");
                }

                values[i] = contacts.getString(i);
            }

            for(i = 0; i < 5; ++i) {
                field = activity.phoneFields[i];
                // setText may fire the field's watcher; the edited flag is cleared after it, so a
                // freshly filled field counts as unchanged.
                field.setText(values[i]);
                activity.phoneEdited[i] = false;
                field.setBackground(activity.createBorder(values[i].trim().isEmpty() ? -10067872 : -14501814));
            }

        }
    }

    /**
     * Resets the press state of every hold-to-confirm row; before the first buildUi contactsLayout
     * is null and nothing happens.
     */
    public final void stopRowTimers() {
        if (this.contactsLayout != null) {
            for(int i = 0; i < this.contactsLayout.getChildCount(); ++i) {
                if (this.contactsLayout.getChildAt(i) instanceof HoldToConfirmView) {
                    ((HoldToConfirmView)this.contactsLayout.getChildAt(i)).resetPress();
                }
            }

        }
    }

    /**
     * Rounds to the nearest pixel, e.g. at density 2.75 dp(7) is round(19.25) = 19 and dp(16) is
     * 44.
     */
    public final int dp(int value) {
        return Math.round((float)value * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns a new drawable on each call: black fill, 16 dp corners and a 2 dp stroke in the
     * given colour.
     */
    public final GradientDrawable createBorder(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.BLACK);
        background.setCornerRadius(this.dp(16));
        background.setStroke(this.dp(2), color);
        return background;
    }

    /**
     * Ignored while stopped or busy, and a changed session finishes the screen. In settings mode
     * with data already editable, a call that is not scheduled only clears busy and sends no
     * request, so the fields are not refilled over the user's edits. Otherwise it cancels the
     * pending auto-refresh, takes a new token and marks busy. It shows the loading text unless
     * this is list mode with editable set.
     */
    public final void refresh(boolean scheduled) {
        if (this.started && !this.busy) {
            if (!this.isSessionValid()) {
                this.finish();
            } else if (!(!this.settingsMode || !this.editable || scheduled)) {
                this.setBusy(false);
            } else {
                this.handler.removeCallbacks(this.refreshRunnable);
                int token = ++this.requestId;
                this.setBusy(true);
                if (this.settingsMode || !this.editable) {
                    this.statusView.setText("Зареждане…");
                    this.statusView.setVisibility(View.VISIBLE);
                }

                TaxiUtils2.sendAuthorizedRequest(this, this.lock, null, new FriendsResponseHandler(this, token, 0));
            }
        }

    }

    /** True when any phone field was edited since the last fill. */
    public final boolean hasChanges() {
        for (boolean edited : this.phoneEdited) {
            if (edited) {
                return true;
            }
        }
        return false;
    }

    /**
     * Despite the name, this gives every edited phone field a separate border colour and leaves
     * unedited fields as they are.
     */
    public final void clearErrorHighlights() {
        if (this.settingsMode) {
            for(int i = 0; i < 5; ++i) {
                if (this.phoneFields[i] != null && this.phoneEdited[i]) {
                    this.phoneFields[i].setBackground(this.createBorder(-1754827));
                }
            }

        }
    }

    /**
     * Compares the driver id and token captured in onCreate with the current ones; Objects.equals
     * also covers a null token.
     */
    public final boolean isSessionValid() {
        return this.userId.equals(TaxiUtils2.getDriverId(this)) && Objects.equals(this.appId, ApiSecrets.token);
    }

    public final void setBusy(boolean value) {
        this.busy = value;

        // In settings mode the phone fields and the save button are only usable when loaded and idle.
        if (this.settingsMode) {
            EditText[] fields = this.phoneFields;
            int count = fields.length;
            int i = 0;

            while(true) {
                if (i >= count) {
                    // The rootView child at index 2 is treated as the save button and follows the
                    // same enabled rule as the fields.
                    this.rootView.getChildAt(2).setEnabled(this.editable && !value);
                    break;
                }

                EditText field = fields[i];
                field.setEnabled(this.editable && !value);
                ++i;
            }
        }

    }

    /**
     * Gravity 17 is CENTER; the size is in sp and the padding is converted through dp.
     */
    public final TextView createTextView(int sizeSp, int color, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTypeface(this.typeface);
        view.setTextSize((float)sizeSp);
        view.setTextColor(color);
        view.setGravity(17);
        view.setPadding(this.dp(6), this.dp(5), this.dp(6), this.dp(5));
        return view;
    }

    public final void updateSoundButton() {
        if (this.soundButton != null) {
            SharedPreferences preferences = this.getSharedPreferences("friend_online_sound", 0);
            // The preference defaults to enabled, so with nothing stored the on icon and its
            // description are shown.
            boolean enabled = preferences.getBoolean("enabled", true);
            this.soundButton.setImageResource(enabled ? R.drawable.ic_friend_sound_on : R.drawable.ic_friend_sound_off);
            boolean english = LocaleHelper.isEnglish(this);
            this.soundButton.setContentDescription(english ? (enabled ? "Friend online sound: on. Mute." : "Friend online sound: off. Enable.") : (enabled ? "Звук при приятел онлайн: включен. Заглуши." : "Звук при приятел онлайн: изключен. Включи."));
            String stateText = english ? (enabled ? "On" : "Off") : (enabled ? "Включен" : "Изключен");
            // Announces the sound state to accessibility services.
            ViewCompat.setStateDescription(this.soundButton, stateText);
        }

    }

    @Override
    public final void onBackPressed() {
        this.exitEditMode();
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        androidx.activity.EdgeToEdge.enable(this);
        this.typeface = Typeface.createFromAsset(this.getAssets(), "montserrat_bold.ttf");
        this.userId = TaxiUtils2.getDriverId(this);
        this.appId = ApiSecrets.token;
        this.settingsMode = state != null ? state.getBoolean("friends_settings", false) : this.getIntent().getBooleanExtra("friends_settings", false);
        this.buildUi();
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("friends_settings", this.settingsMode);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // started must be set before refresh runs, because refresh and canRefresh both require it.
        this.started = true;
        this.updateSoundButton();
        if (!this.isSessionValid()) {
            this.finish();
        } else {
            this.refresh(false);
        }
    }

    @Override
    public final void onPause() {
        // Row press timers are stopped whenever the screen leaves the foreground.
        this.stopRowTimers();
        super.onPause();
    }

    @Override
    public final void onStop() {
        // Read before busy is cleared: a settings screen stopped during a load or save becomes not
        // editable, so its fields stay disabled until the next load.
        boolean wasBusy = this.busy;
        this.started = false;
        // The token bump and cancelAll together make sure nothing in flight can update this screen
        // after it stops.
        ++this.requestId;
        this.busy = false;
        this.handler.removeCallbacks(this.refreshRunnable);
        TaxiUtils2.getRecaptchaClient(this).cancelAll(this.lock);
        if (!this.settingsMode) {
            this.contactsLayout.removeAllViews();
            this.editable = false;
        } else {
            if (wasBusy) {
                this.editable = false;
            }

            this.setBusy(false);
        }

        super.onStop();
    }

    static {
        // DEFAULT_INDEX is always 0.
        DEFAULT_INDEX = 0;
    }
}
