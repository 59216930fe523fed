/*
 * Minimal view of a contact: a display name, a picture URL and a User.Presence.
 */
package com.renvifen.core.invite.contacts;

import com.renvifen.core.home.api.v3.User;

public interface Contact {
    String getName();
    String getPictureUrl();
    User.Presence getPresence();
}
