/*
 * Backs a RecyclerView list of ad slots, each identified by an integer id. Ids up to 4 show image
 * pairs read from the driver's local files, and higher ids show front and back images whose URL
 * paths come from the two maps filled by the ads request. reloadAds clears those maps, refreshes
 * the rows and, when there is a city and a valid account, queues a Volley request whose callbacks
 * receive the current request number and credentials. Row buttons pass the slot id and an action
 * code to AdSlotClickListener, and submitUpload hands upload work to a single background thread.
 * Local loads, reloads and uploads are gated by isAccountValid, which compares the driver id and
 * token captured at construction with the current ones.
 */
package com.example.taxipro;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class AdSlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One thread is shared by all adapters, so uploads queued here run one at a time in submission
     * order.
     */
    public static final ExecutorService ioExecutor =
            Executors.newSingleThreadExecutor();

    /**
     * submitUpload sets this before queuing work; while it is true, further submitUpload calls are
     * refused through onCommitFailed.
     */
    public boolean uploadInProgress = false;
    public boolean paused = false;
    public boolean loaded = false;

    public final AdSlotsActivity activity;
    public final ArrayList<Integer> ads;
    public final String driverId;
    public final String sessionToken;
    public final File imageCacheDir;
    /**
     * Each reloadAds call increments this, and the value at sending time goes to that request's
     * callbacks.
     */
    public int requestId = 0;

    /**
     * Keyed by slot id. Each value is a path appended to BackendConfig.ORIGIN at bind time; the
     * front image goes into the icon view and the back image into the status icon.
     */
    public final HashMap<Integer, String> frontImageUrls = new HashMap<>();
    public final HashMap<Integer, String> backImageUrls = new HashMap<>();

    /**
     * The driver id and token are read only once, here. If either changes later, isAccountValid
     * fails and this adapter stops local loads, reloads and uploads.
     */
    public AdSlotsAdapter(AdSlotsActivity activity, ArrayList<Integer> ads) {
        this.activity = activity;
        this.ads = ads;
        driverId = TaxiUtils2.getDriverId(activity);
        sessionToken = ApiSecrets.token;
        imageCacheDir = LocalAdStore.adsAccountDir(activity.getExternalFilesDir(null), driverId);
    }

    // Item count
    @Override
    public final int getItemCount() {
        return ads.size();
    }

    // Creates a row holder
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        final View v = LayoutInflater.from(activity).inflate(R.layout.ad_slot, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(v);
        holder.titleView = (TextView) v.findViewById(R.id.ad_title);
        holder.iconView = (ImageView) v.findViewById(R.id.ad_icon);
        holder.statusIcon = (ImageView) v.findViewById(R.id.ad_status_icon);
        holder.confirmButton = (Button) v.findViewById(R.id.confirm_button);
        holder.cancelButton = (Button) v.findViewById(R.id.cancel_button);
        return holder;
    }

    // Binds a row
    @Override
    public final void onBindViewHolder(
            RecyclerView.ViewHolder rawHolder,
            int position
    ) {
        final ItemViewHolder holder = (ItemViewHolder) rawHolder;
        final int id = ads.get(position);
        for (View v : new View[]{holder.confirmButton, holder.cancelButton, holder.iconView, holder.statusIcon}) {
        }

        // Slots with id 5 and up can be confirmed only when the activity has a non-empty city;
        // otherwise the button is disabled and dimmed to 40% opacity.
        if (id >= 5) {
            final boolean canBuy = activity.city != null && !activity.city.isEmpty();
            holder.confirmButton.setEnabled(canBuy);
            holder.confirmButton.setAlpha(canBuy ? 1f : 0.4f);
        } else {
            holder.confirmButton.setEnabled(true);
            holder.confirmButton.setAlpha(1f);
        }

        // Ids up to 4 get the first prefix and all others get the second, followed by the id; for
        // example, slot 7 shows the second prefix and then 7.
        final String prefix = id <= 4 ? "МОЯ РЕКЛАМА " : "РЕКЛАМА ";
        final String title = prefix + id;
        holder.titleView.setText(title);
        // Pending Glide loads for a recycled row are cancelled before the placeholders are set, so
        // an image meant for the row's previous slot cannot arrive after this binding.
        Glide.with(activity).clear(holder.iconView);
        Glide.with(activity).clear(holder.statusIcon);
        holder.iconView.setImageResource(R.drawable.blank_slot);
        holder.statusIcon.setImageResource(R.drawable.ic_regular_slot);

        // Local images bypass both Glide caches, so a file rewritten under the same path is shown
        // fresh rather than as an earlier cached copy.
        if (id <= 4) {
            try {
                if (isAccountValid(driverId, sessionToken)) {
                    final RouteSessionHolder pair = LocalAdStore.loadLocalAd(imageCacheDir, id);
                    final File primary = (File) pair.primary;
                    if (primary != null) {
                        final RequestManager manager = Glide.with(activity);
                        manager.load(primary).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.iconView);
                    }
                    final File secondary = (File) pair.secondary;
                    if (secondary != null) {
                        final RequestManager manager = Glide.with(activity);
                        manager.load(secondary).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.statusIcon);
                    }
                }
            } catch (IOException e) {
                // If the files cannot be read, the placeholders set above stay in place.
                Log.w("ADS", "Local image pair unavailable", e);
            }
        } else if (id == 5) {
            // A URL missing from the map, for example right after reloadAds has cleared it, leaves
            // the placeholder shown.
            final String frontUrl = frontImageUrls.get(5);
            final String backUrl = backImageUrls.get(5);
            if (frontUrl != null) {
                final RequestManager manager = Glide.with(activity);
                manager.load(BackendConfig.ORIGIN.concat(frontUrl))
                        .into(holder.iconView);
            }
            if (backUrl != null) {
                final RequestManager manager = Glide.with(activity);
                manager.load(BackendConfig.ORIGIN.concat(backUrl))
                        .into(holder.statusIcon);
            }
        } else {
            final String frontUrl = frontImageUrls.get(id);
            final String backUrl = backImageUrls.get(id);
            if (frontUrl != null) {
                final RequestManager manager = Glide.with(activity);
                manager.load(BackendConfig.ORIGIN.concat(frontUrl))
                        .into(holder.iconView);
            }
            if (backUrl != null) {
                final RequestManager manager = Glide.with(activity);
                manager.load(BackendConfig.ORIGIN.concat(backUrl))
                        .into(holder.statusIcon);
            }
        }

        // The confirm button gets action code 0 and the cancel button gets 1, each along with this
        // adapter and the slot id.
        holder.confirmButton.setOnClickListener(new AdSlotClickListener(this, id, 0));
        holder.cancelButton.setOnClickListener(new AdSlotClickListener(this, id, 1));
    }

    /**
     * Throws IOException when the account no longer matches, and otherwise runs the action. The
     * check and the action both run under one lock on ApiSecrets.class, so other code holding that
     * lock cannot change state between them.
     */
    public final void runIfAccountValid(IoAction ioAction) throws IOException {
        synchronized (ApiSecrets.class) {
            if (!isAccountValid(driverId, sessionToken)) {
                throw new IOException("Account changed");
            }
            ioAction.run();
        }
    }

    /**
     * True only when the driver id is non-empty, the token is non-null and non-empty, and both
     * still equal the current ApiSecrets token and the driver id currently stored for the
     * activity.
     */
    public final boolean isAccountValid(String currentDriverId, String currentToken) {
        return !currentDriverId.isEmpty()
                && currentToken != null
                && !currentToken.isEmpty()
                && currentToken.equals(ApiSecrets.token)
                && currentDriverId.equals(TaxiUtils2.getDriverId(activity));
    }

    public final void reloadAds(String region, String city) {
        // The counter is bumped and the maps cleared before any checks, so even a call that sends
        // nothing leaves every remote slot on its placeholder.
        requestId++;
        frontImageUrls.clear();
        backImageUrls.clear();
        // Refreshes every row
        notifyDataSetChanged();
        if (city == null || city.isEmpty() || !isAccountValid(driverId, sessionToken)) {
            return;
        }
        // Example: city "Stara Zagora" with an empty region gives
        // get_ads_by_city.php?city=Stara%20Zagora. A non-empty region appends &region= followed by
        // its encoded value.
        final String adsUrl = BackendConfig.API + "get_ads_by_city.php?city="
                + Uri.encode(city)
                + (region.isEmpty() ? "" : "&region=" + Uri.encode(region));
        // These values are captured now, so the callbacks get the request number and credentials
        // that were current when this request was sent.
        final int reqId = requestId;
        final String requestDriverId = driverId;
        final String requestToken = sessionToken;

        final GoogleLinkRequest request = new GoogleLinkRequest(
                this, adsUrl,
                new AdsAuthCallback(this, reqId, requestDriverId, requestToken),
                new AdsAuthCallback(this, reqId, requestDriverId, requestToken),
                requestDriverId,
                requestToken, 2
        );
        // Volley caching is turned off, so each reload goes to the server instead of reusing a
        // stored reply.
        request.setShouldCache(false);
        RequestQueueHolder.getRequestQueue(activity).add(request);
    }

    public final void submitUpload(
            int id, String region, String city,
            Uri frontUri, Uri backUri,
            SignalLocator holder,
            CallbackTask onResult
    ) {
        // An upload is refused if the account has changed, there is no city, or another upload is
        // still running. With a callback, onResult's host receives onCommitFailed with its payload
        // and task; without one, the call just returns.
        if (!isAccountValid(driverId, sessionToken) || city == null || city.isEmpty() || uploadInProgress) {
            if (onResult != null) {
                final ReloadAction flow = (ReloadAction) onResult.host;
                flow.onCommitFailed(
                        (SignalLocator) onResult.payload,
                        onResult.task,
                        "Качването не е потвърдено. Провери общината и текущата операция."
                );
            }
            return;
        }
        // The task is told whether a front image was given. The flag is raised before queuing, so
        // a second tap during this upload is refused.
        final boolean first = frontUri != null;
        uploadInProgress = true;
        ioExecutor.execute(new AdUploadTask(
                this, first, frontUri, backUri,
                driverId, id, city, region, sessionToken,
                holder, onResult
        ));
    }
}
