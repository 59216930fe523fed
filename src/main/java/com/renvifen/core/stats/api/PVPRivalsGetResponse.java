/*
 * Holds the rivals list; getRivals swaps a null list for Utils.emptyIfNull's result and stores it
 * back.
 */
package com.renvifen.core.stats.api;

import com.renvifen.core.stats.api.models.RivalUser;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.List;

public class PVPRivalsGetResponse implements Serializable {
    List<RivalUser> rivals;

    public List<RivalUser> getRivals() {
        rivals = Utils.emptyIfNull(rivals);
        return rivals;
    }
}
