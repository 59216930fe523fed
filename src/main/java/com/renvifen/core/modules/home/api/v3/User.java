package com.renvifen.core.modules.home.api.v3;

import com.google.mygson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A player as the v3 game API lists it beside its games, keyed by user id; the local database
 * keeps one row per user.
 */
@DatabaseTable(tableName = "users")
public class User {
    @Expose
    @DatabaseField(id = true)
    private long userId;
    @Expose
    @DatabaseField
    private String name;
    @Expose
    @DatabaseField
    private String displayName;
    @Expose
    @DatabaseField
    private String pictureUrlMedium;
    @Expose
    @DatabaseField
    private String pictureUrlLarge;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public void setPictureUrlMedium(String pictureUrlMedium) {
        this.pictureUrlMedium = pictureUrlMedium;
    }

    public String getPictureUrlLarge() {
        return pictureUrlLarge;
    }
}
