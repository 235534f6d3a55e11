package com.example.taxipro;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/** Copies the content behind a Uri into a file on behalf of the owning adapter. */
public final class FileExportTarget {
    public final int mode;
    public final AdSlotsAdapter source;
    public final Uri uri;

    public FileExportTarget(AdSlotsAdapter source, Uri uri, int mode) {
        this.mode = mode;
        this.source = source;
        this.uri = uri;
    }

    /**
     * Every mode copies the same way, from the Uri into target. An IOException reaches the caller.
     */
    public void copyTo(File target) throws IOException {
        switch (mode) {
            case 0:
                DriverJourneyUtils.checkLocalImage(source.activity, uri, target);
                return;
            default:
                DriverJourneyUtils.checkLocalImage(source.activity, uri, target);
                return;
        }
    }
}
