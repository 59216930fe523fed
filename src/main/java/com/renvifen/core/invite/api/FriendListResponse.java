/*
 * Wraps a friends-list response, handing out only registered friends plus the invitable friends,
 * and never returning a null list from either getter.
 */
package com.renvifen.core.invite.api;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FriendListResponse implements Serializable {

    private List<FriendDto> friends;
    private List<InvitableFriendDto> invitableFriends;
    private Date fetchDate;

    public List<FriendDto> getFriends() {
        friends = Utils.emptyIfNull(friends);

        // Only friends whose userId is above zero are returned; entries still at the default -1
        // are dropped, though the stored field keeps them all.
        return FP.filter(VALID_WB_PREDICATE, friends);
    }

    public List<InvitableFriendDto> getInvitableFriends() {
        invitableFriends = Utils.emptyIfNull(invitableFriends);
        return invitableFriends;
    }

    public Date getFetchDate() {
        return fetchDate;
    }

    public void setFetchDate(Date fetchDate) {
        this.fetchDate = fetchDate;
    }

    /**
     * Shared test for registered friends, reusable outside this class since it is public and
     * static.
     */
    public static final Predicate<FriendDto> VALID_WB_PREDICATE = new Predicate<FriendDto>() {
        @Override
        public boolean apply(FriendDto fbContact) {
            return fbContact.getUserId() > 0;
        }
    };
}
