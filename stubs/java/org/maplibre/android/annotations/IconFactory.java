// Stand-in for MapLibre's IconFactory: makes marker Icons from bitmaps and drawable resources.
package org.maplibre.android.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class IconFactory {
    private static final String ICON_ID_PREFIX = "org.maplibre.icons.icon_";
    private static IconFactory instance;
    private final Context context;
    private Icon defaultMarker;
    private int nextId = 0;

    private IconFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory(context);
        }
        return instance;
    }

    public synchronized Icon fromBitmap(Bitmap bitmap) {
        if (bitmap.getConfig() == null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return new Icon(ICON_ID_PREFIX + ++nextId, bitmap);
    }

}
