package adpairs;

import com.example.taxipro.HintKind;

/**
 * The ad pair being picked in AdSlotsActivity: the slot with its region and city, and the
 * portrait image URI once the first pick is done. phase walks PORTRAIT_HINT, PORTRAIT_PICKER,
 * LANDSCAPE_HINT, LANDSCAPE_PICKER; the landscape pick then saves the pair.
 */
public final class AdPairDraft {
    public final int slot;
    public final String region;
    public final String city;
    public String portraitUri;
    public HintKind phase = HintKind.PORTRAIT_HINT;

    public AdPairDraft(int slot, String region, String city) {
        this.slot = slot;
        this.region = region;
        this.city = city;
    }

    /** True once the portrait is picked, i.e. in either landscape phase. */
    public final boolean isLandscape() {
        return phase == HintKind.LANDSCAPE_HINT || phase == HintKind.LANDSCAPE_PICKER;
    }
}
