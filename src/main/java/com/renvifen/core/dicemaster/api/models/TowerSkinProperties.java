/*
 * Groups a tower skin's colour, image and text settings into one serializable object with
 * read-only getters. Gson fills imagePaths and textSettings through the adapters named in
 * @JsonAdapter, while colorSettings gets Gson's default reflective handling.
 */
package com.renvifen.core.dicemaster.api.models;

import com.google.gson.annotations.JsonAdapter;
import com.renvifen.core.api.JsonParser;

import java.io.Serializable;

public class TowerSkinProperties implements Serializable {
    protected TowerSkinColorSettings colorSettings;

    /**
     * With this annotation Gson hands the whole imagePaths value to the named adapter class
     * instead of mapping its fields by name.
     */
    @JsonAdapter(JsonParser.TowerSkinImagePathsTypeAdapter.class)
    protected TowerSkinImagePaths imagePaths;

    @JsonAdapter(JsonParser.TowerSkinTextSettingsTypeAdapter.class)
    protected TowerSkinTextSettings textSettings;

    public TowerSkinColorSettings getColorSettings() {
        return colorSettings;
    }

    public TowerSkinImagePaths getImagePaths() {
        return imagePaths;
    }

    public TowerSkinTextSettings getTextSettings() {
        return textSettings;
    }
}
