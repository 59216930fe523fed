/*
 * Shows a single-player tournament or sit-and-go header with the device player's total score,
 * their name and a target score with its label. loadGame writes the score text first, and
 * setProjectedScore then parses that text back to choose which tournament target to show, so the
 * two must run in that order. The target comes from the sit-and-go tier average or the tournament
 * standings, and falls back to the game's own projected score. getOpponentScoreView hands out the
 * target-score view because this header has no opponent.
 */
package com.renvifen.dice.game.gameboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.StandingsDto;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.widgets.ShadowedRelativeLayout;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeader;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeaderListener;

public class GameBoardHeaderTournament extends ShadowedRelativeLayout implements GameBoardHeader {
    private TextView score;
    private TextView projectedScore;
    private TextView projectedScoreText;
    private TextView username;
    private GameBoardHeaderListener listener;

    public GameBoardHeaderTournament(Context context) {
        super(context);
    }

    public GameBoardHeaderTournament(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameBoardHeaderTournament(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        score = (TextView) findViewById(R.id.score);
        projectedScore = (TextView) findViewById(R.id.projectedScore);
        projectedScoreText = (TextView) findViewById(R.id.projectedScoreText);

        username = (TextView) findViewById(R.id.username);
    }

    @Override
    public void loadGame(DiceGame game) {
        // Shows the TOTAL sub-score for the device player's state, converted to text by
        // concatenation.
        score.setText("" + game.getScore(game.getDevicePlayer().getState(), DiceGame.SubScoreTypes.TOTAL));
        username.setText(game.getDevicePlayer().getDisplayName());

        // This must come after score.setText, because setProjectedScore reads the user's score
        // back from that view.
        setProjectedScore(game);
    }

    @Override
    public void setListener(GameBoardHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public TextView getPlayerScoreView() {
        return score;
    }

    @Override
    public TextView getOpponentScoreView() {
        return projectedScore;
    }

    public void setProjectedScore(final DiceGame game) {
        int userScore = 0;
        // Empty text counts as 0. Any other text goes through Integer.valueOf, which throws
        // NumberFormatException if the text is not a plain integer.
        String userScoreString = score.getText().toString();
        if (userScoreString.length() != 0) {
            userScore = Integer.valueOf(userScoreString);
        }

        // -1 to signal we don't know as yet.
        long prjScore = -1;

        // Sit-and-go is checked before tournament. The average-score label is set even when no
        // tier model is found, and in that case the fallback value is shown under it.
        if (game.isSitAndGoGame()) {

            projectedScoreText.setText(Res.capsString(R.string.average_score, FontViewUtils.CAPS_LOWER));

            // Get average score for this tier
            SitAndGoTierModel model = SitAndGoManager.getInstance().getModelForTierId(game.getSitAndGoTierId());
            if (model != null) {
                prjScore = model.getAverageScore();
            }
        } else if (game.isTournament()) {
            TournamentDto tournamentDto = Tournaments.getDto(game.getTournamentId());
            if (tournamentDto != null) {
                StandingsDto standings = tournamentDto.getStandings();
                if (standings != null) {
                    // The comparison is strict, so ties go to the place score. With a place score
                    // of 150, a user score of 160 shows the prize label and the grand prize score,
                    // while 150 shows the place label and 150.
                    if (userScore > standings.getPlaceScore()) {
                        projectedScoreText.setText(Res.capsString(R.string.prize_score, FontViewUtils.CAPS_LOWER));
                        prjScore = standings.getGrandPrizeScore();
                    }
                    else {
                        projectedScoreText.setText(Res.capsString(R.string.place_score, FontViewUtils.CAPS_LOWER));
                        prjScore = standings.getPlaceScore();
                    }
                }
            }
        }
        // If nothing was set above, fall back to the game's projected score.
        if (prjScore == -1) {
            prjScore = game.getProjectedScore();
        }

        projectedScore.setText("" + prjScore);
        // The view is made visible on every call, whichever source the value came from.
        projectedScore.setVisibility(View.VISIBLE);
    }
}
