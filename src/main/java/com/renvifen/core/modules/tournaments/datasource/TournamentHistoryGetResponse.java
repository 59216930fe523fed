/*
 * Wraps the history reply as a list of TournamentHistoryDto entries; the list is null if the reply
 * lacks it.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TournamentHistoryGetResponse {
    @Expose
    private List<TournamentHistoryDto> history;

    public List<TournamentHistoryDto> getHistory() {
        return history;
    }

    public void setHistory(List<TournamentHistoryDto> history) {
        this.history = history;
    }
}
