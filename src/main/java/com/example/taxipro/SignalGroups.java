package com.example.taxipro;

/**
 * The two groups of road signals. Group 1 ("signals_1": camera, DAI and moving DAI, police, accident,
 * danger) is the one a driver sends out and a pause stops; group 2 ("signals_2") is the rest.
 */
public abstract class SignalGroups {
    /** Takes a type already passed through TaxiUtils.normalizeType. */
    public static boolean isOutgoingType(String normalizedType) {
        switch (normalizedType) {
            case "camera":
            case "dai":
            case "daimov":
            case "police":
            case "ptp":
            case "danger":
                return true;
            default:
                return false;
        }
    }
}
