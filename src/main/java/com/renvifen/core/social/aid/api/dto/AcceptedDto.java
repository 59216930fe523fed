package com.renvifen.core.social.aid.api.dto;

import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.invite.api.FBContact;

/**
 * An inbox entry that can be shown as a contact row. Its name and picture come from the friend
 * fields.
 */
public class AcceptedDto implements FBContact {
    private static final String TAG = AcceptedDto.class.getCanonicalName();

    private String type;
    private String friendName;
    private User.Presence presence;
    private String friendImage;
    private CommodityKey commodityKey;
    private String commodityNameFormatted;
    private int commodityQuantity;
    private String facebookRequestId;
    private String friendFacebookUserId;
    private String friendFacebookInviteToken;

    /**
     * "Send" "SuggestedSend" "Request" "SuggestedRequest"
     * Type of request/accept
     *
     * @return
     */
    public String getType() {
        return type;
    }

    /**
     * The name of the user that sent the aid
     *
     * @return
     */
    public String getFriendName() {
        return friendName;
    }

    /**
     * Avatar for the user that sent the aid.
     *
     * @return
     */
    public String getFriendImage() {
        return friendImage;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    /**
     * The formated name of the thing that was sent
     * E.g. Piggy Bank, or Shields
     *
     * @return
     */
    public String getCommodityNameFormatted() {
        return commodityNameFormatted;
    }

    /**
     * The quantity sent
     *
     * @return
     */
    public int getCommodityQuantity() {
        return commodityQuantity;
    }

    @Override
    public String getName() {
        return getFriendName();
    }

    @Override
    public String getPictureUrl() {
        return getFriendImage();
    }

    public String getFacebookRequestId() {
        return facebookRequestId;
    }

    @Override
    public String getFacebookIdOrToken() {
        // The Facebook user id wins over the invite token. The result is null only when both are
        // absent.
        return friendFacebookUserId != null ? friendFacebookUserId : friendFacebookInviteToken;
    }

    /**
     * Only the user id decides this. An entry that has just an invite token is never an existing
     * user.
     */
    public boolean isExistingUser() {
        return friendFacebookUserId != null;
    }

    @Override
    public User.Presence getPresence() {
        return presence;
    }
}
