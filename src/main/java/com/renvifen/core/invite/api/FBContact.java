/*
 * Contact that also exposes a Facebook id or invite token.
 */
package com.renvifen.core.invite.api;

import com.renvifen.core.invite.contacts.Contact;

public interface FBContact extends Contact {
    public String getFacebookIdOrToken();
}
