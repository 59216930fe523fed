/*
 * Represents a Facebook friend as a Contact. Equality depends only on the Facebook UID, while the
 * id and user-ID accessors share one userId field. The picture URL is built from the UID, the
 * extra text is a fixed localized string, and the contact never reports itself invited.
 */
package com.renvifen.core.modules.invite.contacts;

import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.Date;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookContact implements Contact {
    // Stays -1 until setUserId or setId is called; getId, setId, getUserId and setUserId all read
    // or write this one field.
    private long userId = -1;

    private long facebookUid;
    private String name;
    private Date lastActiveDate;

    private boolean checked = false;

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFacebookUid(long facebookUid) {
        this.facebookUid = facebookUid;
    }

    public void setLastActiveDate(Date lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExtra() {
        return Application.getContext().getString(R.string.invite_to_play_now_);
    }

    @Override
    public String getPictureUrl() {
        // The UID is spliced into the Graph API picture path with type=square, so no stored URL is
        // needed.
        return "http://graph.facebook.com/" + facebookUid + "/picture?type=square";
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    @Override
    public long getId() {
        return userId;
    }

    @Override
    public void setId(long id) {
        userId = id;
    }

    @Override
    public boolean isInvited() {
        return false;
    }

    @Override
    public void setInvited(boolean isInvited) {
        // Required by the Contact interface; Facebook contacts are never marked invited
    }

    @Override
    public boolean equals(Object o) {
        boolean returnValue;

        if (o instanceof FacebookContact) {
            FacebookContact c = (FacebookContact) o;

            // Only the Facebook UID is compared; name and userId are ignored. A contact of any
            // other class is never equal.
            returnValue = facebookUid == c.facebookUid;
        } else returnValue = false;

        return returnValue;
    }


    @Override
    public int compareTo(Contact contact) {
        // Equal contacts give 0. If the other contact has a null name, the result is -1, so this
        // one sorts first. Otherwise names compare case-insensitively. A PhoneContact never
        // compares 0 here, because equals requires a FacebookContact.
        return equals(contact) ? 0 : contact.getName()==null ? -1 : name.compareToIgnoreCase(contact.getName());
    }

    @Override
    public long getUserId() {
        return userId;
    }

    public long getFacebookUid() {
        return facebookUid;
    }

    public Date getLastActiveDate() {
        return lastActiveDate;
    }
}
