package com.renvifen.core.game.eoto;

import java.util.HashMap;

/**
 * A String-to-Integer map type whose only addition is a TAG constant.
 */
public class EOTPromoWeights extends HashMap<String, Integer> {
    public static final String TAG = EOTPromoWeights.class.getCanonicalName();
}
