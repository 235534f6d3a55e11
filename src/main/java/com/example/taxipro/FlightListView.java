/*
 * Full-screen list of flights for one airport. Across the top is an eight-slot image strip, where
 * slot 0 goes back and slot 1 is a disabled placeholder. The area the strip reports holds a title,
 * a flight-number search field, a data-source link and a scrolling list of arrival cards.
 * refreshList rebuilds the list from flightData whenever it is called, including once at the end
 * of construction. onMeasure must run before onLayout, because it sets contentBounds, which layout
 * reads.
 */
package com.example.taxipro;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class FlightListView extends ViewGroup {

    public final String airline;
    public final RouteInfo flightData;
    public final SlotGridLayout photoStrip;
    public final LinearLayout contentLayout;
    public final EditText searchField;
    public final ScrollView listScroll;
    public final LinearLayout resultsLayout;
    /**
     * Set by each measure pass from the strip's slot bounds; null until the first measure.
     */
    public Rect contentBounds;
    /**
     * Tallest height seen so far, used as the strip height; it never shrinks, so a shorter pass,
     * such as one with the keyboard open, keeps the strip at its full height.
     */
    public int minHeight;

    public FlightListView(SearchBaseActivity activity, String airline, String airport, RouteInfo flightData, String query, ActionClickListener2 exitAction) {
        super(activity);
        this.airline = airline;
        this.flightData = flightData;
        setBackgroundColor(-16777216);

        photoStrip = new SlotGridLayout(activity);
        for (int i = 0; i < 8; i++) {
            PlainImageButton item = new PlainImageButton(activity);
            item.setPadding(0, 0, 0, 0);
            item.setBackgroundColor(-16777216);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (i == 0) {
                item.setImageResource(R.drawable.ground);
                item.setContentDescription("НАЗАД");
                item.setOnClickListener(exitAction);
            } else if (i == 1) {
                item.setImageResource(R.drawable.dab1);
                item.setTag("dabg_placeholder");
                item.setContentDescription("");
            }
            photoStrip.addView(item);
        }
        photoStrip.setMode(2);
        photoStrip.getChildAt(1).setEnabled(false);
        addView(photoStrip);

        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);

        TextView title = makeLabel(22, airport + " (" + airline + ")");
        title.setTypeface(FlightUtils.getTypeface(title.getContext()));
        contentLayout.addView(title);

        searchField = new EditText(activity);
        searchField.setSingleLine(true);
        searchField.setHint("НОМЕР НА ПОЛЕТ");
        searchField.setContentDescription("Номер на полет");
        searchField.setTextColor(Color.WHITE);
        searchField.setHintTextColor(0xFF999999);
        searchField.setTextSize(17f);
        searchField.setTypeface(FlightUtils.getTypeface(searchField.getContext()));
        searchField.setPadding(dp(16), 0, dp(16), 0);
        searchField.setBackground(new RoundedBackgroundDrawable(activity));
        searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(-1, dp(48));
        fieldParams.topMargin = dp(8);
        fieldParams.bottomMargin = dp(8);
        contentLayout.addView(searchField, fieldParams);

        // The link label and its click target depend on the airline code: OSL gets its own source
        // text.
        TextView source = makeLabel(14, "OSL".equals(airline) ? "Flight data from Avinor" : "Flight data from AirLabs");
        source.setPaintFlags(source.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        source.setOnClickListener(new AirportLinkClickListener(this, airline));
        contentLayout.addView(source);

        listScroll = new ScrollView(activity);
        resultsLayout = new LinearLayout(activity);
        resultsLayout.setOrientation(LinearLayout.VERTICAL);
        listScroll.addView(resultsLayout);
        contentLayout.addView(listScroll, new LinearLayout.LayoutParams(-1, 0, 1f));

        // A null query starts the field empty; the cursor goes to the end before the watcher is
        // attached.
        searchField.setText(query == null ? "" : query);
        searchField.setSelection(searchField.length());
        searchField.addTextChangedListener(new SwitchTextWatcher(0, this));

        searchField.setOnEditorActionListener(new DoneActionListener(this));

        refreshList();
    }

    public final int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Clears and rebuilds the card list, showing only current flights that match the search text
     * and keeping the order of flightData.points. Nothing is listed unless flightData belongs to
     * this view's airline.
     */
    public final void refreshList() {
        LinearLayout container = resultsLayout;
        container.removeAllViews();
        long now = System.currentTimeMillis();
        // Starting from today's date means flights of today get no date heading; a heading is
        // added only when a flight's date differs from the one before it.
        String lastDate = FlightRepository.formatTime(airline, now, "dd.MM.yyyy");
        Set<String> favorites = getContext()
                .getSharedPreferences("arrivals_live_osl_favorites", 0)
                .getStringSet("ids", Collections.emptySet());
        int count = 0;

        if (flightData != null && airline.equals(flightData.name)) {
            for (Flight point : (List<Flight>) flightData.points) {
                if (!point.isCurrent(now)) {
                    continue;
                }
                String query = searchField.getText().toString();
                // A flight matches if its normalized plate contains the normalized query or,
                // failing that, any non-empty whitespace-separated word of searchWords does.
                if (!KeyUtils.normalizeKey(point.plate).contains(KeyUtils.normalizeKey(query))) {
                    boolean nameMatch = false;
                    for (String word : point.searchWords.split("\\s+")) {
                        if (!word.isEmpty() && KeyUtils.normalizeKey(word).contains(KeyUtils.normalizeKey(query))) {
                            nameMatch = true;
                            break;
                        }
                    }
                    if (!nameMatch) {
                        continue;
                    }
                }
                String dateLabel = FlightRepository.formatTime(airline, point.startTime, "dd.MM.yyyy");
                if (!dateLabel.equals(lastDate)) {
                    TextView dateView = makeLabel(22, dateLabel);
                    dateView.setPadding(0, dp(26), 0, dp(22));
                    container.addView(dateView);
                    lastDate = dateLabel;
                }
                count++;
                boolean favorite = favorites.contains(point.code);
                // A second time is shown only when a scheduled time exists and differs from the
                // start time.
                String estimated = point.scheduledTime > 0 && point.scheduledTime != point.startTime ? FlightRepository.formatTime(airline, point.scheduledTime, "HH:mm") : "";
                ArrivalCardView card = new ArrivalCardView(
                        getContext(),
                        FlightRepository.formatTime(airline, point.startTime, "HH:mm"),
                        point.plate,
                        estimated,
                        point.driverName.toUpperCase(Locale.ROOT),
                        point.phone,
                        point.getStatusColor(),
                        favorite,
                        new RouteSessionHolder(this, point, 8, false));
                // Status "A" disables the card, but its favourite button stays usable when the
                // card is a favourite, so it can still be removed.
                card.enabled = !"A".equals(point.status);
                boolean favoriteEnabled = !"A".equals(point.status) || card.isFavorite;
                card.favoriteButton.setEnabled(favoriteEnabled);
                card.favoriteButton.invalidate();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.bottomMargin = dp(16);
                container.addView(card, params);
            }
        }

        // Empty result: "no flights loaded" when there is no data, otherwise "no matching
        // flights".
        if (count == 0) {
            String message = flightData == null ? "Няма заредени полети." : "Няма съвпадащи полети.";
            container.addView(makeLabel(20, message));
        }
    }

    public final TextView makeLabel(int sp, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(-1);
        view.setGravity(17);
        view.setPadding(0, dp(4), 0, dp(8));
        return view;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The strip spans the full width at the stored tallest height; the content sits 8 dp in
        // from the left of contentBounds and 4 dp below its top.
        int bottomOffset = minHeight;
        photoStrip.layout(0, 0, getWidth(), bottomOffset);
        int childLeft = contentBounds.left + dp(8);
        int childTop = contentBounds.top + dp(4);
        contentLayout.layout(childLeft, childTop, childLeft + contentLayout.getMeasuredWidth(), childTop + contentLayout.getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        minHeight = Math.max(minHeight, height);
        int stripSpec = MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY);
        photoStrip.measure(widthMeasureSpec, stripSpec);
        contentBounds = photoStrip.computeSlotBounds();
        // The width leaves 8 dp on each side inside the slot bounds; both sizes are clamped to at
        // least 1 px.
        int contentWidth = MeasureSpec.makeMeasureSpec(Math.max(1, contentBounds.width() - dp(16)), MeasureSpec.EXACTLY);
        // The height ends at the slot bottom or at the view height, whichever is lower, less 8 dp;
        // for example top 100, bottom 900 and height 700 give 592 px at density 1.
        int contentHeight = MeasureSpec.makeMeasureSpec(Math.max(1, Math.min(height, contentBounds.bottom) - contentBounds.top - dp(8)), MeasureSpec.EXACTLY);
        contentLayout.measure(contentWidth, contentHeight);
    }
}
