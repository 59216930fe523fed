package com.renvifen.core.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renvifen.core.dicemaster.api.models.TowerSkinTextSettings;

import java.io.IOException;
import java.util.TreeMap;

/**
 * Reads a flat JSON object of tower skin texts. FTUE page titles and bodies go into two separate
 * sorted maps.
 */
public final class JsonParser$TowerSkinTextSettingsTypeAdapter extends TypeAdapter<TowerSkinTextSettings> {
    @Override
    public TowerSkinTextSettings read(JsonReader jsonReader) throws IOException {
        TowerSkinTextSettings toReturn;
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            toReturn = null;
        } else {
            toReturn = new TowerSkinTextSettings();
            TreeMap<String, String> ftueTitleTextMaps = new TreeMap<>();
            TreeMap<String, String> ftueBodyTextMaps = new TreeMap<>();
            if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                while (jsonReader.peek() != JsonToken.END_OBJECT) {
                    String fieldName = jsonReader.nextName();
                    // Every value is read as a string first, which keeps the reader in step even
                    // for ignored keys.
                    String theText = jsonReader.nextString();
                    if (fieldName.equals("LockedMasterName")) {
                        toReturn.setLockedMasterName(theText);
                    } else if (fieldName.equals("MainMenuTitleFontPath")) {
                        toReturn.setMainMenuTitleFontPath(theText);
                    } else if (fieldName.equals("MainMenuTitleFontName")) {
                        toReturn.setMainMenuTitleFontName(theText);
                    } else if (fieldName.equals("MainMenuSubtitleText")) {
                        toReturn.setMainMenuSubtitleText(theText);
                    } else if (fieldName.equals("FtueAdvertisementTitleText")) {
                        toReturn.setFtueAdvertisementTitleText(theText);
                    } else if (fieldName.equals("FtueAdvertisementTopText")) {
                        toReturn.setFtueAdvertisementTopText(theText);
                    } else if (fieldName.equals("DmsLobbySubtitleText")) {
                        toReturn.setDmsLobbySubtitleText(theText);
                    } else if (fieldName.equals("FtueAdvertisementBottomText")) {
                        toReturn.setFtueAdvertisementBottomText(theText);
                    } else if (fieldName.equals("HeaderFontSize")) {
                        // Accepts 14 or "14" alike; non-numeric text throws NumberFormatException.
                        toReturn.setHeaderFontSize(Integer.parseInt(theText));
                    } else if (fieldName.equals("TowerCellTitleFontUrl")) {
                        toReturn.setTowerCellTitleFontUrl(theText);
                    } else if (fieldName.equals("TowerCellTitleFontName")) {
                        toReturn.setTowerCellTitleFontName(theText);
                    } else if (fieldName.contains("FtueV2Page")) {
                        // A name containing both "TitleText" and "BodyText" lands in titles; one
                        // containing neither is dropped.
                        if (fieldName.contains("TitleText")) {
                            ftueTitleTextMaps.put(fieldName, theText);
                        } else if (fieldName.contains("BodyText")) {
                            ftueBodyTextMaps.put(fieldName, theText);
                        }
                    }
                }
                // TreeMap sorts keys as strings, so page 10 comes before page 2.
                toReturn.setFtuePageTitles(ftueTitleTextMaps);
                toReturn.setFtuePageBodies(ftueBodyTextMaps);
            }
            jsonReader.endObject();
        }
        return toReturn;
    }

    @Override
    public void write(JsonWriter jsonWriter, TowerSkinTextSettings towerSkinTextSettings) throws IOException {
        // Written as one string from toString(), not as an object.
        jsonWriter.value(towerSkinTextSettings.toString());
    }
}
