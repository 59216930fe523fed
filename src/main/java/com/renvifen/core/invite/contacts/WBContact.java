package com.renvifen.core.invite.contacts;

/**
 * A contact that also carries a long id, returned by getRenviFenId.
 */
public interface WBContact extends Contact {
    long getRenviFenId();
}
