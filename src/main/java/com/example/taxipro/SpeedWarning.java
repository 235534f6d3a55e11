package com.example.taxipro;

/**
 * The warning state of one camera on approach: a first warning once, then a sharper one each time
 * the speed goes over the limit (re-armed after slowing 5 km/h under it).
 */
public final class SpeedWarning {
    public int limit;
    public boolean warned;
    public boolean exceeded;

    /** 0 = no sound, 1 = approach warning, 2 = over the limit. */
    public final int evaluate(float kmh) {
        if (limit > 0 && Float.isFinite(kmh) && kmh >= 0.0F) {
            if (kmh > limit) {
                if (!exceeded) {
                    exceeded = true;
                    warned = true;
                    return 2;
                }
            } else if (kmh < limit - 5) {
                exceeded = false;
            }
        }
        if (!warned) {
            warned = true;
            return 1;
        }
        return 0;
    }
}
