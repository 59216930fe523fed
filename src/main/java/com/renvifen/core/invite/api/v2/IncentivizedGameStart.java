/*
 * Declares one capability: supplying the list of Prize incentives attached to a game start.
 */
package com.renvifen.core.invite.api.v2;

import com.renvifen.core.inventory.models.Prize;

import java.util.List;

public interface IncentivizedGameStart {
    List<Prize> getIncentives();
}
