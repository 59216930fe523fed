/*
 * Callback contract for a Facebook contacts lookup: the friend lists, an invalid token, or a
 * failure.
 */
package com.renvifen.core.social.facebook;

import com.renvifen.core.invite.api.FriendDto;
import com.renvifen.core.invite.api.InvitableFriendDto;

import java.util.List;

public interface FacebookContactListener {
    public void onFacebookContacts(List<FriendDto> friendList,List<InvitableFriendDto> invitableFriendList);

    public void onInvalidToken();

    public void onFailure();
}
