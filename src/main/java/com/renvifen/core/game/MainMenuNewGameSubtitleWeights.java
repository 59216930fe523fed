/*
 * A HashMap from string keys to float weights that adds only a tag constant.
 */
package com.renvifen.core.game;

import java.util.HashMap;

public class MainMenuNewGameSubtitleWeights extends HashMap<String, Float> {
    private static final String TAG = MainMenuNewGameSubtitleWeights.class.getCanonicalName();
}
