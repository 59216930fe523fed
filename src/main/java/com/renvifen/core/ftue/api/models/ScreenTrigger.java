/*
 * Screens that can trigger a lesson, each paired with a string key, with fromString mapping a key
 * back to its constant.
 */
package com.renvifen.core.ftue.api.models;

public enum ScreenTrigger {
    MAIN_MENU("MainMenu"),
    EVENTS_HUB("EventsHub"),
    PVP_GAMEBOARD("PvPGameboard"),
    DMS_HUB("DMSHub"),
    STORE("Store"),
    TOURNAMENT_GAMEBOARD("TournamentGameboard"),
    SIT_N_GO_GAMEBOARD("SitNGoGameboard"),
    RANKED_PLAY_GAMEBOARD("RankedPlayGameboard"),
    DMS_GAMEBOARD("DMSGameboard"),
    COMMUNITY_EVENT("CommunityEvent"),
    SCRATCHERS("Scratchers"),
    ACHIEVEMENTS("Achievements"),
    VANITY_FRAMES("VanityFrames"),
    VANITY_DICE("VanityDice"),
    NEW_GAME_SCREEN("NewGameScreen"),
    RANKED_PLAY_HUB("RankedPlayHub"),
    DO_OVER("DoOver"),
    STATS_SCREEN("Stats"),
    TOURNAMENT_LOBBY("TournamentLobby"),
    DMS_LOBBY("DMSLobby");

    private String key;

    ScreenTrigger(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Keys match exactly and case-sensitively, so "Store" gives STORE but "store" gets the
     * default. Null input does not throw, because a key's equals(null) is false, and it also
     * yields MAIN_MENU.
     */
    public static ScreenTrigger fromString(String str) {
        for (ScreenTrigger type : ScreenTrigger.values()) {
            if (type.getKey().equals(str)) {
                return type;
            }
        }

        return ScreenTrigger.MAIN_MENU; // unknown keys default to the main menu
    }
}
