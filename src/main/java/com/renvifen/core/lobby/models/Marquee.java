/*
 * Serializable data holder for one marquee banner, exposed through getters only, with no setters.
 * Its category, one of the MarqueeCategory values, ties it to a lobby screen;
 * EventsSubmenuFragment reports EventLobby as its own category.
 */
package com.renvifen.core.lobby.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Marquee implements Serializable {

    private int id;
    private MarqueeCategory category;
    private String title;
    private String subtitle;
    private Date endTime;
    private String buttonText;
    private String deepLinkUrl;
    private List<Prize> rewards;
    /**
     * Returned by its getter as a raw String, with no parsing here.
     */
    private String bannerBackground;

    public int getId() {
        return id;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getBannerBackground() {
        return bannerBackground;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public List<Prize> getRewards() {
        return rewards;
    }

    public String getButtonText() {
        return buttonText;
    }

    public MarqueeCategory getCategory() {
        return category;
    }
}
