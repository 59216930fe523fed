/*
 * Holds a deserialized list of suggested users and the time of the next promoted-buddies refresh;
 * only @Expose fields take part in Gson mapping when exposure filtering is on.
 */
package com.renvifen.core.newGameMenu.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SuggestedUsersResponse implements Serializable {

    @Expose
    private List<SuggestedUser> suggestedUsers;

    @Expose
    private Date nextPromotedBuddiesRefresh;

    public List<SuggestedUser> getSuggestedUsers() {
        // Stores the result of Utils.emptyIfNull back into the field, so later calls reuse that
        // value.
        suggestedUsers = Utils.emptyIfNull(suggestedUsers);
        return suggestedUsers;
    }

    /**
     * Unlike the list, this gets no default and stays null if the payload omitted it.
     */
    public Date getNextPromotedBuddiesRefresh() {
        return nextPromotedBuddiesRefresh;
    }
}
