/*
 * Holds a friend who can be invited, using the invite token as both its Facebook id-or-token and
 * its invite handle.
 */
package com.renvifen.core.invite.api;

import com.google.android.gms.common.annotation.KeepName;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.invite.api.v2.IncentivizedGameStart;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.List;

@KeepName
public class InvitableFriendDto implements FBContact, IncentivizedGameStart, Serializable {
    private String inviteToken;
    private String name;
    private String pictureUrl;
    private List<Prize> incentives;
    private User.Presence presence;

    public String getInviteToken() {
        return inviteToken;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }


    @Override
    public String getFacebookIdOrToken() {
        // Returns the same inviteToken value as getInviteToken, so callers using the FBContact
        // interface receive the token rather than a numeric id.
        return inviteToken;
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
