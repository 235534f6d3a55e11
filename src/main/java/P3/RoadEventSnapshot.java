package P3;

import java.util.ArrayList;

/**
 * What a road-event cache read gives: c holds the events still relevant, b the time they were
 * loaded (0 when unknown). kind tells the reader that made it.
 */
public final class RoadEventSnapshot {
    public final int kind;
    public long b;
    public Object c = new ArrayList<>();

    public RoadEventSnapshot(int kind) {
        this.kind = kind;
    }
}
