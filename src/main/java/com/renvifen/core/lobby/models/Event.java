/*
 * Serializable data holder for a special event, read through getters only; it also implements
 * GameListEntry so an event can sit in a game list as an entry of type Suggestion. Its
 * GameListEntry answers are fixed and never depend on the fields: never game over, never the other
 * side's turn, never a completed unclaimed reward, no last move date, and a created date at time
 * zero.
 */
package com.renvifen.core.lobby.models;

import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Event implements GameListEntry, Serializable {

    private int id;
    private String iconUrl;
    private String title;
    private String subtitle;
    private String buttonText;
    private String deepLinkUrl;
    private String detailsPageDescription;
    private String detailsPageButtonText;
    private String detailsPageButtonDeepLinkUrl;
    private List<Prize> rewards;
    private boolean showInSuggestedCell;
    private Date endTime;
    /**
     * When true, EventsSubmenuFragment leaves this event out of its list.
     */
    private boolean hideFromEventLobby;

    public boolean shouldShowInSuggestedCell() {
        return showInSuggestedCell;
    }

    public boolean shouldHideFromEventLobby() {
        return hideFromEventLobby;
    }

    public int getId() {
        return id;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subtitle;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getDetailPageDescription() {
        return detailsPageDescription;
    }

    public String getDetailPageButtonText() {
        return detailsPageButtonText;
    }

    public String getDetailPageButtonDeepLinkUrl() {
        return detailsPageButtonDeepLinkUrl;
    }

    public List<Prize> getRewards() {
        return rewards;
    }

    public String getButtonText() {
        return buttonText;
    }

    //////////////////
    // GameListEntry
    //////////////////

    @Override
    public boolean isGameOver() {
        return false;
    }

    @Override
    public boolean isTheirTurn() {
        return false;
    }

    @Override
    public Date getLastMoveDate() {
        // Returns null rather than a date, so callers must handle a missing last move.
        return null;
    }

    /**
     * One shared instance at 0 ms since the Unix epoch; every event returns this same object from
     * getCreatedDate.
     */
    private static final Date epoch = new Date(0);
    @Override
    public Date getCreatedDate() {
        return epoch;
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.Suggestion;
    }

    @Override
    public boolean isCompletedWithUnclaimedReward() {
        return false;
    }
}
