/*
 * Draws a full-screen flight board, either for one airport or, in favourites mode, for the user's
 * favourited flights across stored data. The constructor builds a navBar of eight image buttons
 * and places a scrolling list inside the slot area that onMeasure computes. refreshContent
 * rebuilds the whole list from flightSchedule and schedules refreshTask for the nearest future
 * flight deadline. Attaching and detaching drive resume and pause, which switch preference
 * listening, visibility and the handler tasks on and off.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;


public final class FlightBoardView extends ViewGroup
{
	public final String airportCode;
	public final boolean favoritesMode;
	/**
	 * Bound to the main looper, so every posted task runs on the UI thread; pause drops all of
	 * them at once.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final SlotGridLayout navBar;
	public final ScrollView scrollView;
	public final LinearLayout flightList;
	public RouteInfo flightSchedule;
	/**
	 * Shown as-is when no schedule is loaded.
	 */
	public String statusText = "Няма заредени полети.";
	public boolean loading;
	public boolean attached;
	public boolean visible;
	/**
	 * Never set in favourites mode; it is consumed by the first resume that happens while
	 * attached.
	 */
	public boolean initialRefreshPending;
	public boolean favoritesListening;
	/**
	 * Filled in by onMeasure and read by onLayout, so a measure pass must come before layout.
	 */
	public Rect contentBounds;
	/**
	 * Incremented on every pause.
	 */
	public int refreshToken;
	/**
	 * The constructor integer selects each task's kind. refreshTask is the one refreshContent
	 * reschedules, and startTask runs once for the initial refresh.
	 */
	public final AdRefreshTask refreshTask = new AdRefreshTask(this,0);
	public final AdRefreshTask pendingTask = new AdRefreshTask(this,1);
	public final PrefsChangeListener prefsListener = new PrefsChangeListener(this);
	public final AdRefreshTask startTask = new AdRefreshTask(this,2);

	public FlightBoardView(SearchBaseActivity activity,String code,boolean favorites,boolean initialRefresh,ActionClickListener2 backListener,ActionClickListener2 searchListener)
	{
		super(activity);
		airportCode = code;
		favoritesMode = favorites;
		initialRefreshPending = initialRefresh && !favorites;
		// Favourites mode loads every stored flight; otherwise only the cached schedule for this
		// code is loaded, which may be null and leaves the default status text.
		flightSchedule = favorites ? FlightRepository.getAllFlights(activity) : FlightRepository.getCachedFlights(activity,code);
		setBackgroundColor(Color.BLACK);
		navBar = new SlotGridLayout(activity);
		// Eight slots are created, but only the first two get an image and a listener.
		for(int i=0;i<8;i++)
		{
			PlainImageButton button = new PlainImageButton(activity);
			button.setPadding(0,0,0,0);
			button.setBackgroundColor(Color.BLACK);
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if(i==0)
			{
				button.setImageResource(R.drawable.back);
				button.setContentDescription("НАЗАД");
				button.setOnClickListener(backListener);
			}
			else if(i==1)
			{
				button.setImageResource(R.drawable.taxicar);
				button.setContentDescription("ТЪРСЕНЕ НА ПОЛЕТ");
				button.setOnClickListener(searchListener);
			}
			navBar.addView(button);
		}
		navBar.setMode(2);
		addView(navBar);
		scrollView = new ScrollView(activity);
		flightList = new LinearLayout(activity);
		flightList.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(flightList);
		addView(scrollView);
		if(favorites) statusText = "Запазени данни • обновяват се при получен нов статус";
		else if(flightSchedule!=null) statusText = "Заредени " + FlightRepository.formatTime(airportCode,flightSchedule.time,"HH:mm") + " • часове за " + FlightRepository.getCityName(airportCode) + (!"OSL".equals(airportCode) ? " • до 10 h" : "");
		// At this point the view is not yet attached, so no refresh timer is scheduled and no
		// scroll position is restored.
		refreshContent();
	}

	public final int dpToPx(int value)
	{
		// For example, 16 dp at density 2.0 gives 32 px, rounded to the nearest pixel.
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	public final void setFavoritesListening(boolean enabled)
	{
		// Only applies in favourites mode. The early return on an unchanged flag prevents
		// registering or unregistering twice.
		if(!favoritesMode || favoritesListening == enabled) return;
		favoritesListening = enabled;
		// Changes in either preferences file, alert state or favourite ids, are delivered to
		// prefsListener.
		String[] preferenceNames = {"flight_alert_state","arrivals_live_osl_favorites"};
		for(int index=0;index<preferenceNames.length;index++)
		{
			String preferenceName = preferenceNames[index];
			SharedPreferences preferences = getContext().getSharedPreferences(preferenceName,0);
			if(enabled) preferences.registerOnSharedPreferenceChangeListener(prefsListener);
			else preferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
		}
	}

	public final void pause()
	{
		visible = false;
		setFavoritesListening(false);
		refreshToken++;
		loading = false;
		handler.removeCallbacksAndMessages(null);
	}

	public final void refreshContent()
	{
		// Cancelling first ensures that at most one refresh timer is pending.
		handler.removeCallbacks(refreshTask);
		// schedule the next redraw at the earliest upcoming deadline
		if(attached && visible && flightSchedule!=null)
		{
			// Example: now=1000 with deadlines 500, 3000 and 2000 gives nextChange=2000 and a
			// delay of 1000. Past deadlines are ignored, and if none lies in the future no timer
			// is set. max(1) keeps the delay positive.
			long now = System.currentTimeMillis();
			long nextChange = Long.MAX_VALUE;
			for(Flight point:(List<Flight>)flightSchedule.points)
			{
				long deadline = point.getDeadline();
				if(deadline>now) nextChange = Math.min(nextChange,deadline);
			}
			if(nextChange!=Long.MAX_VALUE) handler.postDelayed(refreshTask,Math.max(1L,nextChange-now));
		}
		// The scroll offset is captured before removeAllViews resets the content.
		int scrollY = scrollView.getScrollY();
		flightList.removeAllViews();
		String title = favoritesMode ? "ВАЖЕН ПОЛЕТ" : FlightRepository.getCityName(airportCode).toUpperCase(Locale.ROOT) + " (" + airportCode + ")";
		TextView titleView = createTextView(22,Color.WHITE,title);
		titleView.setTypeface(FlightUtils.getTypeface(titleView.getContext()));
		titleView.setPadding(0,0,0,dpToPx(10));
		flightList.addView(titleView);
		flightList.addView(createTextView(14,Color.rgb(255,206,25),statusText));
		flightList.addView(createTextView(12,Color.rgb(153,153,153),FormUtils.describeAirlabsUsage(getContext())));
		if(!favoritesMode)
		{
			TextView refreshButton = createTextView(14,Color.WHITE,"ОБНОВИ");
			refreshButton.setOnClickListener(new ClickActionListener2(this,0));
			flightList.addView(refreshButton);
		}
		TextView attribution = createTextView(14,Color.WHITE,favoritesMode ? "Flight data: AirLabs / Avinor" : "OSL".equals(airportCode) ? "Flight data from Avinor" : "Flight data from AirLabs");
		attribution.setPaintFlags(attribution.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		attribution.setOnClickListener(new ClickActionListener2(this,1));
		flightList.addView(attribution);
		Set<String> favoriteCodes = getContext().getSharedPreferences("arrivals_live_osl_favorites",0).getStringSet("ids",Collections.emptySet());
		long now = System.currentTimeMillis();
		// Starting from today's date at this airport means today's flights get no date header; a
		// header is added only when the date changes.
		String previousDate = FlightRepository.formatTime(airportCode,now,"dd.MM.yyyy");
		int visibleCount = 0;
		if(flightSchedule!=null) for(Flight flight:(List<Flight>)flightSchedule.points)
		{
			boolean favorite = favoriteCodes.contains(flight.code);
			// A flight is shown only if it is active now. In normal mode it must also be current,
			// and in favourites mode it must also be a favourite.
			if(!flight.isActiveAt(now) || !(favoritesMode || flight.isCurrent(now)) || (favoritesMode && !favorite)) continue;
			// Each flight's own airport is used for time formatting, because a favourites list can
			// span several airports.
			String flightAirport = FlightRepository.getCityCode(flight);
			String flightDate = FlightRepository.formatTime(flightAirport,flight.startTime,"dd.MM.yyyy");
			if(!flightDate.equals(previousDate))
			{
				TextView dateView = createTextView(22,Color.WHITE,flightDate);
				dateView.setPadding(0,dpToPx(26),0,dpToPx(22));
				flightList.addView(dateView);
				previousDate = flightDate;
			}
			visibleCount++;
			if(favoritesMode) flightList.addView(createTextView(14,Color.rgb(255,206,25),FlightRepository.getCityName(flightAirport)));
			if(!flight.message.isEmpty()) flightList.addView(createTextView(14,Color.rgb(255,206,25),flight.message));
			// The original time is shown only when a scheduled time exists and differs from the
			// start time.
			String originalTime = flight.scheduledTime>0 && flight.scheduledTime!=flight.startTime ? FlightRepository.formatTime(flightAirport,flight.scheduledTime,"HH:mm") : "";
			ArrivalCardView card = new ArrivalCardView(getContext(),FlightRepository.formatTime(flightAirport,flight.startTime,"HH:mm"),flight.plate,originalTime,flight.driverName.toUpperCase(Locale.ROOT),flight.phone,flight.getStatusColor(),favorite,new RouteSessionHolder(this,flight,6,false));
			// Status "A" (landed) cannot be added to the favourites.
			boolean canceled = "A".equals(flight.status);
			card.enabled = !canceled;
			// a landed flight can still be removed from the favourites
			View favoriteButton = card.favoriteButton;
			favoriteButton.setEnabled(!canceled || card.isFavorite);
			favoriteButton.invalidate();
			LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1,-2);
			cardParams.bottomMargin = dpToPx(16);
			flightList.addView(card,cardParams);
		}
		// The empty-list message appears only when a schedule exists but no flight passed the
		// filter.
		if(flightSchedule!=null && visibleCount==0) flightList.addView(createTextView(20,Color.WHITE, favoritesMode ? "Няма избрани любими полети." : "OSL".equals(airportCode) ? "Няма полети в периода." : "Няма показани полети за този период."));
		// The note appears only outside favourites mode, when it is non-empty and either nothing
		// is shown or it contains the partial-list marker.
		if(!favoritesMode && flightSchedule!=null && !flightSchedule.note.isEmpty() && (visibleCount==0 || flightSchedule.note.contains("Частичен списък"))) flightList.addView(createTextView(12,Color.rgb(153,153,153),flightSchedule.note));
		// The scroll position is restored once the rebuilt list is laid out.
		if(attached) scrollView.post(() -> scrollView.scrollTo(0, scrollY));
	}

	public final void resume()
	{
		visible = true;
		// Preference listening is switched on only while attached.
		setFavoritesListening(attached);
		handler.removeCallbacks(startTask);
		// While attached, pendingTask is dropped and refreshTask is run synchronously instead of
		// being posted.
		if(attached)
		{
			handler.removeCallbacks(pendingTask);
			refreshTask.run();
		}
		if(attached && initialRefreshPending)
		{
			initialRefreshPending = false;
			startTask.run();
		}
	}

	public final TextView createTextView(int sp,int color,String text)
	{
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(sp);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0,dpToPx(4),0,dpToPx(6));
		return view;
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The flag is set before resume so that resume's attached checks pass.
		attached = true;
		resume();
	}

	@Override
	public final void onDetachedFromWindow()
	{
		// The flag is cleared before pause, mirroring onAttachedToWindow.
		attached = false;
		pause();
		super.onDetachedFromWindow();
	}

	@Override
	public final void onLayout(boolean changed,int left,int top,int right,int bottom)
	{
		int width = getWidth();
		int height = getHeight();
		// navBar spans the whole view, and the list sits over its slot area with an 8 dp left
		// inset and a 4 dp top inset.
		navBar.layout(0,0,width,height);
		int contentLeft = contentBounds.left + dpToPx(8);
		int contentTop = contentBounds.top + dpToPx(4);
		scrollView.layout(contentLeft,contentTop,contentLeft+scrollView.getMeasuredWidth(),contentTop+scrollView.getMeasuredHeight());
	}

	@Override
	public final void onMeasure(int widthSpec,int heightSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthSpec),MeasureSpec.getSize(heightSpec));
		navBar.measure(widthSpec,heightSpec);
		contentBounds = navBar.computeSlotBounds();
		// The list gets the slot width minus 16 dp and the slot height minus 8 dp, each clamped to
		// at least 1 px.
		scrollView.measure(MeasureSpec.makeMeasureSpec(Math.max(1,contentBounds.width()-dpToPx(16)),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(Math.max(1,contentBounds.height()-dpToPx(8)),MeasureSpec.EXACTLY));
	}
}
