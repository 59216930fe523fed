/*
 * Holds the defeated-master list from the history reply. The getter returns a new empty list when
 * the field is null, so callers need no null check.
 */
package com.renvifen.core.dicemaster.api.requests;

import com.renvifen.core.dicemaster.api.models.DefeatedMaster;

import java.util.ArrayList;
import java.util.List;

public class DefeatedMastersGetResponse {

    private List<DefeatedMaster> defeatedMasters;

    public List<DefeatedMaster> getDefeatedMasters() {
        return defeatedMasters != null ? defeatedMasters : new ArrayList<DefeatedMaster>();
    }
}
