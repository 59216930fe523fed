package com.renvifen.core.social.aid.api;

import com.renvifen.core.invite.api.InvitableFriendDto;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the suggestions endpoint, split into friends who have the game installed and
 * friends who can be invited.
 */
public class AidInboxSuggestionsGetResponse {
    private static final String TAG = AidInboxSuggestionsGetResponse.class.getCanonicalName();

    List<SuggestedDto> suggestions;
    List<InvitableFriendDto> invitableSuggestions;

    /**
     * List of friends who have the game installed
     *
     * @return friends list
     */
    public List<SuggestedDto> getSuggestions() {
        // A null list is replaced by a new empty list on each call. Additions to the returned list
        // are not kept.
        return suggestions != null ? suggestions : new ArrayList<SuggestedDto>();
    }

    /**
     * List of friends who do not have the game installed
     *
     * @return friends list
     */
    public List<InvitableFriendDto> getInvitableSuggestions() {
        return invitableSuggestions != null ? invitableSuggestions : new ArrayList<InvitableFriendDto>();
    }
}
