package com.renvifen.core.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renvifen.core.dicemaster.api.models.TowerSkinImagePaths;

import java.io.IOException;
import java.util.TreeMap;

/**
 * Reads a flat JSON object of image paths into TowerSkinImagePaths. Keys containing "FtueV2Page"
 * are gathered into a sorted map for setFtueImages.
 */
public final class JsonParser$TowerSkinImagePathsTypeAdapter extends TypeAdapter<TowerSkinImagePaths> {

    @Override
    public void write(JsonWriter jsonWriter, TowerSkinImagePaths towerSkinImagePaths) throws IOException {
        // Writes the object's toString() as one JSON string rather than as an object of fields.
        jsonWriter.value(towerSkinImagePaths.toString());
    }

    @Override
    public TowerSkinImagePaths read(JsonReader jsonReader) throws IOException {
        TowerSkinImagePaths toReturn;
        // JSON null is consumed and read as a null object.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            toReturn = null;
        } else {
            toReturn = new TowerSkinImagePaths();
            TreeMap<String, String> ftueBodyTextMaps = new TreeMap<>();
            if(jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                while(jsonReader.peek() != JsonToken.END_OBJECT) {
                    String fieldName = jsonReader.nextName();
                    // The value is read before the name is checked, so every entry, known or not,
                    // is consumed and the reader stays in step. nextString also accepts a number;
                    // a nested object, array or null value throws.
                    String theImagePath = jsonReader.nextString();
                    if (fieldName.equals("HeaderBackgroundImagePath")) {
                        toReturn.setHeaderBackgroundImagePath(theImagePath);
                    } else if (fieldName.equals("HeaderTitleImagePath")) {
                        toReturn.setHeaderTitleImagePath(theImagePath);
                    } else if (fieldName.equals("HeaderTitleLargeImagePath")) {
                        toReturn.setHeaderTitleLargeImagePath(theImagePath);
                    } else if (fieldName.equals("HeaderBackButtonImagePath")) {
                        toReturn.setHeaderBackButtonImagePath(theImagePath);
                    } else if (fieldName.equals("HeaderBackButtonHighlightImagePath")) {
                        toReturn.setHeaderBackButtonHighlightImagePath(theImagePath);
                    } else if (fieldName.equals("HeaderHelpButtonImagePath")) {
                        toReturn.setHeaderHelpButtonImagePath(theImagePath);
                    } else if (fieldName.equals("HeaderHelpButtonHighlightImagePath")) {
                        toReturn.setHeaderHelpButtonHighlightImagePath(theImagePath);
                    } else if (fieldName.equals("SectionHeaderChevronImagePath")) {
                        toReturn.setSectionHeaderChevronImagePath(theImagePath);
                    } else if (fieldName.equals("AvatarSlotImagePath")) {
                        toReturn.setAvatarSlotImagePath(theImagePath);
                    } else if (fieldName.equals("AvatarSlotCompletedImagePath")) {
                        toReturn.setAvatarSlotCompletedImagePath(theImagePath);
                    } else if (fieldName.equals("ChallengeButtonImagePath")) {
                        toReturn.setChallengeButtonImagePath(theImagePath);
                    } else if (fieldName.equals("ChallengeButtonHighlightImagePath")) {
                        toReturn.setChallengeButtonHighlightImagePath(theImagePath);
                    } else if (fieldName.equals("HighestReachedBannerImagePath")) {
                        toReturn.setHighestReachedBannerImagePath(theImagePath);
                    } else if (fieldName.equals("WinStreakBannerImagePath")) {
                        toReturn.setWinStreakBannerImagePath(theImagePath);
                    } else if (fieldName.equals("MainMenuButtonImagePath")) {
                        toReturn.setMainMenuButtonImagePath(theImagePath);
                    } else if (fieldName.equals("MainMenuButtonHighlightImagePath")) {
                        toReturn.setMainMenuButtonHighlightImagePath(theImagePath);
                    } else if (fieldName.equals("MainMenuBackgroundImagePath")) {
                        toReturn.setMainMenuBackgroundImagePath(theImagePath);
                    } else if (fieldName.equals("MainMenuBackgroundImageHighlightPath")) {
                        toReturn.setMainMenuBackgroundImageHighlightPath(theImagePath);
                    } else if (fieldName.equals("MasterTowerBackgroundImagePath")) {
                        toReturn.setMasterTowerBackgroundImagePath(theImagePath);
                    } else if (fieldName.equals("FtueAdvertisementImagePath")) {
                        toReturn.setFtueAdvertisementImagePath(theImagePath);
                    } else if (fieldName.equals("TowerCellTitleHeaderImagePath")) {
                        toReturn.setTowerCellTitleHeaderImagePath(theImagePath);
                    } else if (fieldName.equals("TowerCellParticleImagePath")) {
                        toReturn.setTowerCellParticleImagePath(theImagePath);
                    } else if (fieldName.equals("DmsLobbyBackgroundImagePath")) {
                        toReturn.setDmsLobbyBackgroundImagePath(theImagePath);
                    } else if (fieldName.equals("DmsLobbyBackgroundImageHighlightPath")) {
                        toReturn.setDmsLobbyBackgroundImageHighlightPath(theImagePath);
                    } else if (fieldName.equals("DmsLobbyTitleImagePath")) {
                        toReturn.setDmsLobbyTitleImagePath(theImagePath);
                    } else if (fieldName.contains("FtueV2Page")) {
                        // TreeMap orders keys as strings, so "FtueV2Page10…" sorts before
                        // "FtueV2Page2…".
                        ftueBodyTextMaps.put(fieldName, theImagePath);
                    }
                }
                // Only set when an object was read; an empty object gives an empty map.
                toReturn.setFtueImages(ftueBodyTextMaps);
            }
            jsonReader.endObject();
        }
        return toReturn;
    }
}
