/*
 * Claims media store uris on API 29 and up, and for each one builds a LoadEntry keyed by the uri
 * whose fetcher receives both inner loaders, the size, the options and the data class.
 */
package app.urlloader;

import app.keys.ValueKey;

import app.media.MediaUris;

import app.model.LoadEntry;
import app.model.SourceLoader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.options.LoadOptions;

public final class UriLoaderFactory implements SourceLoader {

    public final Context appContext;

    public final SourceLoader firstLoader;

    public final SourceLoader secondLoader;

    public final Class dataClass;

    public UriLoaderFactory(Context context, SourceLoader first, SourceLoader second, Class cls) {
        // Keeps the application context, so no shorter-lived context passed in is held.
        this.appContext = context.getApplicationContext();
        this.firstLoader = first;
        this.secondLoader = second;
        this.dataClass = cls;
    }

    @Override
    public final boolean handles(Object uri) {
        Uri uri1 = (Uri)uri;
        // Older versions and non-media uris return false regardless of the loaders.
        return Build.VERSION.SDK_INT >= 29 && MediaUris.isMediaStoreUri(uri1);
    }

    @Override
    public final LoadEntry buildLoadData(Object uri, int n, int height, LoadOptions loadOptions) {
        Uri uri1 = (Uri)uri;
        // A ValueKey of the uri serves as the entry's key.
        ValueKey key = new ValueKey(uri1);
        // Reads the holder's static state before creating it.
        Object shared = CurrentActivityHolder.shared;
        return new LoadEntry(
            key,
            new CurrentActivityHolder(appContext, firstLoader, secondLoader, uri1, n, height, loadOptions, dataClass));
    }
}
