/*
 * A subscription line item that counts as valid when it has no expiration date, or while the
 * current time is before that date.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class SubscriptionItem extends InventoryLineItem {
    @Expose
    private Date expirationDate;

    public boolean isValid() {
        return expirationDate == null || new Date().before(expirationDate);
    }
}
