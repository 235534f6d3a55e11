/*
 * Shows the driver's stand list under a header of two text views and can swap it for a meter view
 * placed in map_container. onStart posts the poll and refresh runnables and shows an "updating"
 * status unless the role is delivery. onStop undoes that: it removes those runnables, bumps
 * stateVersion, unregisters the preference listener and cancels queued requests tagged with lock.
 * Delivery mode clears and hides the list, and the back callback is enabled only while the meter
 * is shown.
 */
package com.example.taxipro

import android.content.Context
import android.content.SharedPreferences
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

class StandListActivity : BaseActivity() {
    /**
     * Created on the first showMeter call and then reused; hideMeter only hides its view.
     */
    @JvmField var standMeter: RoadEventCache? = null
    /**
     * Saved in onSaveInstanceState, and read by refreshVisibility to keep the list hidden under
     * the meter.
     */
    @JvmField var standMeterVisible = false
    // Intercepts back only while the integrated meter is shown.
    @JvmField var backCallback: OnBackPressedCallback? = null
    @JvmField var standList: RecyclerView? = null
    @JvmField var standAdapter: StandListAdapter? = null
    /**
     * The adapter is given this same list in onCreate, so clearing it must be followed by
     * notifyDataSetChanged.
     */
    @JvmField val stands = ArrayList<StandItem>()
    @JvmField var cityText: TextView? = null
    @JvmField var countText: TextView? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    // Tag of the requests cancelled in onStop.
    @JvmField val lock = Any()
    /**
     * Set in onStart and cleared in onStop, so it tracks the started state rather than the resumed
     * state.
     */
    @JvmField var resumed = false
    @JvmField var statusSubscription: StandFavoritesRequest? = null
    /**
     * Incremented in onStop, so a value captured before the stop no longer matches after it.
     */
    @JvmField var stateVersion = 0
    @JvmField var lastState: String = ""
    @JvmField var lastCity: String = ""
    @JvmField var lastRegion: String = ""
    @JvmField var prefs: SharedPreferences? = null
    @JvmField val refreshRunnable = StandListActions(this, 0)
    @JvmField val prefsListener = PrefChangeListener(3, this)
    @JvmField val refreshStateRunnable = StandListRefresher(this, 0)
    // Text shown in the header instead of stand data while set.
    @JvmField var statusText: String? = null
    // Stand shown in the header.
    @JvmField var standInfo: StandItem? = null
    companion object {
        const val DEFAULT_FLAGS = 0
        // Bounds of the button's icon in the parent's coordinates; falls back
        // to the button's own bounds when it has no drawable.
        @JvmStatic
        fun getDrawableBounds(button: ImageButton): RectF {
            // With no drawable, the button's own frame in its parent is returned unchanged.
            val drawable = button.drawable ?: return RectF(
                button.left.toFloat(),
                button.top.toFloat(),
                button.right.toFloat(),
                button.bottom.toFloat()
            )
            // Insets the drawable by 13/500 of its size on every side.
            val bounds = RectF(
                drawable.intrinsicWidth * 13f / 500f,
                drawable.intrinsicHeight * 13f / 500f,
                drawable.intrinsicWidth * 487f / 500f,
                drawable.intrinsicHeight * 487f / 500f
            )
            // Maps drawable coordinates into the view.
            button.imageMatrix.mapRect(bounds)
            // Shifts from view coordinates into the parent's coordinates.
            val offsetX = button.left.toFloat() + button.paddingLeft.toFloat()
            // Padding is added because ImageView applies its image matrix inside the padding. For
            // example, a button at left 40 with padding 8 shifts the mapped rect by 48.
            val offsetY = button.top.toFloat() + button.paddingTop.toFloat()
            bounds.offset(offsetX, offsetY)
            return bounds
        }
    }
    @JvmField val pollHandler = Handler(Looper.getMainLooper())
    /**
     * Cleared by stopPolling; pollRunnable itself is removed separately in onStop and
     * refreshVisibility.
     */
    @JvmField var pollScheduled = false
    @JvmField val timeoutHandler = Handler(Looper.getMainLooper())
    @JvmField val timeoutRunnable = StandListActions(this, 1)
    @JvmField val pollRunnable = StandListRefresher(this, 1)
    @JvmField var downX = 0f
    @JvmField var downY = 0f
    @JvmField var swiping = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stand_list)
        // The same preferences are watched by prefsListener between onStart and onStop and read by
        // buildCacheKey.
        prefs = getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
        standList = findViewById(R.id.standList)
        cityText = findViewById(R.id.cityText)
        countText = findViewById(R.id.countText)
        val previewButton = findViewById<ImageButton>(R.id.settings_button)!!
        previewButton.setOnClickListener(ButtonClickListener(this, 0))
        findViewById<View>(R.id.header)!!.addOnLayoutChangeListener(
            SendProfileAction(this, previewButton, 2)
        )
        standList?.layoutManager = LinearLayoutManager(this)
        standAdapter = StandListAdapter().also {
            it.activity = this
            it.stands = stands
        }
        standList?.adapter = standAdapter
        val swipeSlop = ViewConfiguration.get(this).scaledTouchSlop
        standList?.setOnTouchListener(StandListTouchListener(this, swipeSlop))
        // Enabled only while the integrated meter owns the activity surface.
        backCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                hideMeter()
            }
        }
        // Passing the activity as lifecycle owner ties the callback to the activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, backCallback!!)
        // The meter is restored only if it was open before, the role is not delivery, and the
        // activation flag is set.
        if (savedInstanceState?.getBoolean("stand_meter_visible", false) == true &&
            !isDeliveryMode() &&
            getSharedPreferences("local_taximeter_access", Context.MODE_PRIVATE)
                .getBoolean("activated", false)
        ) {
            showMeter()
        }
        findViewById<ImageButton>(R.id.opensettings)!!.setOnClickListener(ButtonClickListener(this, 1))
        findViewById<ImageButton>(R.id.logoutButton)!!.apply {
            isEnabled = true
            alpha = 1f
            setOnClickListener(ButtonClickListener(this@StandListActivity, 2))
        }
        findViewById<ImageButton>(R.id.standCache)?.setOnClickListener(
            ButtonClickListener(this, 3)
        )
    }

    override fun onStart() {
        super.onStart()
        resumed = true
        prefs?.registerOnSharedPreferenceChangeListener(prefsListener)
        if (isDeliveryMode()) {
            refreshVisibility()
        } else {
            // Setting the status text also clears any stands left from before the stop.
            setStatusText(refreshingText())
            pollHandler.post(pollRunnable)
            mainHandler.post(refreshStateRunnable)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshVisibility()
        if (standMeterVisible) standMeter?.refreshVisibility()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("stand_meter_visible", standMeterVisible)
        super.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        standMeter?.onLocationPermissionResult(requestCode)
    }

    override fun onPause() {
        stopPolling()
        // Drops the meter's pending runnable from its view so it does not run while paused.
        standMeter?.let { (it.cachePrefs as TextPanelView).removeCallbacks(it.cacheName as TaskRunnable3) }
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        pollHandler.removeCallbacks(pollRunnable)
        stopPolling()
        resumed = false
        stateVersion++
        prefs?.unregisterOnSharedPreferenceChangeListener(prefsListener)
        mainHandler.removeCallbacks(refreshRunnable)
        mainHandler.removeCallbacks(refreshStateRunnable)
        // Cancels only requests that were added with lock as their tag.
        RequestQueueHolder.getRequestQueue(this).cancelAll(lock)
        statusSubscription = null
    }

    fun setStatusText(message: String) {
        statusText = message
        standInfo = null
        // Notifies the adapter only when something was actually removed.
        if (stands.isNotEmpty()) {
            stands.clear()
            standAdapter?.notifyDataSetChanged()
        }
        updateHeader()
    }

    /**
     * The constant is on the left, so a null role simply counts as not delivery.
     */
    fun isDeliveryMode(): Boolean = "DELIVERY" == DriverJourneyUtils.getDrivingRole(this)

    fun refreshingText(): String {
        if (LocaleHelper.isEnglish(this)) {
            return "Updating\u2026"
        }
        return "\u041e\u0431\u043d\u043e\u0432\u044f\u0432\u0430\u043d\u0435\u2026"
    }

    fun refreshVisibility() {
        if (isDeliveryMode()) {
            stopPolling()
            if (standMeterVisible) hideMeter()
            // A null token removes every pending callback and message on mainHandler, including
            // both refresh runnables.
            mainHandler.removeCallbacksAndMessages(null)
            pollHandler.removeCallbacks(pollRunnable)
            stands.clear()
            standInfo = null
            standAdapter?.notifyDataSetChanged()
            cityText?.text = ""
            countText?.text = ""
        }
        // INVISIBLE keeps the views' layout space. For example, a taxi role with the meter open
        // gives INVISIBLE, and with the meter closed gives VISIBLE.
        val visibility = if (isDeliveryMode() || standMeterVisible) View.INVISIBLE else View.VISIBLE
        standList?.visibility = visibility
        cityText?.visibility = visibility
        countText?.visibility = visibility
    }

    fun showMeter() {
        if (isDeliveryMode() || isFinishing || isDestroyed) return
        stopPolling()
        // The view is added to the container only once; later calls just make it visible again.
        if (standMeter == null) {
            standMeter = RoadEventCache(
                this,
                StandListActions(this, 2)
            )
            (standMeter!!.cachePrefs as TextPanelView).apply {
                // The layout and redraw requests make the new circular flag take effect.
                circular = true
                requestLayout()
                invalidate()
            }
            findViewById<FrameLayout>(R.id.map_container)!!
                .addView(
                    standMeter!!.cachePrefs as TextPanelView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
        }
        standMeterVisible = true
        standList?.visibility = View.INVISIBLE
        cityText?.visibility = View.INVISIBLE
        countText?.visibility = View.INVISIBLE
        findViewById<View>(R.id.map_container)!!.visibility = View.VISIBLE
        (standMeter!!.cachePrefs as TextPanelView).visibility = View.VISIBLE
        (standMeter!!.cachePrefs as TextPanelView).bringToFront()
        backCallback?.isEnabled = true
        standMeter!!.refreshVisibility()
    }

    fun hideMeter() {
        // The meter's view is set to GONE but left in the container for reuse.
        standMeterVisible = false
        standMeter?.let {
            (it.cachePrefs as TextPanelView).removeCallbacks(it.cacheName as TaskRunnable3)
            it.cachePrefs.visibility = View.GONE
        }
        findViewById<View>(R.id.map_container)!!.visibility = View.GONE
        standList?.visibility = View.VISIBLE
        cityText?.visibility = View.VISIBLE
        countText?.visibility = View.VISIBLE
        backCallback?.isEnabled = false
    }

    fun buildCacheKey(): String {
        // Joins state, city, role and the taxi_stands flag with bars. For example, state "S", city
        // "C", role "TAXI" and an allowed flag give "S|C|TAXI|true".
        return "${prefs?.getString("state", "")}|${prefs?.getString("city", "")}|${DriverJourneyUtils.getDrivingRole(this)}|${CurrentActivityHolder.isFeatureAllowed(this, "taxi_stands")}"
    }

    fun updateHeader() {
        // In delivery mode the header stays as refreshVisibility left it.
        if (isDeliveryMode()) return
        val offDutyColor = 0xFF073863.toInt()
        cityText?.setBackgroundColor(offDutyColor)
        countText?.setBackgroundColor(offDutyColor)
        val status = statusText
        // A status message takes priority over stand data.
        if (status != null) {
            cityText?.text = status
            countText?.text = "—"
            return
        }
        // For example, myPosition 2 and total 5 show "2/5". With no stand, the clock time and
        // "0/0" are shown.
        standInfo?.let { info ->
            cityText?.text = info.name
            countText?.text = "${info.myPosition}/${info.total}"
        } ?: run {
            cityText?.text = DateFormat.format("HH:mm", System.currentTimeMillis())
            countText?.text = "0/0"
        }
    }

    /**
     * The timeout runnable is removed here, but pollRunnable is left posted.
     */
    fun stopPolling() {
        pollScheduled = false
        timeoutHandler.removeCallbacks(timeoutRunnable)
    }
}
