/*
 * Lists the ad placements, each with the string name the ad SDK knows it by. AdManager treats
 * Default as the plain interstitial and passes every other name as a contextual placement.
 */
package com.renvifen.core.ads;

public enum AdPlacement {
    ReturnToMainMenuFromStore("games_list_store"),
    ReturnToMainMenuFromDmsHub("games_list_tower"),
    ReturnToMainMenuFromLobby("games_list_eventLobby"),
    ReturnToMainMenuFromAwards("games_list_awards"),
    ReturnToMainMenuFromStats("games_list_stats"),
    GameCreatedDmsMatch("interstitial_dms"),
    GameCreatedPvpMatch("interstitial_pvp"),
    GameCreatedMatchOfTheDay("interstitial_motd"),
    DmsWon("interstitial_tower_won"),
    Default("default");

    private final String name;

    AdPlacement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
