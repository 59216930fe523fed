/*
 * Wraps the list of active tiers from a response. A missing list comes back from getActiveTiers as
 * a new empty list, never as null.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SngActiveTiersGetResponse implements Serializable
{

    @Expose
    private List<SitAndGoTierModel> activeTiers;

    public List<SitAndGoTierModel> getActiveTiers() {
        return activeTiers != null ? activeTiers : new ArrayList<SitAndGoTierModel>();
    }
}
