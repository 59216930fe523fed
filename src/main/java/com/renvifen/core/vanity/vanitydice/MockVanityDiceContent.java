/*
 * Dice content that returns bundled drawable resources for the faces, while the parent constructor
 * still builds its file-based resources from the given folder.
 */
package com.renvifen.core.vanity.vanitydice;

import android.graphics.drawable.Drawable;

import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

import java.io.File;

public class MockVanityDiceContent extends VanityDiceContent {

    private final int[] tutorial_custom_dice = {
            R.drawable.dice_pink_diamond_1
            ,R.drawable.dice_pink_diamond_2
            ,R.drawable.dice_pink_diamond_3
            ,R.drawable.dice_pink_diamond_4
            ,R.drawable.dice_pink_diamond_5
            ,R.drawable.dice_pink_diamond_6
    };

    public MockVanityDiceContent(File unzipped) {
        super(unzipped);
    }

    @Override
    public Drawable getDrawable(int value, boolean selected) {
        // A value from 1 to 6 maps to index value minus 1; the selected flag is not used, so both
        // states share one image.
        return Res.getDrawable(tutorial_custom_dice[value-1]);
    }
}
