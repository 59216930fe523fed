/*
 * Holds one friend entry with Facebook and game-account fields, exposed through the contact,
 * incentive and presence interfaces it implements.
 */
package com.renvifen.core.invite.api;

import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.invite.api.v2.IncentivizedGameStart;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A friends-list entry. getRenviFenId and getUserId both return userId, which stays -1 until it
 * is set or delivered with a value.
 */
public class FriendDto implements FBContact, IncentivizedGameStart, WBContact, Serializable {

    private long facebookUid;
    private String name;
    private String facebookName;
    private String pictureUrlLarge;

    private List<Prize> incentives;
    private Date addedDate;
    private Date lastActiveDate;

    private User.Presence presence;

    // Will have value > 0 if the user is registered with RenviFen
    private long userId = -1;

    public long getFacebookUid() {
        return facebookUid;
    }

    public void setFacebookUid(long fbid) {
        this.facebookUid = fbid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns facebookName, while setName writes name, which only getUsername returns; setName
     * therefore never changes what getName returns.
     */
    public String getName() {
        return facebookName;
    }

    public String getUsername() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrlLarge;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public Date getLastActiveDate() {
        return lastActiveDate;
    }

    public void setLastActiveDate(Date lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    @Override
    public long getRenviFenId() {
        return userId;
    }

    @Override
    public String getFacebookIdOrToken() {
        // Converts the numeric uid to text, so an unset uid yields "0" rather than null.
        return String.valueOf(facebookUid);
    }

    @Override
    public List<Prize> getIncentives() {
        // The result of Utils.emptyIfNull is stored back into the field, so each later call
        // returns that same list object.
        incentives = Utils.emptyIfNull(incentives);
        return incentives;
    }

    @Override
    public User.Presence getPresence() {
        return presence;
    }
}
