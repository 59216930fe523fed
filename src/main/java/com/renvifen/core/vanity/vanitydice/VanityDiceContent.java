/*
 * Holds the six selected and six unselected face images of one downloaded dice skin. The
 * constructor builds a BitmapResource for each file in the unzipped folder at the target density.
 * getDrawable then picks one by face value and selection state.
 */
package com.renvifen.core.vanity.vanitydice;

import android.graphics.drawable.Drawable;

import com.renvifen.core.content.BitmapResource;
import com.renvifen.core.util.Utils;

import java.io.File;

public class VanityDiceContent {

    private static final String[] selectedPaths = {
            "die_selected_1.png"
            ,"die_selected_2.png"
            ,"die_selected_3.png"
            ,"die_selected_4.png"
            ,"die_selected_5.png"
            ,"die_selected_6.png"
    };

    private static final String[] unselectedPaths = {
            "die_unselected_1.png"
            ,"die_unselected_2.png"
            ,"die_unselected_3.png"
            ,"die_unselected_4.png"
            ,"die_unselected_5.png"
            ,"die_unselected_6.png"
    };

    /**
     * Sized to six to match the path arrays; indexes 0 to 5 stand for faces 1 to 6.
     */
    private final BitmapResource[] selectedResources = new BitmapResource[6];
    private final BitmapResource[] unselectedResources = new BitmapResource[6];

    public VanityDiceContent(File unzipped) {
        for (int i=0; i<selectedPaths.length; i++) {
            String path = selectedPaths[i];
            selectedResources[i] = new BitmapResource(new File(unzipped, path), Utils.getTargetDensity());
        }
        for (int i=0; i<unselectedPaths.length; i++) {
            String path = unselectedPaths[i];
            unselectedResources[i] = new BitmapResource(new File(unzipped, path), Utils.getTargetDensity());
        }
    }

    public Drawable getDrawable(int value, boolean selected) {
        // The value must be 1 to 6, or the array index is out of range; value 3 with selected true
        // gives the resource for die_selected_3.png.
        BitmapResource resource = selected ? selectedResources[value-1] : unselectedResources[value-1];
        return resource.getDrawable();
    }

}
