package com.renvifen.core.social;

/**
 * What Sharing shares: a picture with the caption posted alongside it.
 */
public class Picture {
    private final String caption;

    public Picture(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
