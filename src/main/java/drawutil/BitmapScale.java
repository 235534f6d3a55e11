package drawutil;

/**
 * Maps a coordinate of a design space onto a bitmap's real size (kept under this name by
 * MapMarkerDrawable).
 */
public final class BitmapScale {
    /** value on a design axis of designSize units, in pixels of a side of size px: round(size * value / designSize). */
    public static int scale(int size, float value, float designSize) {
        return Math.round(size * value / designSize);
    }
}
