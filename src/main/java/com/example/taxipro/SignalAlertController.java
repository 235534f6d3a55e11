/*
 * Decides when to put a route-related traffic-signal alert, or a still-heading-to-the-destination
 * prompt, on screen as overlay windows for the driver's stored journey. show filters incoming
 * signals and queues them in pendingAlerts, keyed by a title built from the signal id. Each tick
 * call reloads the stored journey, prunes the queue, shows the reminder prompt, starts a
 * background road-event fetch at most every five minutes, and puts the nearest queued alert that
 * has not been shown yet on screen. The seen map, saved under the "seen" preference, keeps the key
 * last shown for each title, so a signal alerts again only when its key changes. reset wipes all
 * per-journey state and bumps generation.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.loader.DiskCacheFactory;

import ui.HttpRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SignalAlertController {

    public final Context context;
    public final Handler mainHandler;

    public final HttpRequest overlay;
    public final ExecutorService executor;

    /**
     * When its instance field is set, it is treated as an okhttp3.Call, and reset cancels that
     * call.
     */
    public final DiskCacheFactory pendingAlertsCache;
    public final SharedPreferences prefs;

    public final PrefChangeListener prefsListener;

    public SearchIndex journey;
    public RouteIndex routeIndex;
    public PriceRange routeMatcher;

    /**
     * Maps an alert title such as "signal:42" to the key last shown for it. show and tick compare
     * a PendingAlert's subtitle against this map to skip repeats.
     */
    public LruStringCache seenTracker;
    /**
     * Queued alerts keyed by title, in insertion order. show caps the map at 1000 entries, and an
     * entry with the same title replaces the old one.
     */
    public final LinkedHashMap pendingAlerts;
    /**
     * Copied before each fetch, so the submitted task gets its own map and not the live one.
     */
    public final HashMap pendingUpdates;
    public final ArrayList eventCache;

    public List signals;

    /**
     * Incremented by reset. tick hands the current value to each RoadEventUpdateTask, so a task
     * started before a reset carries an older number. volatile makes the increments visible to
     * other threads.
     */
    public volatile int generation;
    public boolean seedRequested;
    public boolean fetching;
    public boolean disabled;

    /**
     * Wall-clock time (System.currentTimeMillis). tick starts no new road-event fetch before this
     * time.
     */
    public long nextFetchTime;
    /**
     * Measured on SystemClock.elapsedRealtime, unlike nextFetchTime, so wall-clock changes cannot
     * shorten or stretch the 15-second gap between shown alerts.
     */
    public long nextAlertTime;

    public Location lastLocation;
    /**
     * The alert currently on screen, or null. tick either refreshes it or dismisses it on every
     * call.
     */
    public PendingAlert activeAlert;

    public final androidx.appcompat.app.AppBroadcastReceiver pauseReceiver = new androidx.appcompat.app.AppBroadcastReceiver(2, this);

    /**
     * Keeps only the service's application context. Registers for preference changes and pause
     * broadcasts, then posts a first TaskRunnable3 to the main looper.
     */
    public SignalAlertController(LocationService service) {
        context = service.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());

        overlay = new HttpRequest(context);
        executor = Executors.newSingleThreadExecutor();
        pendingAlertsCache = new DiskCacheFactory(3);

        seenTracker = new LruStringCache(0);
        pendingAlerts = new LinkedHashMap<>();

        pendingUpdates = new HashMap<>();

        eventCache = new ArrayList<>();
        signals = Collections.emptyList();

        prefs = context.getSharedPreferences(
                "route_journey",
                Context.MODE_PRIVATE
        );

        prefsListener = new PrefChangeListener(2, this);

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        LocalBroadcastManager.getInstance(context).registerReceiver(
                pauseReceiver,
                new IntentFilter("com.example.taxipro.ACCESS_PAUSE_CHANGED")
        );

        mainHandler.post(new TaskRunnable3(9, this));
    }

    /**
     * Drops everything tied to the current journey: cancels the in-flight call, dismisses both
     * overlays, empties the queues, and zeroes both timers so the next tick may fetch and alert at
     * once.
     */
    public final void reset() {
        generation++;

        okhttp3.Call pendingTask = (okhttp3.Call) pendingAlertsCache.instance;
        if (pendingTask != null) {
            pendingTask.cancel();
        }

        // Cleared so that tick's !fetching gate opens again for the next journey.
        fetching = false;

        overlay.dismissPrompt();
        overlay.dismissAlert();

        journey = null;
        routeIndex = null;
        routeMatcher = null;
        activeAlert = null;

        pendingAlerts.clear();
        pendingUpdates.clear();
        eventCache.clear();

        // A new tracker, not a cleared one. loadJourney then restores the stored seen map into it.
        seenTracker = new LruStringCache(0);

        nextFetchTime = 0L;
        nextAlertTime = 0L;
    }

    /**
     * True only when the controller is not disabled, the stored id equals journeyId, the stored
     * owner equals the driver's phone and the journey age is not outdated. journeyId must be
     * non-null.
     */
    public final boolean isCurrentJourney(String journeyId) {
        if (disabled) {
            return false;
        }

        return journeyId.equals(prefs.getString("id", ""))
                && DriverJourneyUtils.getDriverPhone(context).equals(prefs.getString("owner", ""))
                && !SessionUtils.isOutdated(DriverJourneyUtils.getJourneyAge(context));
    }

    /**
     * The fix's age is elapsedRealtime minus its elapsed-realtime nanos converted to milliseconds,
     * and it must lie in [0, 15000). Example: a fix stamped at 100000 ms is fresh at 112000 ms
     * (age 12000) but not at 115000 ms. A negative age also fails, and so does a null
     * routeMatcher, since route offsets need it.
     */
    public final boolean hasFreshFix() {
        return lastLocation != null
                && routeMatcher != null
                && SystemClock.elapsedRealtime() - lastLocation.getElapsedRealtimeNanos() / 1_000_000L >= 0L
                && SystemClock.elapsedRealtime() - lastLocation.getElapsedRealtimeNanos() / 1_000_000L < 15_000L;
    }

    /**
     * FilterPredicate decides which queued entries are removed. The active alert is dropped
     * separately when its type has become restricted.
     */
    public final void pruneAlerts() {
        pendingAlerts.values().removeIf(new FilterPredicate(1, this));

        if (activeAlert != null && DriverAccessGuard.isSignalRestricted(context, activeAlert.note)) {
            overlay.dismissAlert();
            activeAlert = null;
        }
    }

    /**
     * Writes only while the loaded journey is still current, so a journey that has been replaced
     * never overwrites the new one's seen map. The map is copied, in order, before Gson serializes
     * it.
     */
    public final void saveSeen() {
        if (journey == null || !isCurrentJourney((String) journey.id)) {
            return;
        }

        prefs.edit()
                .putString(
                        "seen",
                        new Gson().toJson(new LinkedHashMap<>(seenTracker.entries))
                )
                .apply();
    }

    /**
     * The result says whether the signal was handled, not whether it was queued. It is also true
     * for a signal already seen with the same key and for a full queue.
     */
    public final boolean show(TrafficSignal signal, int relevanceScore) {
        // A missing signal is not queued. Blocked signals report true without being queued.
        if (signal == null) {
            return false;
        }
        if (DriverAccessGuard.isSignalRestricted(context, signal.getType())) {
            return true;
        }

        // Until seeding has run, nothing is queued. Signals present at seeding time are recorded
        // as seen first, and they alert later only if their key changes.
        if (disabled
                || !loadJourney()
                || !hasFreshFix()
                || !prefs.getBoolean("signalsSeeded", false)) {
            return false;
        }

        // Only these normalized types can be queued. Any other type returns false.
        switch (TaxiUtils.normalizeType(signal.getType())) {
        case "camera":
        case "closed":
        case "daimov":
        case "danger":
        case "repair":
        case "strike":
        case "dai":
        case "led":
        case "ptp":
        case "sos":
        case "fire":
        case "hail":
        case "test":
        case "flood":
        case "panic":
            break;
        default:
            return false;
        }

        // A non-finite offset from the route index rejects the signal below.
        double distanceOffset = routeIndex.offsetFromRoute(
                routeMatcher,
                signal.getLatitude(),
                signal.getLongitude()
        );

        if (!Double.isFinite(distanceOffset)) {
            return false;
        }

        PendingAlert signalData = new PendingAlert();
        signalData.title = "signal:" + signal.getId();
        signalData.subtitle = LruStringCache.signalKey(signal);
        signalData.note = signal.getType();
        signalData.signal = signal;
        // Negative scores are clamped, so -3 becomes 0.
        signalData.state = Math.max(0, relevanceScore);
        signalData.latitude = signal.getLatitude();
        signalData.longitude = signal.getLongitude();
        // The entry expires one minute after it is queued. tick drops it once timestamp <= now.
        signalData.timestamp = System.currentTimeMillis() + 60_000L;

        Object seenValue = seenTracker.entries.get(signalData.title);
        String currentValue = signalData.subtitle;

        // A missing entry (null) always differs, so a signal never seen before is queued. At 1000
        // entries, new titles are dropped, and so are updates to titles already in the queue.
        if (!currentValue.equals(seenValue)
                && pendingAlerts.size() < 1000) {
            pendingAlerts.put(signalData.title, signalData);
        }

        return true;
    }

    /**
     * Makes sure the in-memory journey matches the stored one and returns whether one can be used.
     * Unlike isCurrentJourney, it ignores disabled.
     */
    public final boolean loadJourney() {
        String journeyId = prefs.getString("id", "");

        boolean canUseJourney = !journeyId.isEmpty()
                && DriverJourneyUtils.getDriverPhone(context).equals(prefs.getString("owner", ""))
                && !SessionUtils.isOutdated(DriverJourneyUtils.getJourneyAge(context));

        // With no usable stored journey, any loaded one is torn down, and the stored journey is
        // cleared if an id was present.
        if (!canUseJourney) {
            if (journey != null) {
                reset();
            }

            if (!journeyId.isEmpty()) {
                DriverJourneyUtils.clearJourney(context);
            }

            return false;
        }

        // Reloads only when nothing is loaded or the stored id has changed. reset runs first, so
        // no state from the previous journey survives.
        if (journey == null || !((String) journey.id).equals(journeyId)) {
            reset();

            journey = DriverJourneyUtils.loadActiveJourney(context);

            if (journey == null) {
                return false;
            }

            // If the index cannot be built from the route, the whole journey is discarded, both in
            // memory and in storage.
            try {
                routeIndex = new RouteIndex(
                        ((DestinationItem) journey.route).id,
                        (List) ((DestinationItem) journey.route).points
                );
            } catch (RuntimeException error) {
                reset();
                DriverJourneyUtils.clearJourney(context);
                return false;
            }

            // The default is an empty JSON object. Data that cannot be parsed is ignored, and the
            // tracker stays empty.
            try {
                String rawSeen = prefs.getString("seen", "{}");
                Type seenType = new StringMapTypeToken().getType();

                seenTracker.putAllFiltered(
                        (Map)
                                new Gson().fromJson(
                                        rawSeen,
                                        seenType
                                )
                );
            } catch (RuntimeException ignored) {
            }

            if (TaxiStandUtils.hasStandAccess(context)) {
                List<ApiRoadData.Event> cached = new RoadEventCache(context, false)
                        .loadEvents(System.currentTimeMillis());

                eventCache.addAll(cached);

                // On the first load, with no seen map stored yet, every cached event is recorded
                // as already seen and saved, so those events start out as seen.
                if (!prefs.contains("seen")) {
                    for (ApiRoadData.Event event : cached) {
                        seenTracker.put(
                                RouteSessionHolder.eventKey(event),
                                LruStringCache.computeEventHash(event)
                        );
                    }

                    saveSeen();
                }
            }

            // hasFreshFix needs routeMatcher, so it is set here when a location is already known.
            if (lastLocation != null) {
                routeMatcher = routeIndex.nearestPoint(
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude()
                );
            }
        }

        // Runs on every call, not only on reload. Once seeding is requested and not yet done,
        // every current signal's key is marked as seen. The map and the signalsSeeded flag are
        // written in one edit.
        if (journey != null
                && seedRequested
                && !prefs.getBoolean("signalsSeeded", false)) {
            for (TrafficSignal signal : (List<TrafficSignal>) signals) {
                seenTracker.put(
                        "signal:" + signal.getId(),
                        LruStringCache.signalKey(signal)
                );
            }

            prefs.edit()
                    .putString(
                            "seen",
                            new Gson().toJson(
                                    new LinkedHashMap<>(seenTracker.entries)
                            )
                    )
                    .putBoolean("signalsSeeded", true)
                    .apply();
        }

        return true;
    }

    /**
     * The steps run in a fixed order: journey check, pruning, stand-access cleanup, reminder
     * prompt, background fetch, active-alert refresh, then at most one new alert.
     */
    public final void tick() {
        if (disabled || !loadJourney()) {
            return;
        }

        pruneAlerts();

        long now = System.currentTimeMillis();
        long age = DriverJourneyUtils.getJourneyAge(context);
        boolean hasStandAccess = TaxiStandUtils.hasStandAccess(context);

        // Without stand access, queue entries matched by ItemPredicate(5) and the cached events
        // are dropped, and an on-screen alert whose active flag is set is dismissed.
        if (!hasStandAccess) {
            pendingAlerts.values().removeIf(new ItemPredicate(5));
            eventCache.clear();

            if (activeAlert != null && activeAlert.active) {
                overlay.dismissAlert();
                activeAlert = null;
            }
        }

        // answered selects the interval. With answered = 1, the prompt is due once age reaches
        // REMINDER_INTERVALS_MS[1]. Values outside 0..2 never index the array and never trigger a
        // reminder.
        int answered = prefs.getInt("answered", 0);
        boolean showReminder = !SessionUtils.isOutdated(age)
                && answered >= 0
                && answered < 3
                && age >= SessionUtils.REMINDER_INTERVALS_MS[answered];

        if (showReminder) {
            SearchIndex currentJourney = journey;
            String tripId = (String) currentJourney.id;
            String destination = (String) currentJourney.destination;

            RouteJourneyTask confirmTask = new RouteJourneyTask(this, tripId, 0);
            RouteJourneyTask declineTask = new RouteJourneyTask(this, tripId, 1);

            // Ask whether the driver is still heading to the journey's destination.
            if (overlay.promptLayout == null && !BannerOverlays.hasOtherView(null)) {
                // Reached only when no prompt exists yet and no other banner view is up, so ticks
                // that run while the reminder is due do not stack prompts.
                Context promptContext = overlay.context;

                FrameLayout promptLayout = new FrameLayout(promptContext);
                promptLayout.setOnClickListener(new ConsumeClickListener(0));

                LinearLayout panel = new LinearLayout(promptContext);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setPadding(
                        overlay.dp(12.0F),
                        overlay.dp(16.0F),
                        overlay.dp(12.0F),
                        overlay.dp(16.0F)
                );
                panel.setClickable(true);

                GradientDrawable panelBackground = new GradientDrawable();
                panelBackground.setColor(-16373433);
                panelBackground.setCornerRadius(overlay.dp(16.0F));
                panelBackground.setStroke(overlay.dp(3.0F), -10067872);
                panel.setBackground(panelBackground);

                String question = "\u041e\u0449\u0435 \u043b\u0438 \u0448\u043e\u0444\u0438\u0440\u0430\u0442\u0435 \u043a\u044a\u043c\n"
                        + destination + "?";

                TextView questionView = new TextView(promptContext);
                questionView.setText(question);
                questionView.setTextColor(-1);
                questionView.setTextSize(24);
                questionView.setTypeface(AppFonts.primary(promptContext));
                questionView.setGravity(17);
                questionView.setPadding(
                        overlay.dp(8.0F),
                        overlay.dp(10.0F),
                        overlay.dp(8.0F),
                        overlay.dp(10.0F)
                );
                questionView.setMaxLines(3);
                questionView.setEllipsize(TextUtils.TruncateAt.END);
                panel.addView(questionView);

                LinearLayout buttonRow = new LinearLayout(promptContext);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);

                Button noButton = new Button(promptContext);
                Button yesButton = new Button(promptContext);
                noButton.setText("\u041d\u0415");
                yesButton.setText("\u0414\u0410");

                // Both buttons get the same style and a weight of 1, so they split the row's width
                // evenly.
                Button[] buttons = {noButton, yesButton};
                for (int index = 0; index < 2; index++) {
                    Button button = buttons[index];
                    button.setTextColor(-1);
                    button.setTextSize(32.0F);
                    button.setTypeface(AppFonts.primary(promptContext));
                    button.setBackground(new RoundedStrokeDrawable2(promptContext));

                    ViewGroup.MarginLayoutParams buttonParams =
                            new LinearLayout.LayoutParams(0, overlay.dp(112.0F), 1.0F);
                    buttonParams.setMargins(overlay.dp(6.0F), overlay.dp(14.0F), overlay.dp(6.0F), 0);
                    buttonRow.addView(button, buttonParams);
                }

                panel.addView(buttonRow);

                DisplayMetrics metrics = promptContext.getResources().getDisplayMetrics();
                // The panel takes the smaller of overlay.dp(520) and the short screen side minus
                // overlay.dp(24). Math.max below keeps the width at least 1.
                int panelWidth = Math.min(
                        overlay.dp(520.0F),
                        Math.min(metrics.widthPixels, metrics.heightPixels) - overlay.dp(24.0F)
                );

                FrameLayout.LayoutParams panelParams =
                        new FrameLayout.LayoutParams(Math.max(1, panelWidth), -2, 49);
                panelParams.topMargin = SpeedSignView.getRowHeight(promptContext);
                promptLayout.addView(panel, panelParams);

                // The decline task goes on the first button and the confirm task on the second.
                noButton.setOnClickListener(new PromptButtonListener(overlay, promptLayout, declineTask, 0));
                yesButton.setOnClickListener(new PromptButtonListener(overlay, promptLayout, confirmTask, 1));

                // Recorded before the window is added, so the prompt counts as present for later
                // ticks. If adding fails, dismissPrompt is called.
                overlay.promptLayout = promptLayout;
                HttpRequest.activePrompt = promptLayout;

                WindowManager.LayoutParams promptWindowParams = overlay.createLayoutParams();
                // Match-parent height (-1) with y at 0, so the window spans the full screen
                // height.
                promptWindowParams.height = -1;
                promptWindowParams.y = 0;

                try {
                    BannerOverlays.show(
                            promptContext,
                            overlay.windowManager,
                            promptLayout,
                            promptWindowParams
                    );
                    ScreenWaker.wake(promptContext);
                } catch (RuntimeException error) {
                    overlay.dismissPrompt();
                }
            }
        }

        // At most one fetch runs at a time, and at most one starts per five minutes. nextFetchTime
        // is advanced before submitting, so a failed fetch still waits the full interval.
        if (now >= nextFetchTime
                && TaxiStandUtils.hasStandAccess(context)
                && !fetching) {
            fetching = true;
            nextFetchTime = System.currentTimeMillis() + 300_000L;

            String tripId = (String) journey.id;
            // Captured so the task carries the generation it started under.
            int currentGeneration = generation;

            RouteDistanceIndex distanceIndex;

            // A route the distance index rejects ends the journey. reset also clears fetching.
            try {
                distanceIndex = new RouteDistanceIndex(
                        (List) ((DestinationItem) journey.route).points
                );
            } catch (RuntimeException error) {
                reset();
                DriverJourneyUtils.clearJourney(context);
                return;
            }

            HashMap updatesSnapshot = new HashMap<>(pendingUpdates);

            executor.submit(
                    new RoadEventUpdateTask(
                            this,
                            currentGeneration,
                            updatesSnapshot,
                            distanceIndex,
                            tripId
                    )
            );
        }

        boolean freshFix = hasFreshFix();
        double activeDistance = Double.NaN;

        // The offset is computed only with a fresh fix. Otherwise it stays NaN, which fails the
        // finite check below and dismisses the alert.
        if (activeAlert != null && freshFix) {
            activeDistance = routeIndex.offsetFromRoute(
                    routeMatcher,
                    activeAlert.latitude,
                    activeAlert.longitude
            );
        }

        // The on-screen alert stays only if its type is not police, it still has a finite route
        // offset and it has not expired.
        boolean keepActiveAlert = activeAlert != null
                && !TaxiUtils.isPolice(activeAlert.note)
                && Double.isFinite(activeDistance)
                && activeAlert.timestamp > now;

        if (keepActiveAlert) {
            SpeedSignView currentView = (SpeedSignView) overlay.alertView;
            if (currentView != null) {
                currentView.setSpeed((float) activeDistance);
            }
        } else if (activeAlert != null) {
            overlay.dismissAlert();
            activeAlert = null;
        }

        // After an alert is shown, nextAlertTime holds the next one back for 15 seconds.
        if (!freshFix || SystemClock.elapsedRealtime() < nextAlertTime) {
            return;
        }

        if (overlay.promptLayout != null || BannerOverlays.hasOtherView(null)) {
            return;
        }

        answered = prefs.getInt("answered", 0);
        boolean canRemind = !SessionUtils.isOutdated(age)
                && answered >= 0
                && answered < 3
                && age >= SessionUtils.REMINDER_INTERVALS_MS[answered];

        // No alert is shown while a reminder is due, even when the prompt itself could not be
        // built.
        if (canRemind) {
            return;
        }

        // Picks the queued alert with the smallest finite route offset and removes stale entries
        // along the way. The iterator's remove lets the map change during the walk.
        PendingAlert nearestAlert = null;
        double nearestDistance = Double.POSITIVE_INFINITY;

        Iterator iterator = pendingAlerts.values().iterator();

        while (iterator.hasNext()) {
            PendingAlert candidate = (PendingAlert) iterator.next();

            double distance = routeIndex.offsetFromRoute(
                    routeMatcher,
                    candidate.latitude,
                    candidate.longitude
            );

            // Removed: restricted or police types, expired entries, entries whose key was already
            // shown, and entries with active unset whose signal RoadSignalParser does not report
            // as unseen. Entries with a non-finite offset stay queued but cannot be chosen.
            boolean shouldRemove = DriverAccessGuard.isSignalRestricted(context, candidate.note)
                    || TaxiUtils.isPolice(candidate.note)
                    || candidate.timestamp <= now
                    || candidate.subtitle.equals(seenTracker.entries.get(candidate.title))
                    || !candidate.active && !RoadSignalParser.isUnseenSignal(context, candidate.signal);

            if (shouldRemove) {
                iterator.remove();
                continue;
            }

            // Strict less-than keeps the earlier entry in insertion order when two offsets are
            // equal.
            if (Double.isFinite(distance) && distance < nearestDistance) {
                nearestDistance = distance;
                nearestAlert = candidate;
            }
        }

        if (nearestAlert == null) {
            return;
        }

        if (!DriverAccessGuard.isSignalRestricted(context, nearestAlert.note)) {
            String type = nearestAlert.note;
            boolean fromApi = nearestAlert.active;
            float distance = (float) nearestDistance;
            int relevance = nearestAlert.state;
            Context overlayContext = overlay.context;

            // Checked again against the overlay's context and the banner state just before the
            // view is built. On any hit, the alert stays queued.
            if (DriverAccessGuard.isSignalRestricted(overlayContext, type)
                    || TaxiUtils.isPolice(type)
                    || BannerOverlays.hasOtherView(null)) {
                return;
            }

            SpeedSignView alertView = new SpeedSignView(overlayContext);
            overlay.alertView = alertView;
            alertView.setData(type, relevance, distance, false);
            alertView.invalidate();

            if (fromApi) {
                alertView.source = "\u0410\u041f\u0418";
                alertView.setSpeed(alertView.speed);
            }

            FrameLayout alertLayout = new FrameLayout(overlayContext);
            // The outer layout and the sign view get separate ActionClickListener modes, 0 and 1.
            alertLayout.setOnClickListener(new ActionClickListener(overlay, 0));

            FrameLayout.LayoutParams alertParams = new FrameLayout.LayoutParams(
                    SpeedSignView.getIconSize(overlayContext, type),
                    -2,
                    49
            );
            alertParams.topMargin = SpeedSignView.getRowHeight(overlayContext);
            alertLayout.addView((SpeedSignView) overlay.alertView, alertParams);

            View clickTarget = (SpeedSignView) overlay.alertView;
            clickTarget.setOnClickListener(new ActionClickListener(overlay, 1));

            overlay.alertLayout = alertLayout;

            WindowManager.LayoutParams alertWindowParams = overlay.createLayoutParams();
            alertWindowParams.height = -1;
            alertWindowParams.y = 0;

            try {
                BannerOverlays.show(
                        overlayContext,
                        overlay.windowManager,
                        alertLayout,
                        alertWindowParams
                );
                ScreenWaker.wake(overlayContext);

                // If the type became restricted while the window was being added, the alert is
                // removed again and nothing is marked as seen.
                if (DriverAccessGuard.isSignalRestricted(overlayContext, type)) {
                    overlay.dismissAlert();
                    return;
                }

                // These signal types also play the alert sound.
                boolean withSound;
                switch (TaxiUtils.normalizeType(type)) {
                case "camera":
                case "daimov":
                case "dai":
                case "sos":
                case "hail":
                case "panic":
                    withSound = true;
                    break;
                default:
                    withSound = false;
                    break;
                }

                if (withSound) {
                    AlertSound.play(overlayContext);
                }

                // Schedules dismissAlert for 15 seconds after showing, the same length as the
                // cooldown set below.
                overlay.handler.postDelayed(overlay::dismissAlert, 15_000L);
            } catch (RuntimeException error) {
                overlay.dismissAlert();
                return;
            }

            // Runs only after a successful show: starts the cooldown, makes this the active alert,
            // removes it from the queue and records its key as seen.
            nextAlertTime = SystemClock.elapsedRealtime() + 15_000L;
            activeAlert = nearestAlert;
            pendingAlerts.remove(nearestAlert.title);

            seenTracker.put(nearestAlert.title, nearestAlert.subtitle);

            // lastLocation is non-null here because hasFreshFix passed above. For entries with
            // active unset, the ledger is told whether the haversine distance from the last fix is
            // at most 10000.0.
            if (!nearestAlert.active) {
                TrafficSignal shownSignal = nearestAlert.signal;
                boolean nearby = RoadSignalParser.haversineDistance(
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        nearestAlert.latitude,
                        nearestAlert.longitude
                ) <= 10_000.0;

                // The ledger is read, and saved only when shouldNotifyEntry returns true, while
                // holding the RoadSignalParser class lock.
                synchronized (RoadSignalParser.class) {
                    if (RoadSignalParser.getLedger(context).shouldNotifyEntry(shownSignal, nearby)) {
                        RoadSignalParser.saveLedger(context);
                    }
                }
            }

            saveSeen();
        }
    }
}
