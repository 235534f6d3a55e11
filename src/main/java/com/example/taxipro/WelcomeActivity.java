/*
 * Home screen for a logged-in driver. onCreate sends anyone without the login flag or an API token
 * to MainActivity; otherwise it builds every view in code on a WelcomeLayout. onResume attaches a
 * per-driver preferences session for the unread mark, requests a summary, and starts the brand
 * animation, weather updates, the signal locator and the poll task; onPause stops them again.
 * detachSession runs at the start of both, so each resume works with a fresh session and
 * generation number.
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import eu.lanlenor.authtest.ReminderManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

public class WelcomeActivity extends BaseActivity {
    public static final int INIT_MARKER;

    static {
        INIT_MARKER = 0;
    }

    /**
     * Tag object for summary requests, so detachSession can cancel them as one group.
     */
    public final Object lock = new Object();
    /**
     * Registered on the session's preferences only while a session is attached.
     */
    public final PrefChangeListener prefsListener = new PrefChangeListener(4, this);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main handler in onResume and removed in onPause.
     */
    public final TaskRunnable3 pollTask = new TaskRunnable3(24, this);

    public MapToggleButton messageButton;
    public WeatherView brandView;
    public WeatherView2 headerView;
    public MessageIconView driverButton;
    public WeatherFetcher weatherFetcher;
    public SignalLocator pollController;
    public PrefsStore session;
    public String userKey;
    /**
     * Generation counter; every detachSession bumps it, and it is passed with each summary
     * request.
     */
    public int resumeCount;
    /**
     * Last computed reminder state, kept to tell whether the reminder button's visibility changed.
     */
    public boolean remindersActive;
    public AppCompatTextView welcomeTitleView;
    public AppCompatTextView driverNameView;
    public AppCompatTextView driverRoleView;
    public AppCompatTextView liveBadgeView;
    public AppCompatTextView recentBadgeView;
    public AppCompatTextView startButtonView;
    public AppCompatTextView versionView;
    public AppCompatTextView reminderButtonView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("driver_prefs", MODE_PRIVATE);
        // Returning right after finish leaves every view field null, which the null checks in
        // onResume and onPause allow for.
        if (!prefs.getBoolean("isLoggedIn", false) || !ApiSecrets.hasToken()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        EdgeToEdge.enable(this);
        ViewGroup root = new WelcomeLayout(this);
        setContentView(root);

        InsetsListener inset_listener = new InsetsListener(28);
        ViewCompat.setOnApplyWindowInsetsListener(root, inset_listener);

        brandView = new WeatherView(this);
        brandView.setBrandVisible(false);
        brandView.restoreState();
        // Children draw in the order they are added, so the brand view sits at the back and the
        // translucent shade covers it before the labels go on top.
        root.addView(brandView);

        View shade = new View(this);
        shade.setBackgroundColor(0x85000000);
        root.addView(shade);

        welcomeTitleView = createLabel(-15360, "WELCOME");
        driverNameView = createLabel(-1, getSharedPreferences("driver_prefs", MODE_PRIVATE).getString("f_name", ""));
        String roleDisplay = DriverJourneyUtils.getRole(this);
        // Admin roles are shown by name, with the underscore removed for SUPER_ADMIN; any other
        // role shows the localized driving role instead.
        if ("SUPER_ADMIN".equals(roleDisplay)) {
            roleDisplay = "SUPER ADMIN";
        } else if ("ADMIN".equals(roleDisplay)) {
            roleDisplay = "ADMIN";
        } else {
            roleDisplay = ReminderManager.localizeRole(this, DriverJourneyUtils.getDrivingRole(this));
        }
        driverRoleView = createLabel(-13058568, roleDisplay);

        MessageIconView msg = new MessageIconView(this, null);
        msg.setBackgroundColor(0);
        msg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        msg.setPadding(0, 0, 0, 0);
        msg.setUnread(false);
        driverButton = msg;
        // The driver button is clickable only when a driver id is stored; onResume checks this
        // again on every resume.
        driverButton.setEnabled(UpdateUtils.hasDriverId(this));
        driverButton.setOnClickListener(new WelcomeClickListener(this, 0));

        MapToggleButton srv = new MapToggleButton(this, null);
        srv.setBackgroundColor(0);
        srv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        srv.setPadding(0, 0, 0, 0);
        srv.setActiveState(false);
        messageButton = srv;

        pollController = new SignalLocator(this, messageButton);
        messageButton.setOnClickListener(new WelcomeClickListener(this, 1));
        headerView = new WeatherView2(this);
        // The weather fetcher feeds both the header and the brand view; onResume checks it to tell
        // whether this setup ran.
        weatherFetcher = new WeatherFetcher(this, headerView, brandView);

        liveBadgeView = createLabel(-1, "");
        liveBadgeView.setBackground(new CardDrawable(-16364755));
        liveBadgeView.setEnabled(false);
        liveBadgeView.setContentDescription("Онлайн потребители — данните не са достъпни");
        liveBadgeView.setOnClickListener(null);

        recentBadgeView = createLabel(-1, "");
        recentBadgeView.setBackground(new CardDrawable(-16372128));
        recentBadgeView.setEnabled(false);
        recentBadgeView.setContentDescription("Нови потребители — още не е активно");
        // Both badges start disabled and GONE, and refreshExpiryReminders hides them again on
        // every call.
        liveBadgeView.setVisibility(8);
        recentBadgeView.setVisibility(8);

        startButtonView = createLabel(-1, "СТАРТ");
        startButtonView.setBackground(new CardDrawable(-16364755));
        startButtonView.setOnClickListener(new WelcomeClickListener(this, 2));

        versionView = createLabel(-4473925, "ACME 0.132.1");
        reminderButtonView = createLabel(-15360, "НАПОМНЯНЕ");
        reminderButtonView.setBackground(new CardDrawable(-9961472));
        reminderButtonView.setVisibility(8);
        reminderButtonView.setOnClickListener(new WelcomeClickListener(this, 3));

        View[] views = {welcomeTitleView, driverNameView, driverRoleView, driverButton, messageButton, headerView, liveBadgeView, recentBadgeView, startButtonView, versionView, reminderButtonView};
        for (View v : views) {
            root.addView(v);
        }

        refreshExpiryReminders();

        // Location is requested only when neither coarse nor fine access is granted;
        // onRequestPermissionsResult matches request code 410.
        if (checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0 && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 410);
        }
    }

    /**
     * Shows the reminder button when any of the first six stored expiry dates is 30 days or less
     * away, or already past, counted from today's midnight.
     */
    public final void refreshExpiryReminders() {
        SharedPreferences prefs = getSharedPreferences("local_expiry_reminders", MODE_PRIVATE);
        String[] keys = RegistrationRemindersActivity.reminderKeys;
        boolean active = false;
        // A reminder is due from 30 days before its stored expiry date
        for (int index = 0; index < 6; index++) {
            // Dates are read as year-month-day text: characters 0 to 3 are the year, 5 to 6 the
            // month, and 8 onward the day. An empty or unparseable value is skipped.
            String dateText = prefs.getString(keys[index], "");
            String formatted = FormUtils.formatDateDotted(dateText);
            if (!formatted.isEmpty() && FormUtils.parseBulgarianDate(formatted) != null) {
                Calendar reminderDate = new GregorianCalendar();
                reminderDate.clear();
                reminderDate.set(Integer.parseInt(dateText.substring(0, 4)), Integer.parseInt(dateText.substring(5, 7)) - 1, Integer.parseInt(dateText.substring(8)));
                // Field 5 is DAY_OF_MONTH, so this moves the date back 30 days: an expiry on day
                // 31 of a month makes the reminder due from day 1 of that month.
                reminderDate.add(5, -30);
                Calendar today = new GregorianCalendar();
                today.setTimeInMillis(System.currentTimeMillis());
                // Fields 11 to 14 clear the hour, minute, second and millisecond, so the check
                // compares whole days and a reminder turns on at midnight.
                today.set(11, 0);
                today.set(12, 0);
                today.set(13, 0);
                today.set(14, 0);
                if (today.getTimeInMillis() >= reminderDate.getTimeInMillis()) {
                    active = true;
                }
            }
        }
        boolean changed = remindersActive != active;
        remindersActive = active;
        liveBadgeView.setVisibility(8);
        recentBadgeView.setVisibility(8);
        reminderButtonView.setVisibility(active ? 0 : 8);
        // A layout is requested only when the visibility flipped, which avoids a relayout on
        // repeated calls with the same result.
        if (changed) {
            ((View) reminderButtonView.getParent()).requestLayout();
        }
    }

    /**
     * Marks the driver button unread only when a session exists for the driver id stored now, that
     * id is present, and the session's 'unread' flag is true; otherwise it clears the mark.
     */
    public final void updateButtonState() {
        if (driverButton == null) {
            return;
        }
        boolean canReadInbox = session != null && userKey != null && userKey.equals(TaxiUtils2.getDriverId(this));
        boolean unread = canReadInbox && UpdateUtils.hasDriverId(this) && session.prefs.getBoolean("unread", false);
        driverButton.setUnread(unread);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (driverButton != null) {
            driverButton.setEnabled(UpdateUtils.hasDriverId(this));
        }
        // Detaching first drops the previous session and its listener, so the listener is never
        // registered twice across resumes.
        detachSession();
        if (driverButton != null) {
            userKey = TaxiUtils2.getDriverId(this);
            if (UpdateUtils.hasDriverId(this)) {
                session = new PrefsStore((BaseActivity) this, userKey);
                session.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            }
            updateButtonState();
            if (session != null) {
                int count = resumeCount;
                // The request carries the driver id and the generation number as it stands after
                // detachSession bumped it.
                LoadTasks.LoadTask task = new LoadTasks.LoadTask(this, count, userKey, 8);
                String path = "?summary=1";
                UiHelpers.sendRequest(this, lock, null, task, path);
            }
        }
        AppVersionReporter.report(this);
        // Without the weather fetcher, onCreate did not finish setup, so the animation and polling
        // are not started.
        if (weatherFetcher == null) {
            return;
        }
        brandView.restoreState();
        brandView.animating = true;
        brandView.animationStartMillis = SystemClock.uptimeMillis();
        Runnable tick = brandView.frameTicker;
        // Removing the ticker before posting keeps a single frame loop even if the previous one is
        // still queued.
        brandView.removeCallbacks(tick);
        brandView.post(tick);
        brandView.invalidate();
        weatherFetcher.startUpdates();
        pollController.start();
        handler.post(pollTask);
    }

    @Override
    public final void onPause() {
        detachSession();
        if (pollController != null) {
            pollController.stop();
        }
        handler.removeCallbacks(pollTask);
        if (brandView != null) {
            brandView.animating = false;
            brandView.animationStartMillis = SystemClock.uptimeMillis();
            brandView.removeCallbacks(brandView.frameTicker);
            brandView.invalidate();
        }
        if (weatherFetcher != null) {
            weatherFetcher.stopUpdates();
        }
        // cancelAll(this) targets requests queued with this activity as the tag, in addition to
        // the lock group that detachSession cancels.
        RequestQueueHolder.getRequestQueue(this).cancelAll(this);
        super.onPause();
    }

    /**
     * Bumps the generation, cancels the lock group and unregisters the listener, leaving no
     * session until onResume attaches a new one.
     */
    public final void detachSession() {
        resumeCount++;
        UiHelpers.cancelRequests(lock);
        if (session != null) {
            session.prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        session = null;
        userKey = null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Weather updates and polling restart whatever the user chose, so they can pick up a newly
        // granted location permission.
        if (requestCode == 410 && weatherFetcher != null) {
            weatherFetcher.stopUpdates();
            weatherFetcher.startUpdates();
            if (pollController != null) {
                pollController.stop();
                pollController.start();
            }
        }
    }

    /**
     * Builds a centred, single-line bold label without font padding; the font is loaded from
     * assets again on every call.
     */
    public final AppCompatTextView createLabel(int color, String text) {
        AppCompatTextView label = new AppCompatTextView(this, null);
        label.setText(text);
        label.setTextColor(color);
        label.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        label.setGravity(17);
        label.setSingleLine(true);
        label.setIncludeFontPadding(false);
        return label;
    }
}
