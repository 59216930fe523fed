package com.renvifen.core.social.aid.api.dto;

import com.google.android.gms.common.annotation.KeepName;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.invite.api.FBContact;
import com.renvifen.core.invite.contacts.WBContact;

import java.util.Date;

/**
 * A contact that has installed the App
 */
@KeepName
public class SuggestedDto implements FBContact, WBContact {
    private static final String TAG = SuggestedDto.class.getCanonicalName();

    private int id;
    private String name;
    private String pictureSmall;
    private String pictureMedium;
    private String pictureLarge;
    private Date lastLoginDate;
    private String displayName;
    private int type;
    private String facebookUserId;

    private User.Presence presence;
    private boolean checked;

    /**
     * The stored id is an int widened to long. getId and getRenviFenId always return the same
     * value.
     */
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPictureUrl() {
        // Contact rows use the medium picture. The small and large ones are available only through
        // their own getters.
        return getPictureMedium();
    }

    @Override
    public long getRenviFenId() {
        return id;
    }

    /**
     * Thumbnail picture of this suggestion
     *
     * @return
     */
    public String getPictureSmall() {
        return pictureSmall;
    }

    /**
     * Normal picture of this suggestion
     *
     * @return
     */
    public String getPictureMedium() {
        return pictureMedium;
    }

    /**
     * Large picture of this suggestion
     *
     * @return
     */
    public String getPictureLarge() {
        return pictureLarge;
    }

    /**
     * Last time the user logged into the App
     *
     * @return
     */
    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    /**
     * The name to use for display to the current user
     *
     * @return
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Type = 0: The suggestion is a Facebook Friend
     * Type = 1: The suggestion has been imported manually
     *
     * @return 0: The suggestion is a Facebook Friend
     */
    public int getType() {
        // Only 0 and 1 are described. Any other value is passed through unchanged.
        return type;
    }

    /**
     * The facebook user id as a string
     *
     * @return the facebook user id
     */
    public String getFacebookUserId() {
        return facebookUserId;
    }

    /**
     * The facebook user id as a string
     *
     * @return the facebook user id
     */
    @Override
    public String getFacebookIdOrToken() {
        // Unlike AcceptedDto, there is no invite token fallback. A suggestion without
        // facebookUserId yields null here.
        return facebookUserId;
    }

    @Override
    public User.Presence getPresence() {
        return presence;
    }
}
