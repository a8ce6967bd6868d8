/*
 * Stand-in for the old AdMob SDK (com.google.ads), which is a network service that cannot be had
 * here: a banner size in dp, as handed to a custom event.
 */
package com.google.ads;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
