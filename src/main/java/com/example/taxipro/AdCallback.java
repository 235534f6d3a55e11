package com.example.taxipro;

/**
 * One ad of the player's rotation. slot is 1-4 for the driver's own (local) ads and 5-10 for the
 * ads served for the city. The two images are URLs for server ads and file paths for local ones;
 * the player picks one by the screen orientation.
 */
public final class AdCallback {
    public int slot;
    public int id;
    public String title = "";
    public String link = "";
    public String portraitImage;
    public String landscapeImage;

    public AdCallback(int slot) {
        this.slot = slot;
        this.id = slot;
    }

    public AdCallback(int id, String title, String link) {
        this.id = id;
        this.title = title;
        this.link = link;
    }
}
