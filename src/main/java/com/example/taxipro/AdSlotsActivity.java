/*
 * Edits ad slots by taking a portrait image and then a landscape image for a chosen slot, and
 * stores the two as one pending pair through slotStore. beginCapture creates a draft,
 * showOrientationDialog asks for each image, and onActivityResult records each picked URI with any
 * persistable read grant it could take. reloadPair reads the stored pair back and offers a retake
 * dialog when ReloadAction.isPending rejects it. The session is checked against the driver id and
 * key at creation, start, resume and on each picker result. Both the draft and its grant flag
 * survive recreation through the instance state, but only for the same editorKey.
 */
package com.example.taxipro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import adpairs.AdPairDraft;

/**
 * Ad slot editor: each slot gets a portrait image, then a landscape image. The two are saved
 * together as one pending pair through ReloadAction.
 */
public class AdSlotsActivity extends BaseActivity {
    public static final int ZERO_SLOT = 0;

    /**
     * Holds the stored pair for this editor; created in onCreate, attached to the activity in
     * onStart and detached in onStop.
     */
    public ReloadAction slotStore;
    public RecyclerView slotList;
    public Spinner stateSpinner;
    public Spinner citySpinner;

    public AdSlotsAdapter slotAdapter;

    public String role;

    public final ArrayList<Integer> slotNumbers = new ArrayList<>();

    /**
     * Draft of the pair being picked; null when no capture is in progress.
     */
    public AdPairDraft pendingSlot;

    /**
     * True only when the portrait grant was taken by this draft, so discardPending may release it.
     */
    public boolean grantPending;

    public String accountId;

    public String expectedKey;

    /**
     * Hash of driver id and key; it tags stored pairs and the saved instance state.
     */
    public String editorKey;

    public SignalLocator currentPair;

    public androidx.appcompat.app.AlertDialog pairDialog;

    /**
     * The captured key and driver id must be non-empty and still equal the current values.
     */
    public final boolean isSessionValid() {
        return expectedKey != null
                && !expectedKey.isEmpty()
                && !accountId.isEmpty()
                && expectedKey.equals(ApiSecrets.token)
                && accountId.equals(TaxiUtils2.getDriverId(this));
    }

    /**
     * Returns true whenever a pair is loaded, showing the retake dialog if it is not pending, so
     * beginCapture starts nothing while any pair exists.
     */
    public final boolean ensurePairValid() {
        if (currentPair == null) {
            return false;
        }
        if (!ReloadAction.isPending(currentPair)) {
            showRetakeDialog();
        }
        return true;
    }

    public final void beginCapture(int slot) {
        if (ensurePairValid()) {
            return;
        }
        if (!isSessionValid()) {
            finish();
            return;
        }
        // Releases any earlier draft's portrait grant before the new draft replaces it.
        discardPending();
        pendingSlot = new AdPairDraft(slot, state, city);
        showOrientationDialog();
    }

    public final void reloadPair() {
        if (!isSessionValid() || isFinishing() || isDestroyed()) {
            return;
        }
        try {
            ReloadAction store = slotStore;
            Object owner = store.accountProvider.get();
            String storeKey = store.accountKey;
            SignalLocator pair;
            // A stored pair only counts while this editor owns the store.
            if (storeKey.equals(owner)) {
                pair = ApiErrorHelper.readDraft(store.directory);
                // A draft tagged with a different key is handed to commitPair and not shown here.
                if (pair != null && !storeKey.equals((String) pair.listener)) {
                    store.commitPair(pair);
                    pair = null;
                }
            } else {
                pair = null;
            }
            currentPair = pair;
        } catch (IOException exception) {
            currentPair = null;
        }
        slotAdapter.notifyDataSetChanged();
        if (!city.isEmpty()) {
            slotAdapter.reloadAds(state, city);
        }
        if (currentPair != null
                && !ReloadAction.isPending(currentPair)) {
            showRetakeDialog();
        }
    }

    public androidx.appcompat.app.AlertDialog orientationDialog;

    // Persists a read grant only when one was offered and is not already held.
    public final boolean takeUriPermission(Uri uri, int flags) {
        final int read = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // Returns true only when this call took a new grant. An already persisted grant returns
        // false, so this draft never releases a grant it did not take.
        if ((flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) == 0) {
            return false;
        }
        for (UriPermission permission
                : getContentResolver().getPersistedUriPermissions()) {
            if (permission.isReadPermission() && uri.equals(permission.getUri())) {
                return false;
            }
        }
        try {
            getContentResolver().takePersistableUriPermission(uri, read);
        } catch (SecurityException exception) {
            return false;
        }
        return true;
    }

    public final void showOrientationDialog() {
        String title;
        String message;
        if (!pendingSlot.isLandscape()) {
            title = "PORTRAIT снимка";
            message =
                    "Качи ВЕРТИКАЛНА снимка\n\n"
                            + "✔ Висока снимка\n"
                            + "✔ За изправен телефон\n\n"
                            + "❌ Не качвай хоризонтална";
        } else {
            title = "LANDSCAPE снимка";
            message =
                    "Качи ХОРИЗОНТАЛНА снимка\n\n"
                            + "✔ Широка реклама\n"
                            + "✔ Подходяща за завъртян телефон\n\n"
                            + "❌ Не качвай вертикална";
        }

        StyledDialogBuilder dialogBuilder = new StyledDialogBuilder(this);

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(
                "OK",
                new PickerDialogListener(this, 0));

        dialogBuilder.setNegativeButton("ОТКАЗ", new PickerDialogListener(this, 1));

        // Not cancelable, so the draft moves on only through the OK or cancel listener.
        dialogBuilder.setCancelable(false);

        orientationDialog = dialogBuilder.show();
    }

    public final void showRetakeDialog() {
        if (currentPair == null || isFinishing() || isDestroyed()) {
            return;
        }
        Dialog dialog = pairDialog;
        // Prevents stacking a second retake dialog on top of a visible one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        SignalLocator pair = currentPair;
        StyledDialogBuilder dialogBuilder = new StyledDialogBuilder(this);
        dialogBuilder.setTitle("РЕКЛАМА " + pair.generation);
        dialogBuilder.setMessage(
                "Записът на двете снимки няма потвърждение. "
                        + "Провери слота преди повторен опит.");
        dialogBuilder.setPositiveButton(
                "ОПИТАЙ ОТНОВО",
                new ConfirmDialogListener(this, pair, 0));
        dialogBuilder.setNegativeButton("ОТКАЖИ ИЗБОРА", new ConfirmDialogListener(this, pair, 1));
        // A null listener only dismisses the dialog and leaves the pair as it is.
        dialogBuilder.setNeutralButton("ПРОВЕРИ СЛОТА", null);
        pairDialog = dialogBuilder.show();
    }

    public static void releaseUriPermission(Context context, Uri uri) {
        try {
            context.getContentResolver().releasePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ignored) {
        }
    }

    public String state = "";
    public String city = "";

    @Override
    public final void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (!isSessionValid()) {
            discardPending();
            finish();
            return;
        }
        // A canceled picker or missing data gives a null URI, which discards the whole draft
        // below.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (requestCode == 101) {
            return;
        }
        if (requestCode != 100 || pendingSlot == null) {
            return;
        }
        // While the draft is still at a hint dialog, no picker was launched for it, so the result
        // is ignored.
        if (pendingSlot.phase == HintKind.PORTRAIT_HINT
                || pendingSlot.phase == HintKind.LANDSCAPE_HINT) {
            return;
        }
        if (uri == null) {
            discardPending();
            return;
        }
        if (!pendingSlot.isLandscape()) {
            String portraitUri = uri.toString();
            // The portrait can only be accepted from the portrait picker phase with a non-empty
            // URI.
            if (pendingSlot.phase != HintKind.PORTRAIT_PICKER
                    || portraitUri == null || portraitUri.isEmpty()) {
                throw new IllegalStateException("Unexpected portrait");
            }
            pendingSlot.portraitUri = portraitUri;
            pendingSlot.phase = HintKind.LANDSCAPE_HINT;
            grantPending = takeUriPermission(uri, data.getFlags());
            showOrientationDialog();
        } else {
            AdPairDraft pair = pendingSlot;
            boolean portraitGrant = grantPending;
            boolean landscapeGrant = takeUriPermission(uri, data.getFlags());
            // The draft is cleared before saving, so a failed save does not leave it half done.
            pendingSlot = null;
            grantPending = false;
            try {
                // Each saved pair gets a random id and carries both grant flags, so its grants can
                // be released later.
                if (slotStore.savePendingPair(new SignalLocator(
                        UUID.randomUUID().toString(),
                        editorKey, pair.slot, pair.region, pair.city,
                        pair.portraitUri,
                        uri.toString(), portraitGrant, landscapeGrant))) {
                    reloadPair();
                    return;
                }
            } catch (IOException | IllegalArgumentException exception) {
                Log.w("ADS", "Cannot persist the pending image pair", exception);
            }
            // The pair was not stored, so give back the grants taken for it.
            if (portraitGrant) {
                releaseUriPermission(this, Uri.parse(pair.portraitUri));
            }
            if (landscapeGrant) {
                releaseUriPermission(this, uri);
            }
            reloadPair();
        }
    }

    @Override
    public final void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        accountId = TaxiUtils2.getDriverId(this);
        expectedKey = ApiSecrets.token;
        if (!isSessionValid()) {
            finish();
            return;
        }
        // The editor key binds saved state and stored pairs to this driver and key.
        editorKey = AppUtils.hashPair(accountId, expectedKey);
        if (savedInstanceState != null) {
            String restoredEditor = savedInstanceState.getString("ad_editor");
            // State saved by another editor is dropped and its portrait grant released before
            // closing.
            if (!editorKey.equals(restoredEditor)) {
                String orphanedUri = savedInstanceState.getString("ad_portrait");
                if (orphanedUri != null
                        && savedInstanceState.getBoolean("ad_grant", false)) {
                    releaseUriPermission(this, Uri.parse(orphanedUri));
                }
                finish();
                return;
            }
            int pendingSlotNumber = savedInstanceState.getInt("ad_slot", -1);
            String pairState = savedInstanceState.getString("ad_pair_region");
            String pairCity = savedInstanceState.getString("ad_pair_city");
            String phase = savedInstanceState.getString("ad_phase");
            String portraitUri = savedInstanceState.getString("ad_portrait");
            AdPairDraft restoredPair = null;
            // Only slots 1 to 10 with a known phase, region and city are restored; a saved slot of
            // 0 or an unknown phase name drops the draft.
            if (pendingSlotNumber >= 1 && pendingSlotNumber <= 10
                    && phase != null && pairState != null && pairCity != null) {
                restoredPair = new AdPairDraft(pendingSlotNumber, pairState, pairCity);
                try {
                    restoredPair.phase = HintKind.valueOf(phase);
                } catch (IllegalArgumentException ignored) {
                    restoredPair = null;
                }
                // A portrait URI exists exactly when the landscape step was reached.
                if (restoredPair != null
                        && restoredPair.isLandscape() != (portraitUri != null && !portraitUri.isEmpty())) {
                    restoredPair = null;
                }
                if (restoredPair != null) {
                    restoredPair.portraitUri = portraitUri;
                }
            }
            pendingSlot = restoredPair;
            // The grant flag is kept only along with a restored draft.
            grantPending = pendingSlot != null
                    && savedInstanceState.getBoolean("ad_grant", false);
        }
        AdSlotsTask closeTask = new AdSlotsTask(this, 1);
        AdSlotsTask deleteTask = new AdSlotsTask(this, 2);
        OverlayPanel root = new OverlayPanel(
                this,
                "МОИТЕ РЕКЛАМИ",
                closeTask,
                R.drawable.ic_delete,
                deleteTask,
                "ЗАПАМЕТИ");
        View content = getLayoutInflater().inflate(
                R.layout.activity_ad_slots,
                root.topContent,
                false);
        root.topContent.addView(content);
        setContentView(root);

        slotList =
                findViewById(R.id.slotList);

        citySpinner = findViewById(R.id.citySpinner);

        stateSpinner = findViewById(R.id.stateSpinner);

        SharedPreferences prefs = getSharedPreferences(
                "driver_prefs",
                MODE_PRIVATE);
        role =
                DriverJourneyUtils.getRole(this);
        slotNumbers.clear();
        // The editor lists slots 1 to 4.
        for (int slot = 1; slot <= 4; slot++) {
            slotNumbers.add(slot);
        }
        slotAdapter = new AdSlotsAdapter(
                this,
                slotNumbers);
        Context applicationContext = getApplicationContext();
        slotStore = new ReloadAction(
                getFilesDir(),
                editorKey,
                new LazyValueSupplier(0, applicationContext),
                new UploadRequestHandler(slotAdapter),
                new ActionListener(2, applicationContext));
        slotList.setLayoutManager(
                new NonScrollingLinearLayoutManager(this,
                        LinearLayoutManager.VERTICAL));

        slotList.setAdapter(slotAdapter);

        slotList.setNestedScrollingEnabled(false);
        // SUPER_ADMIN picks region and city with the spinners, while ADMIN uses the values saved
        // in driver_prefs.
        if (role.equals("SUPER_ADMIN")) {
            stateSpinner.setVisibility(View.VISIBLE);
            citySpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, ApiErrorHelper.oblasts);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            stateSpinner.setAdapter(stateAdapter);
            stateSpinner.setOnItemSelectedListener(new CitySpinnerListener(this, 0));
            citySpinner.setOnItemSelectedListener(new CitySpinnerListener(this, 1));
        }
        if (role.equals("ADMIN")) {
            state = prefs.getString("state", "");
            city = prefs.getString("city", "");
            if (!city.isEmpty()) {
                slotAdapter.reloadAds(state, city);
            }
        }
        android.util.Log.d("CITY_DEBUG", "setupRegionCity CALLED");
        android.util.Log.d("ROLE_DEBUG", "role=" + role);

        // Dialogs are not restored on recreation, so a draft waiting at a hint is shown its dialog
        // again.
        if (pendingSlot != null
                && (pendingSlot.phase == HintKind.PORTRAIT_HINT
                || pendingSlot.phase == HintKind.LANDSCAPE_HINT)) {

            showOrientationDialog();
        }

    }

    @Override
    public final void onDestroy() {
        if (orientationDialog != null) {
            orientationDialog.dismiss();
        }
        if (pairDialog != null) {
            pairDialog.dismiss();
        }
        // The draft is discarded only when finishing; on recreation it survives through
        // onSaveInstanceState.
        if (isFinishing()) {
            discardPending();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!isSessionValid()) {
            discardPending();
            finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        if (editorKey != null) {
            outState.putString("ad_editor", editorKey);
        }
        if (pendingSlot != null) {
            outState.putString("ad_pair_region", pendingSlot.region);
            outState.putString("ad_pair_city", pendingSlot.city);
            outState.putInt("ad_slot", pendingSlot.slot);
            outState.putString("ad_phase", pendingSlot.phase.name());
            outState.putString("ad_portrait", pendingSlot.portraitUri);
            outState.putBoolean("ad_grant", grantPending);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!isSessionValid()) {
            discardPending();
            finish();
            return;
        }
        ReloadAction store = slotStore;
        // Links the store to this activity and publishes it through a static weak reference while
        // the activity is started.
        store.listenerHost = new ActionListener(1, this);
        ReloadAction.currentStore = new WeakReference<>(store);
        reloadPair();
    }

    @Override
    public final void onStop() {
        ReloadAction store = slotStore;
        if (store != null) {
            store.listenerHost = null;
            // Clears the shared reference only if it still points at this store, leaving any newer
            // one in place.
            if (ReloadAction.currentStore.get() == store) {
                ReloadAction.currentStore.clear();
            }
        }
        super.onStop();
    }

    /**
     * Only the portrait grant is released here; the landscape grant is taken just before the pair
     * is saved.
     */
    public final void discardPending() {
        if (grantPending && pendingSlot != null) {
            String portraitUri = pendingSlot.portraitUri;
            if (portraitUri != null) {
                releaseUriPermission(this, Uri.parse(portraitUri));
            }
        }
        grantPending = false;
        pendingSlot = null;
    }

}
