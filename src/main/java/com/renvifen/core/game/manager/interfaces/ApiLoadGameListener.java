/*
 * Callback for a single game fetched or created on the server: either the game with its incentive
 * prizes, or the reason it failed.
 */
package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;

import java.util.List;

public interface ApiLoadGameListener {
    void onGame(DiceGame game, List<Prize> incentives);
    void onFailure(FailureReason failureReason);
}
