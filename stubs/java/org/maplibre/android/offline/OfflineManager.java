// Stand-in for MapLibre's OfflineManager: there is no tile cache here, so the ambient cache size is
// only kept and the callback is told that it was set.
package org.maplibre.android.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OfflineManager {
    private static OfflineManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long maximumAmbientCacheSize = 50L * 1024L * 1024L;

    public interface FileSourceCallback {
        void onSuccess();

        void onError(String message);
    }

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void setMaximumAmbientCacheSize(final long size, final FileSourceCallback callback) {
        if (size < 0) {
            if (callback != null) {
                handler.post(() -> callback.onError("Invalid cache size: " + size));
            }
            return;
        }
        maximumAmbientCacheSize = size;
        if (callback != null) {
            handler.post(callback::onSuccess);
        }
    }

}
