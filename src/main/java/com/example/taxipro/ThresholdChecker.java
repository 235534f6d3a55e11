package com.example.taxipro;

// Warning latch: the 95% and the 120% threshold each fire at most once.
public final class ThresholdChecker {
    private static final int WARNING_95_PERCENT = 95;
    private static final int WARNING_120_PERCENT = 120;

    public int baseline;
    public boolean warned95;
    public boolean warned120;

    // Returns 0 for none, 1 when 95% of the baseline is first reached, 2 when 120% is first reached.
    public final int checkThreshold(float total) {
        // 120% is checked first, so a jump past both thresholds returns 2 once and latches 95%
        // too; 1 is never reported afterwards.
        if (!warned120 && isThresholdReached(this.baseline, total, WARNING_120_PERCENT)) {
            warned95 = true;
            warned120 = true;
            return 2;
        }
        if (!warned95 && isThresholdReached(this.baseline, total, WARNING_95_PERCENT)) {
            warned95 = true;
            return 1;
        }
        return 0;
    }

    /**
     * With baseline 200, 95% is reached at 190 and 120% at 240. A non-finite or negative total, or
     * a baseline of 0 or less, never counts.
     */
    private static boolean isThresholdReached(int baseline, float totalKm, int percent) {
        return Float.isFinite(totalKm)
                && totalKm >= 0
                && baseline > 0
                && totalKm >= baseline * percent / 100f;
    }
}
