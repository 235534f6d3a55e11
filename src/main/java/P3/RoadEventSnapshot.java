package P3;

import java.util.ArrayList;

/**
 * What a road-event cache read gives: the events still relevant and the time they were loaded
 * (0 when unknown). kind tells the reader that made it.
 */
public final class RoadEventSnapshot {
    public final int kind;
    public long loadedAt;
    public Object events = new ArrayList<>();

    public RoadEventSnapshot(int kind) {
        this.kind = kind;
    }
}
