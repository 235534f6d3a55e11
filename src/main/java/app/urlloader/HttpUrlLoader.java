/*
 * Maps a RemoteUrl to a LoadEntry, first swapping it for an equal cached instance when a cache
 * holder exists, then pairing it with a k_2 fetcher given the timeout option.
 */
package app.urlloader;

import app.cache.BoundedCache;

import app.loader.PayloadHolder;

import app.model.CacheKey;
import app.model.LoadEntry;
import app.model.ModelUrlCache;
import app.model.RemoteUrl;
import app.model.SourceLoader;

import com.bumptech.glide.load.data.k_2;

import java.util.ArrayDeque;

import app.options.LoadOption;
import app.options.LoadOptions;

public final class HttpUrlLoader implements SourceLoader {

    /**
     * The default of 2500 applies when the options hold no timeout; it is read in buildLoadData.
     */
    public static final LoadOption TIMEOUT = LoadOption.withDefault("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    public final PayloadHolder modelCache;

    public HttpUrlLoader(PayloadHolder modelLoader) {
        this.modelCache = modelLoader;
    }

    @Override
    public final boolean handles(Object obj) {
        RemoteUrl url = (RemoteUrl) obj;
        // Accepts every model; a non-RemoteUrl fails at the cast with ClassCastException.
        return true;
    }

    @Override
    public final LoadEntry buildLoadData(Object obj, int width, int height, LoadOptions appGlideOptions) {
        RemoteUrl url = (RemoteUrl) obj;
        PayloadHolder holder = this.modelCache;
        // With no holder, the url is used as given.
        if (holder != null) {
            CacheKey key = CacheKey.of(url);
            BoundedCache cache = (ModelUrlCache) holder.cache;
            Object cached = cache.get(key);
            // Return the lookup key to the shared pool for reuse.
            ArrayDeque keyPool = CacheKey.keyPool;
            synchronized (keyPool) {
                keyPool.offer(key);
            }

            RemoteUrl cachedUrl = (RemoteUrl) cached;
            // A miss caches this url under a new key, because the lookup key has already gone back
            // to the pool; a hit reuses the cached instance.
            if (cachedUrl == null) {
                cache.put(CacheKey.of(url), url);
            } else {
                url = cachedUrl;
            }
        }

        int intValue = (Integer) appGlideOptions.get(TIMEOUT);
        return new LoadEntry(url, new k_2(url, intValue));
    }
}
