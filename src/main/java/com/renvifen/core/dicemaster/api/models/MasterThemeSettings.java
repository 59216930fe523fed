/*
 * The three background colors of a master's theme. Gson reads each field through ColorTypeAdapter
 * by way of @JsonAdapter, so JSON color values arrive as int colors; Master uses them in the order
 * top, bottom, stroke.
 */
package com.renvifen.core.dicemaster.api.models;

import com.google.gson.annotations.JsonAdapter;
import com.renvifen.core.api.ColorTypeAdapter;

import java.io.Serializable;

public class MasterThemeSettings implements Serializable {
    @JsonAdapter(ColorTypeAdapter.class) private int backgroundStrokeColor;
    @JsonAdapter(ColorTypeAdapter.class) private int backgroundBottomColor;
    @JsonAdapter(ColorTypeAdapter.class) private int backgroundTopColor;

    public int getBackgroundStrokeColor() {
        return backgroundStrokeColor;
    }

    public int getBackgroundBottomColor() {
        return backgroundBottomColor;
    }

    public int getBackgroundTopColor() {
        return backgroundTopColor;
    }
}
