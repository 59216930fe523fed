/*
 * Builds a DiceState from a gameboard, per-turn roll lists and a turn count, copying each field
 * into a new state on build.
 */
package com.renvifen.dice.tutorial;

import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.dice.game.DieRoll;

import java.util.List;

public class DiceStateBuilder {

    public static String TAG = DiceStateBuilder.class.getCanonicalName();

    private int[] gameboard;
    /**
     * Starts as five zeros, and no method here changes it.
     */
    private int[] currentTurn = new int[5];
    private int move;
    private boolean turnOver;
    private List<List<DieRoll>> rolls;
    private int turnCount;

    public DiceStateBuilder withGameboard(int[] gameboard) {
        this.gameboard = gameboard;
        return this;
    }

    public DiceStateBuilder withRolls(List<List<DieRoll>> rolls) {
        this.rolls = rolls;
        return this;
    }

    public DiceStateBuilder withTurnCount(int turnCount) {
        this.turnCount = turnCount;
        return this;
    }

    /**
     * move and turnOver have no setter here, so every built state gets move 0 and turnOver false;
     * fields never set pass null or 0.
     */
    public DiceState build() {
        final DiceState state = new DiceState();
        state.setGameBoard(this.gameboard);
        state.setCurrentTurn(this.currentTurn);
        state.setMove(move);
        state.setTurnOver(turnOver);
        state.setRolls(rolls);
        state.setTurnCount(turnCount);
        return state;
    }
}
