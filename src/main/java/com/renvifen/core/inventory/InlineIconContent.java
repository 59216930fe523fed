/*
 * Loads icon bitmaps unpacked into one folder: five flat and five primary sizes, xs to xl.
 * getDrawable picks one by style and by index 0 to 4.
 */
package com.renvifen.core.inventory;

import android.graphics.drawable.Drawable;

import com.renvifen.core.content.BitmapResource;
import com.renvifen.core.util.Utils;

import java.io.File;

public class InlineIconContent {
    private final static String[] flatPaths = new String[] {
        "flat_icon_xs.png",
        "flat_icon_s.png",
        "flat_icon_m.png",
        "flat_icon_l.png",
        "flat_icon_xl.png"
    };
    private final static String[] primaryPaths = new String[] {
        "primary_icon_xs.png",
        "primary_icon_s.png",
        "primary_icon_m.png",
        "primary_icon_l.png",
        "primary_icon_xl.png"
    };
    private final BitmapResource[] flatResources = new BitmapResource[5];
    private final BitmapResource[] primaryResources = new BitmapResource[5];

    private InlineIconContent() {}

    /**
     * Flat resources are created for every size whether or not the file exists. A missing primary
     * file leaves its slot null, and i still advances so each slot keeps its size index.
     */
    public InlineIconContent(File unzipped) {
        int i = 0;
        for (String path : flatPaths) {
            flatResources[i++] = new BitmapResource(new File(unzipped, path), Utils.getTargetDensity());
        }

        i = 0;
        for (String path : primaryPaths) {
            File file = new File(unzipped, path);
            if (file.exists()) {
                primaryResources[i] = new BitmapResource(file, Utils.getTargetDensity());
            }
            i++;
        }
    }

    /**
     * Returns null for an empty primary slot; a size outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Drawable getDrawable(int size, boolean flat) {
        BitmapResource resource = (flat ? flatResources : primaryResources)[size];
        return resource != null ? resource.getDrawable() : null;
    }
}
