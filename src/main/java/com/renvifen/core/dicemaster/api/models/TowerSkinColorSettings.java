/*
 * Holds the tower skin's colors as packed int values read from JSON. Gson converts each field with
 * ColorTypeAdapter, applied to that field alone through @JsonAdapter, and each getter returns its
 * field unchanged for TowerSkin to forward. A color missing from the JSON stays 0, which as an
 * Android ARGB color is fully transparent black.
 */
package com.renvifen.core.dicemaster.api.models;

import com.google.gson.annotations.JsonAdapter;
import com.renvifen.core.api.ColorTypeAdapter;

import java.io.Serializable;

public class TowerSkinColorSettings  implements Serializable
{
    /**
     * The annotation has to be repeated on every field; a field without it would be read with
     * Gson's plain int parsing instead of ColorTypeAdapter.
     */
    @JsonAdapter(ColorTypeAdapter.class)
    private int towerBackgroundColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int towerCellInfoBackgroundColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int towerCellTitleTextColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int towerCellTitleStrokeColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int towerCellTimerColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int towerCellInfoStrokeColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int timerBackgroundColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int timerTextColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int towerBackgroundSecondaryColor;
    /**
     * The progress bar colors and the progress text color are separate values; none is derived
     * from another.
     */
    @JsonAdapter(ColorTypeAdapter.class)
    private int progressBarPrimaryColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int progressBarSecondaryColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int progressBarEmptyColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int progressBarBackgroundColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int progressTextColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int streakBackgroundPrimaryColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int streakBackgroundSecondaryColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int streakStrokeColor;
    /**
     * Backs both the streak banner text color and the win streak text color in TowerSkin, so
     * changing it affects both.
     */
    @JsonAdapter(ColorTypeAdapter.class)
    private int winStreakTextColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int primaryTextColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int secondaryTextColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int challengeButtonTextColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int highestReachedTextColor;
    /**
     * Set apart from mainMenuSubtitleTextColor; the title and subtitle are colored independently.
     */
    @JsonAdapter(ColorTypeAdapter.class)
    private int mainMenuTitleColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int dmsLobbySubtitleColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int mainMenuSubtitleTextColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int prizesBackgroundColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int difficultyContainerBackgroundColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int vsButtonBackgroundColor;
    @JsonAdapter(ColorTypeAdapter.class)
    private int avgScoreTextColor;

    /**
     * No default or validation is applied here, so a color absent from the JSON reaches the view
     * as 0.
     */
    public int getTowerBackgroundColor()
    {
        return towerBackgroundColor;
    }

    public int getTimerBackgroundColor()
    {
        return timerBackgroundColor;
    }

    public int getTimerTextColor()
    {
        return timerTextColor;
    }

    public int getPrimaryTextColor()
    {
        return primaryTextColor;
    }

    public int getSecondaryTextColor()
    {
        return secondaryTextColor;
    }

    public int getChallengeButtonTextColor()
    {
        return challengeButtonTextColor;
    }

    public int getHighestReachedTextColor()
    {
        return highestReachedTextColor;
    }

    
    public int getWinStreakTextColor()
    {
        return winStreakTextColor;
    }

    public int getMainMenuTitleColor()
    {
        return mainMenuTitleColor;
    }

    public int getTowerCellInfoStrokeColor()
    {
        return towerCellInfoStrokeColor;
    }
    
    public int getTowerCellInfoBackgroundColor()
    {
        return towerCellInfoBackgroundColor;
    }
    
    public int getTowerCellTitleTextColor()
    {
        return towerCellTitleTextColor;
    }
    
    public int getTowerCellTitleStrokeColor()
    {
        return towerCellTitleStrokeColor;
    }
    
    public int getTowerCellTimerColor()
    {
        return towerCellTimerColor;
    }
    
    public int getTowerBackgroundSecondaryColor()
    {
        return towerBackgroundSecondaryColor;
    }
    
    public int getProgressBarPrimaryColor()
    {
        return progressBarPrimaryColor;
    }
    
    public int getProgressBarSecondaryColor()
    {
        return progressBarSecondaryColor;
    }
    
    public int getProgressBarEmptyColor()
    {
        return progressBarEmptyColor;
    }
    
    public int getProgressBarBackgroundColor()
    {
        return progressBarBackgroundColor;
    }
    
    public int getProgressTextColor()
    {
        return progressTextColor;
    }
    
    public int getStreakBackgroundPrimaryColor()
    {
        return streakBackgroundPrimaryColor;
    }
    
    public int getStreakBackgroundSecondaryColor()
    {
        return streakBackgroundSecondaryColor;
    }
    
    public int getStreakStrokeColor()
    {
        return streakStrokeColor;
    }

    public int getDmsLobbySubtitleColor()
    {
        return dmsLobbySubtitleColor;
    }

    public int getMainMenuSubtitleTextColor()
    {
        return mainMenuSubtitleTextColor;
    }

    public int getPrizesBackgroundColor()
    {
        return prizesBackgroundColor;
    }

    public int getDifficultyContainerBackgroundColor()
    {
        return difficultyContainerBackgroundColor;
    }

    public int getVsButtonBackgroundColor()
    {
        return vsButtonBackgroundColor;
    }

    public int getAvgScoreTextColor()
    {
        return avgScoreTextColor;
    }
}
