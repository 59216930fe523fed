/*
 * Tier skin that reads its values from the inherited properties. The stroke color falls back to a
 * resource color when color settings are absent.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

public class TierSkin extends TowerSkin {
    public String getMasterTowerBackgroundImagePath() {
        return properties.getImagePaths().getMasterTowerBackgroundImagePath();
    }

    public int getCellInfoStrokeColor() {
        return properties.getColorSettings() != null
            ? properties.getColorSettings().getTowerCellInfoStrokeColor()
            : Res.getColor(R.color.fragment_tutorial_intro_background);
    }
}
