/*
 * Describes one suggested game, either PLAY or NUDGE, with the opponent's id, name, picture, last
 * activity time and an Android View to show it. Instances sort first by type, then by last
 * activity and then by display name.
 */
package com.renvifen.core.modules.game.api.v3;

import android.view.View;

import java.util.Date;

public class SuggestedGame implements Comparable<SuggestedGame> {
    /**
     * Declaration order sets the sort order: PLAY (ordinal 0) sorts before NUDGE (ordinal 1).
     */
    public static enum SuggestedGameType { PLAY, NUDGE }

    private String id;
    private String displayName;
    private View view;
    private String pictureUrlMedium;
    private Date lastActive;
    private SuggestedGameType type;

    /**
     * Same type with both dates set: the earlier lastActive comes first, and equal dates fall back
     * to displayName, which must then be non-null. Different types: the ordinal difference, so
     * PLAY against NUDGE gives 0 - 1 = -1. Same type with a null date: 0, so the two tie. type
     * must be non-null.
     */
    @Override
    public int compareTo(SuggestedGame another) {
        if ( (this.type == another.type) && (this.lastActive != null) && (another.lastActive != null) ) {
            if ( !this.lastActive.equals(another.lastActive) )
                return this.lastActive.compareTo(another.lastActive);
            else
                return this.displayName.compareTo(another.displayName);
        }
        else
            return this.type.ordinal() - another.type.ordinal();
    }

    /**
     * Identity comparison only, so two entries with equal fields are unequal, while compareTo may
     * still return 0 for them.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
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
    public Date getLastActive() {
        return lastActive;
    }
    public void setLastActive(Date lastActive) {
        this.lastActive = lastActive;
    }
    public SuggestedGameType getType() {
        return type;
    }
    public void setType(SuggestedGameType type) {
        this.type = type;
    }
    public View getView() {
        return view;
    }
    public void setView(View view) {
        this.view = view;
    }

    private long opponentId;
    public long getOpponentId() {
        return opponentId;
    }
    public void setOpponentId(long opponentId) {
        this.opponentId = opponentId;
    }
}
