/*
 * Stats response as a map from user id to extended stats.
 */
package com.renvifen.core.stats.api;

import com.renvifen.core.stats.api.models.StatsExtended;

import java.util.HashMap;

public class StatsGetResponse extends HashMap<Long, StatsExtended> {

}
