/*
 * Carries one user behavior option read from JSON: its display name, description, image strings
 * for the new-game and main menus, and an integer weight, all read through getters.
 */
package com.renvifen.core.newGameMenu.api.v3;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserBehavior implements Serializable {

    @Expose
    private String displayName;

    @Expose
    private String description;

    @Expose
    private String newGameImage;

    @Expose
    private String mainMenuImage;

    /**
     * As a primitive int, a weight missing from the payload stays 0 rather than null; nothing here
     * limits its range.
     */
    @Expose
    private int weight;

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getNewGameImage() {
        return newGameImage;
    }

    public String getMainMenuImage() {
        return mainMenuImage;
    }

    public int getWeight() {
        return weight;
    }
}
