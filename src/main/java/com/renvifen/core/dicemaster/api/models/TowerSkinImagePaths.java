/*
 * Carries the image locations for one tower skin as plain String fields plus one sorted map of
 * String to String. Each getter and setter reads or replaces exactly one field, with no
 * validation, defaults or shared state, so any path never set stays null. Every field type is
 * String or TreeMap of Strings, all serializable, so a whole instance can go through Java
 * serialization.
 */
package com.renvifen.core.dicemaster.api.models;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * The annotation only mutes the IDE's spell-check inspection for this class's identifiers; it has
 * no effect on compilation or runtime behaviour.
 */
@SuppressWarnings("SpellCheckingInspection")
public class TowerSkinImagePaths implements Serializable {
    /**
     * No field is initialised, so a freshly constructed instance returns null from every getter
     * until the matching setter or a deserializer fills it.
     */
    private String sectionHeaderChevronImagePath;
    private String mainMenuButtonImagePath;
    /**
     * Each highlight path is stored independently of its base path, so setting
     * mainMenuButtonImagePath leaves this field unchanged and the reverse also holds.
     */
    private String mainMenuButtonHighlightImagePath;
    private String mainMenuBackgroundImagePath;
    /**
     * The word order here differs from mainMenuButtonHighlightImagePath, and the accessor names
     * copy it exactly, so any name-based mapping must use this spelling and not the Button-style
     * order.
     */
    private String mainMenuBackgroundImageHighlightPath;
    private String challengeButtonImagePath;
    private String challengeButtonHighlightImagePath;
    private String headerTitleImagePath;
    /**
     * Kept apart from headerTitleImagePath; setting one never fills the other, so a caller wanting
     * both sizes must set both.
     */
    private String headerTitleLargeImagePath;
    private String headerBackButtonImagePath;
    private String headerBackButtonHighlightImagePath;
    private String headerHelpButtonImagePath;
    private String headerHelpButtonHighlightImagePath;
    private String headerBackgroundImagePath;
    private String dmsLobbyBackgroundImagePath;
    private String dmsLobbyBackgroundImageHighlightPath;
    private String dmsLobbyTitleImagePath;
    private String highestReachedBannerImagePath;
    private String winStreakBannerImagePath;
    private String avatarSlotImagePath;
    private String avatarSlotCompletedImagePath;
    private String masterTowerBackgroundImagePath;
    /**
     * Holds a single path and is separate from ftueImages; changing the map does not touch this
     * field.
     */
    private String ftueAdvertisementImagePath;
    /**
     * TreeMap orders entries by the natural String order of keys, so iteration is lexicographic,
     * not numeric: keys "1", "2" and "10" come out as "1", "10", "2". TreeMap also rejects a null
     * key on insertion.
     */
    private TreeMap<String, String> ftueImages;
    private String towerCellTitleHeaderImagePath;
    private String towerCellParticleImagePath;

    public String getDmsLobbyBackgroundImagePath() {
        return dmsLobbyBackgroundImagePath;
    }

    public String getDmsLobbyBackgroundImageHighlightPath() {
        return dmsLobbyBackgroundImageHighlightPath;
    }

    public String getDmsLobbyTitleImagePath() {
        return dmsLobbyTitleImagePath;
    }

    public String getHeaderBackgroundImagePath() {
        return headerBackgroundImagePath;
    }

    public String getHeaderTitleImagePath() {
        return headerTitleImagePath;
    }

    public String getSectionHeaderChevronImagePath() {
        return sectionHeaderChevronImagePath;
    }

    public String getAvatarSlotImagePath() {
        return avatarSlotImagePath;
    }

    public String getAvatarSlotCompletedImagePath() {
        return avatarSlotCompletedImagePath;
    }

    public String getChallengeButtonImagePath() {
        return challengeButtonImagePath;
    }

    public String getHighestReachedBannerImagePath() {
        return highestReachedBannerImagePath;
    }

    public String getWinStreakBannerImagePath() {
        return winStreakBannerImagePath;
    }

    public String getMainMenuButtonImagePath() {
        return mainMenuButtonImagePath;
    }

    public String getMasterTowerBackgroundImagePath() {
        return masterTowerBackgroundImagePath;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller that adds or removes entries changes
     * this object; the result is null if no map was set.
     */
    public TreeMap<String, String> getFtueImages() {
        return ftueImages;
    }

    public void setHeaderBackgroundImagePath(String headerBackgroundImagePath) {
        this.headerBackgroundImagePath = headerBackgroundImagePath;
    }

    public void setHeaderTitleImagePath(String headerTitleImagePath) {
        this.headerTitleImagePath = headerTitleImagePath;
    }

    public void setHeaderBackButtonImagePath(String headerBackButtonImagePath) {
        this.headerBackButtonImagePath = headerBackButtonImagePath;
    }

    /**
     * This annotation only silences the IDE's unused-member inspection; the setter behaves exactly
     * like the others.
     */
    @SuppressWarnings("unused")
    public void setHeaderBackButtonHighlightImagePath(String headerBackButtonHighlightImagePath) {
        this.headerBackButtonHighlightImagePath = headerBackButtonHighlightImagePath;
    }

    public void setHeaderHelpButtonImagePath(String headerHelpButtonImagePath) {
        this.headerHelpButtonImagePath = headerHelpButtonImagePath;
    }

    @SuppressWarnings("unused")
    public void setHeaderHelpButtonHighlightImagePath(String headerHelpButtonHighlightImagePath) {
        this.headerHelpButtonHighlightImagePath = headerHelpButtonHighlightImagePath;
    }

    public void setSectionHeaderChevronImagePath(String sectionHeaderChevronImagePath) {
        this.sectionHeaderChevronImagePath = sectionHeaderChevronImagePath;
    }

    public void setAvatarSlotImagePath(String avatarSlotImagePath) {
        this.avatarSlotImagePath = avatarSlotImagePath;
    }

    public void setAvatarSlotCompletedImagePath(String avatarSlotCompletedImagePath) {
        this.avatarSlotCompletedImagePath = avatarSlotCompletedImagePath;
    }

    public void setChallengeButtonImagePath(String challengeButtonImagePath) {
        this.challengeButtonImagePath = challengeButtonImagePath;
    }

    @SuppressWarnings("unused")
    public void setChallengeButtonHighlightImagePath(String challengeButtonHighlightImagePath) {
        this.challengeButtonHighlightImagePath = challengeButtonHighlightImagePath;
    }

    public void setHighestReachedBannerImagePath(String highestReachedBannerImagePath) {
        this.highestReachedBannerImagePath = highestReachedBannerImagePath;
    }

    public void setWinStreakBannerImagePath(String winStreakBannerImagePath) {
        this.winStreakBannerImagePath = winStreakBannerImagePath;
    }

    public void setMainMenuButtonImagePath(String mainMenuButtonImagePath) {
        this.mainMenuButtonImagePath = mainMenuButtonImagePath;
    }

    @SuppressWarnings("unused")
    public void setMainMenuButtonHighlightImagePath(String mainMenuButtonHighlightImagePath) {
        this.mainMenuButtonHighlightImagePath = mainMenuButtonHighlightImagePath;
    }

    public void setMainMenuBackgroundImagePath(String mainMenuBackgroundImagePath) {
        this.mainMenuBackgroundImagePath = mainMenuBackgroundImagePath;
    }

    @SuppressWarnings("unused")
    public void setMainMenuBackgroundImageHighlightPath(String mainMenuBackgroundImageHighlightPath) {
        this.mainMenuBackgroundImageHighlightPath = mainMenuBackgroundImageHighlightPath;
    }

    public void setMasterTowerBackgroundImagePath(String masterTowerBackgroundImagePath) {
        this.masterTowerBackgroundImagePath = masterTowerBackgroundImagePath;
    }

    public void setFtueAdvertisementImagePath(String ftueAdvertisementImagePath) {
        this.ftueAdvertisementImagePath = ftueAdvertisementImagePath;
    }

    /**
     * Stores the caller's map reference as given, so later changes the caller makes to that map
     * are seen through getFtueImages, and passing null clears it.
     */
    public void setFtueImages(TreeMap<String, String> ftueImages) {
        this.ftueImages = ftueImages;
    }

    public String getTowerCellTitleHeaderImagePath() {
        return towerCellTitleHeaderImagePath;
    }

    public void setTowerCellTitleHeaderImagePath(String towerCellTitleHeaderImagePath) {
        this.towerCellTitleHeaderImagePath = towerCellTitleHeaderImagePath;
    }

    @SuppressWarnings("unused")
    public void setTowerCellParticleImagePath(String towerCellParticleImagePath) {
        this.towerCellParticleImagePath = towerCellParticleImagePath;
    }

    @SuppressWarnings("unused")
    public void setDmsLobbyBackgroundImagePath(String dmsLobbyBackgroundImagePath) {
        this.dmsLobbyBackgroundImagePath = dmsLobbyBackgroundImagePath;
    }

    @SuppressWarnings("unused")
    public void setDmsLobbyBackgroundImageHighlightPath(String dmsLobbyBackgroundImageHighlightPath) {
        this.dmsLobbyBackgroundImageHighlightPath = dmsLobbyBackgroundImageHighlightPath;
    }

    @SuppressWarnings("unused")
    public void setDmsLobbyTitleImagePath(String dmsLobbyTitleImagePath) {
        this.dmsLobbyTitleImagePath = dmsLobbyTitleImagePath;
    }

    public String getHeaderTitleLargeImagePath() {
        return headerTitleLargeImagePath;
    }

    public void setHeaderTitleLargeImagePath(String headerTitleLargeImagePath) {
        this.headerTitleLargeImagePath = headerTitleLargeImagePath;
    }

    public String getFtueAdvertisementImagePath() {
        return ftueAdvertisementImagePath;
    }
}
