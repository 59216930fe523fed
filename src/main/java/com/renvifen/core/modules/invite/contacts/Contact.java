/*
 * Common view of an invitable person in contact lists, sortable through Comparable; some
 * implementations leave setters that don't apply to them empty.
 */
package com.renvifen.core.modules.invite.contacts;

public interface Contact extends Comparable<Contact> {
    String getName();
    String getExtra();
    String getPictureUrl();

    boolean isChecked();
    void setChecked(boolean isChecked);

    long getId();
    void setId(long id);

    boolean isInvited();
    void setInvited(boolean isInvited);

    long getUserId();
    void setUserId(long userId);
}
