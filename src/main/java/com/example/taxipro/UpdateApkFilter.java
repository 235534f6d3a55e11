/*
 * Matches update APK names in a directory listing: mode 0 accepts taxipro-update-*.apk, and any
 * other mode accepts verified-update-*.apk.
 */
package com.example.taxipro;

import java.io.File;
import java.io.FilenameFilter;

public final class UpdateApkFilter implements FilenameFilter {
    public final int mode;

    public UpdateApkFilter(int i2) {
        this.mode = i2;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        switch (mode) {
            case 0:
                return str.startsWith("taxipro-update-") && str.endsWith(".apk");
            default:
                return str.startsWith("verified-update-") && str.endsWith(".apk");
        }
    }
}
