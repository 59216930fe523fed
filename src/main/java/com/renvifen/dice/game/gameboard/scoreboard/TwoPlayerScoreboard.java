/*
 * Adds the opponent's column to the scoreboard: each row, expected to be a DoubleScoreRowView,
 * gets the inactive player's score beside the active player's, and totals are drawn for both.
 * Which seat counts as active depends on whether the game is local or online.
 */
package com.renvifen.dice.game.gameboard.scoreboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

public class TwoPlayerScoreboard extends SinglePlayerScoreboard {

    private TextView[] opponentSubScores = new TextView[4];
    private TextView opponentTopMfokBonus;
    private final int[] opponentSubScoreIds = new int[]{
            R.id.opponentTopSubtotal,
            R.id.opponentTopBonus,
            R.id.opponentTopTotal,
            R.id.opponentLowerTotal,
    };

    public TwoPlayerScoreboard(Context context) {
        super(context);
    }

    public TwoPlayerScoreboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoPlayerScoreboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Loops over subScoreIds.length, which matches the four opponent ids.
        for (int i = 0; i < subScoreIds.length; i++) {
            opponentSubScores[i] = (TextView) findViewById(opponentSubScoreIds[i]);
        }
    }

    @Override
    public void loadGame(final DiceGame game) {
        super.loadGame(game);
        final DiceGame.GamePlayers select = getInactivePlayer(game);
        for (final DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values()) {
            // The cast fails unless every row in the layout is a DoubleScoreRowView.
            DoubleScoreRowView row = (DoubleScoreRowView)rows.get(type.getId());
            int score = game.getByScoreType(select, type.getId());
            row.setOpponentScoreTextView(score);
        }
    }

    @Override
    protected DiceGame.GamePlayers getActivePlayer(DiceGame game) {
        // Local games show whoever's turn it is; online games show the signed-in user's seat, so a
        // user holding player 2 sees PLAYER2 as active even on the opponent's turn.
        return (game.isLocal()) ?
            (game.getCurrentPlayerId() == game.getPlayer1Id()) ? DiceGame.GamePlayers.PLAYER1 : DiceGame.GamePlayers.PLAYER2
            : game.getPlayer1Id() == Preferences.getInstance().getUserId() ? DiceGame.GamePlayers.PLAYER1 : DiceGame.GamePlayers.PLAYER2;
    }

    private DiceGame.GamePlayers getInactivePlayer(DiceGame game) {
        // Always the seat opposite getActivePlayer, so the two columns never show the same player.
        return getActivePlayer(game) == DiceGame.GamePlayers.PLAYER1 ? DiceGame.GamePlayers.PLAYER2 : DiceGame.GamePlayers.PLAYER1;
    }

    @Override
    public void setSubScores(DiceGame game) {
        super.setSubScores(game);
        // The opponent totals come from the game's inactive player, and opponentTopMfokBonus is
        // skipped while null.
        setSubScores(game, game.getInactivePlayer().getState(), opponentSubScores, opponentTopMfokBonus);
    }
}
