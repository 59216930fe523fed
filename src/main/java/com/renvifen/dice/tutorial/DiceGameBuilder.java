/*
 * Assembles a tutorial DiceGame from fluent settings: the with methods collect the players, the
 * bonus-roll flag and an optional id, and build copies them into a new game. Player builders
 * passed in are built at once, so later changes to such a builder do not reach this game builder.
 */
package com.renvifen.dice.tutorial;

import com.renvifen.core.dicemaster.api.models.TowerPositionDto;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;

import java.util.Date;
import java.util.UUID;

public class DiceGameBuilder {

    public static String TAG = DiceGameBuilder.class.getCanonicalName();

    private String id;
    private DicePlayer player1;
    private boolean usedBonusRoll;
    private DicePlayer player2;
    private boolean isDms;
    private boolean isDmsRewind;
    private TowerPositionDto lossPosition;

    public DiceGameBuilder withPlayer1(DicePlayerBuilder player1) {
        this.player1 = player1.build();
        return this;
    }

    /**
     * Takes a ready player as is, for callers that already hold a DicePlayer rather than a
     * builder.
     */
    public DiceGameBuilder withPlayer1(DicePlayer player1) {
        this.player1= player1;
        return this;
    }

    public DiceGameBuilder withPlayer2(DicePlayerBuilder player2) {
        this.player2 = player2.build();
        return this;
    }

    public DiceGameBuilder withUsedBonusRolls(boolean usedBonusRoll) {
        this.usedBonusRoll = usedBonusRoll;
        return this;
    }

    /**
     * Each call makes a new game stamped with the current date; with no id set, each call also
     * draws a fresh random UUID, so two builds give two different ids.
     */
    public DiceGame build() {
        final DiceGame game = new DiceGame();

        if(this.id != null) {
            game.setGameId(this.id);
        } else {
            game.setGameId(UUID.randomUUID().toString());
        }

        game.setIsDms(this.isDms);
        game.setShouldShowRewindPrompt(this.isDmsRewind);
        game.setLossPosition(this.lossPosition);
        game.setCreatedDate(new Date());
        game.setVersion(0L);
        game.setStatus(3);
        game.setPlayer1(player1);
        game.setPlayer2(player2);
        // Player 1 moves first; player1 must be set before build, otherwise this call throws
        // NullPointerException, while player2 may stay null.
        game.setCurrentPlayerId(player1.getUserId());
        game.setUsedBonusRoll(usedBonusRoll);
        return game;
    }

    public DiceGameBuilder withId(String id) {
        this.id = id;
        return this;
    }
}
