/*
 * Holds the text and font settings for one tower skin: an int header size, font names and
 * locations, display strings, and two sorted maps of page titles and page bodies. Each accessor
 * reads or replaces one field with no checks, so unset strings and maps stay null and the size
 * stays 0. Titles and bodies live in separate maps, so code that pairs them must look up the same
 * key in both.
 */
package com.renvifen.core.dicemaster.api.models;

import java.io.Serializable;
import java.util.TreeMap;

@SuppressWarnings("SpellCheckingInspection")
public class TowerSkinTextSettings implements Serializable {
    /**
     * Being a primitive int, an unset size reads as 0, which cannot be told apart from an explicit
     * 0.
     */
    private int headerFontSize;
    private String mainMenuTitleFontName;
    private String mainMenuTitleFontPath;
    private String mainMenuSubtitleText;
    /**
     * Sorted by the natural String order of keys, so "page10" iterates before "page2"; the same
     * holds for ftuePageTitles.
     */
    private TreeMap<String, String> ftuePageBodies;
    private TreeMap<String, String> ftuePageTitles;
    /**
     * Stored as given with no parsing or checks, unlike mainMenuTitleFontPath, which is likewise a
     * plain String.
     */
    private String towerCellTitleFontUrl;
    private String towerCellTitleFontName;
    private String lockedMasterName;
    private String ftueAdvertisementTopText;
    private String ftueAdvertisementTitleText;
    private String ftueAdvertisementBottomText;
    private String dmsLobbySubtitleText;

    public String getMainMenuTitleFontPath() {
        return mainMenuTitleFontPath;
    }

    public String getMainMenuSubtitleText() {
        return mainMenuSubtitleText;
    }

    public int getHeaderFontSize() {
        return headerFontSize;
    }

    /**
     * Returns the live map, not a copy; changes made through it alter this object, and the result
     * is null when never set.
     */
    public TreeMap<String, String> getFtuePageTitles() {
        return ftuePageTitles;
    }

    public TreeMap<String, String> getFtuePageBodies() {
        return ftuePageBodies;
    }

    /**
     * Only stores the value; this class has no getter for lockedMasterName.
     */
    public void setLockedMasterName(String lockedMasterName) { this.lockedMasterName = lockedMasterName; }

    public void setMainMenuTitleFontPath(String mainMenuTitleFontPath) {
        this.mainMenuTitleFontPath = mainMenuTitleFontPath;
    }

    @SuppressWarnings("unused")
    public void setMainMenuTitleFontName(String mainMenuTitleFontName) {
        this.mainMenuTitleFontName = mainMenuTitleFontName;
    }

    public void setMainMenuSubtitleText(String mainMenuSubtitleText) {
        this.mainMenuSubtitleText = mainMenuSubtitleText;
    }

    public void setFtueAdvertisementTopText(String ftueAdvertisementTopText) {
        this.ftueAdvertisementTopText = ftueAdvertisementTopText;
    }

    public void setFtueAdvertisementTitleText(String ftueAdvertisementTitleText) {
        this.ftueAdvertisementTitleText = ftueAdvertisementTitleText;
    }

    @SuppressWarnings("unused")
    public void setFtueAdvertisementBottomText(String ftueAdvertisementBottomText) {
        this.ftueAdvertisementBottomText = ftueAdvertisementBottomText;
    }

    @SuppressWarnings("unused")
    public void setHeaderFontSize(int headerFontSize) {
        this.headerFontSize = headerFontSize;
    }

    public void setFtuePageTitles(TreeMap<String, String> ftuePageTitles) {
        this.ftuePageTitles = ftuePageTitles;
    }

    public void setFtuePageBodies(TreeMap<String, String> ftuePageBodies) {
        this.ftuePageBodies = ftuePageBodies;
    }

    public String getTowerCellTitleFontUrl() {
        return towerCellTitleFontUrl;
    }

    public void setTowerCellTitleFontUrl(String towerCellTitleFontUrl) {
        this.towerCellTitleFontUrl = towerCellTitleFontUrl;
    }

    public void setTowerCellTitleFontName(String towerCellTitleFontName) {
        this.towerCellTitleFontName = towerCellTitleFontName;
    }

    public String getDmsLobbySubtitleText() {
        return dmsLobbySubtitleText;
    }

    public void setDmsLobbySubtitleText(String dmsLobbySubtitleText) {
        this.dmsLobbySubtitleText = dmsLobbySubtitleText;
    }

    public String getFtueAdvertisementTopText() {
        return ftueAdvertisementTopText;
    }

    public String getFtueAdvertisementTitleText() {
        return ftueAdvertisementTitleText;
    }

    public String getFtueAdvertisementBottomText() {
        return ftueAdvertisementBottomText;
    }
}
