/*
 * Tournament metadata parsed through Gson's exposed fields. TournamentDto forwards most of its
 * getters here. A null lastEntry makes that tournament always enterable. The order of entryCost
 * decides which cost TournamentDto.getMyEntryCost offers first.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TournamentMetadataModel implements Serializable {
   
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private Date start;
    @Expose
    private Date end;
    /**
     * May be null; TournamentDto.isEnterable treats null as no entry cutoff at all.
     */
    @Expose
    private Date lastEntry;
    @Expose
    private Enums.TournamentType type;
    @Expose
    private String iconUrl;
    /**
     * Alternative entry costs in preference order; getMyEntryCost walks them front to back.
     */
    @Expose
    private List<TournamentCommodity> entryCost;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public Date getLastEntry() {
        return lastEntry;
    }

    public Enums.TournamentType getType() {
        return type;
    }

    public List<TournamentCommodity> getEntryCost() {
        return entryCost;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
