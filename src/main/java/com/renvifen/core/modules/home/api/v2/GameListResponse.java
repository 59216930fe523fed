package com.renvifen.core.modules.home.api.v2;

import java.util.List;

/**
 * Data structure which will be retrieved by other classes that need
 * which games to show/hide.
 */
public class GameListResponse {
    /**
     * Games to store or refresh locally. Must be non-null when data is present, as the V2 source
     * iterates it unchecked.
     */
    private List<DiceGameSummary> showGames;
    /**
     * Games removed locally only.
     */
    private List<DiceGameSummary> hideGames;
    
    public List<DiceGameSummary> getShowGames() {
        return showGames;
    }
    public void setShowGames(List<DiceGameSummary> showGames) {
        this.showGames = showGames;
    }
    public List<DiceGameSummary> getHideGames() {
        return hideGames;
    }
    public void setHideGames(List<DiceGameSummary> hideGames) {
        this.hideGames = hideGames;
    }
}
