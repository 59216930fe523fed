/*
 * Wraps the history list from the response body. getHistory returns the deserialized list under a
 * shorter name, or null when the payload has no tournamentHistory field.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;

import java.io.Serializable;
import java.util.List;

public class TournamentHistoryGetResponse implements Serializable {
    @Expose
    private List<TournamentHistoryDto> tournamentHistory;

    public TournamentHistoryGetResponse() {
        super();
    }
    public List<TournamentHistoryDto> getHistory() { return tournamentHistory; }

}
