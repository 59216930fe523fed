/*
 * Read-only holder of a blocked user's id, name and small picture URL; no constructor or setter in
 * this class fills them.
 */
package com.renvifen.core.settings.api;

public class BlockListItem {
    private long id;
    private String name;
    private String pictureUrlSmall;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }
}
