/*
 * Wraps a player's entries and a version string from a response. getEntries swaps a null list for
 * a new empty one, while getVersion can return null.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SngPlayerEntriesGetResponse implements Serializable
{
    @Expose
    private List<SitAndGoPlayerModel> entries;

    @Expose
    private String version;

    public List<SitAndGoPlayerModel> getEntries(){
        return entries != null ? entries : new ArrayList<SitAndGoPlayerModel>();
    }

    public String getVersion() {
        return version;
    }

}
