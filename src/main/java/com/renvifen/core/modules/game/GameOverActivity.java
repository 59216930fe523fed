/*
 * Shows the end-of-game screen for the game whose id arrives in the "game.id" intent extra.
 * onCreate prepares the user id and the number formatter, then loadGame picks the version 2 or
 * version 3 summary according to Config.API_VERSION. Both paths inflate the layout first, copy
 * names, scores, pictures and the resigning player into fields, and then run setupFacebookBrag and
 * setupScores, which read those fields. Everything on screen is shown from the signed-in user's
 * side, as decided by isUserPlayer1.
 */
package com.renvifen.core.modules.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.Settings;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.IllegalFormatException;

public class GameOverActivity extends BaseActivity
{
	private static final String TAG = GameOverActivity.class.getCanonicalName();
	private TextView yourNameText;
    private TextView yourScoreText;
    private TextView opponentNameText;
    private TextView opponentScoreText;
    private ImageView yourPicture;
    private ImageView opponentPicture;
    private String player1;
    private String player2;
    private String gameId;
    private String player1Picture;
    private String player2Picture;
    private int player1Score;
    private int player2Score;
    private ImageButton bragButton;
    private ImageView banner;
    private boolean isUserPlayer1;
    /**
     * The two victory flags are set independently; when both are false the result counts as a tie
     * unless someone resigned.
     */
    private boolean isPlayer1Victor;
    private boolean isPlayer2Victor;
    private long opponentId;
    private long userId;
    /**
     * -1 means nobody resigned. didITie requires exactly -1, while setBanner treats any positive
     * id as a forfeit.
     */
    private long forfeitUserId = -1;
    private FacebookHelper fbHelper;
    private NumberFormat formatter;


    @Override public void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before content is set, and populateLayout sets the
        // content view later, so this call must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        gameId = getIntent().getExtras().getString("game.id");

        Preferences preferences = Preferences.getInstance();
        // userId and formatter must be ready before loadGame, which compares user ids against
        // userId and formats the scores.
        userId = preferences.getUserId();
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
        fbHelper = new FacebookHelper();
        loadGame(gameId);
    }

    private OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private OnClickListener rematchListener = new OnClickListener() {
        // Asks for confirmation, then creates a game against opponentId with the rematch start
        // context. The new game is opened with the id passed to the callback, which shadows the
        // gameId field.
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GameOverActivity.this);

            Application.getAnalytics().log(Analytics.GAME_gameover_brag_click);

            builder.setMessage(R.string.eoto_rematch)
                    .setCancelable(true)
                    .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            showSpinner();

                            // Only a successful creation opens the new game. Every outcome
                            // hides the spinner.
                            CreateGameDataSource.createGame(opponentId, true, new CreateGameDataSource.GameCreateListener() {
                                @Override
                                public void onGameCreated(String gameId) {
                                    hideSpinner();
                                    Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                                    gameIntent.add("game.id", gameId);
                                    startActivity(gameIntent.toIntent());
                                }

                                @Override
                                public void onWaitingForOpponent() { hideSpinner(); }

                                @Override
                                public void onUserNotFound() { hideSpinner(); }

                                @Override
                                public void onDuplicate() { hideSpinner(); }
                            }, Enums.StartContext.PostGameRematch);
                        }
                    })
                    .setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
                        // Declining only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    private OnClickListener bragListener = new OnClickListener() {
        // Fills the brag format with the signed-in user's name and score first and the opponent's
        // second, whichever side the user played. As player 2 winning 120 to 90, the arguments are
        // player2, player1, 120, 90. The format from Settings is tried first, with the bundled
        // string as its default.
        public void onClick(View view) {
            String scoring;
            String defaultFormat = getString(R.string.facebook_brag_message);
            Application.getAnalytics().log(Analytics.GAME_gameover_brag_click);

            String winName;
            String loseName;
            int winScore;
            int loseScore;

            if (isUserPlayer1) {
                winName = player1;
                winScore = player1Score;
                loseName = player2;
                loseScore = player2Score;
            } else {
                winName = player2;
                winScore = player2Score;
                loseName = player1;
                loseScore = player1Score;
            }

            try {
                scoring = String.format(
                    Settings.getString("facebook_brag_message", defaultFormat),
                    winName, loseName, winScore, loseScore
                );
            } catch (IllegalFormatException e) {
                // the remote format is malformed, fall back to the bundled one
                scoring = String.format(defaultFormat, winName, loseName, winScore, loseScore);
            }

            fbHelper.post(GameOverActivity.this, scoring,
                new Posting.OnPostSuccessListener() {
                    @Override public void onPostSuccess() {
                        // Only a successful post counts toward the Brag achievement; a failed post
                        // is ignored.
                        AchievementManager.getInstance().track(new ProgressDto("Brag"));
                    }
                },
                new Posting.OnPostFailureListener() {
                    @Override public void onPostFailure() {
                    }
                });
        }
    };

    private View.OnClickListener replayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reopens the game this screen was shown for, not a new one.
			Intents.Builder openGame = new Intents.Builder("game.VIEW");
            openGame.add("game.id", gameId);
            openIntent(openGame.toIntent());
		}
    };

    private void populateLayout() {
        setContentView(R.layout.game_over_modal);
        yourNameText = (TextView) findViewById(R.id.yourNameText);
        yourPicture = (ImageView) findViewById(R.id.yourPicture);
        yourScoreText = (TextView) findViewById(R.id.yourScoreText);
        opponentNameText = (TextView) findViewById(R.id.opponentNameText);
        opponentPicture = (ImageView) findViewById(R.id.opponentPicture);
        opponentScoreText = (TextView) findViewById(R.id.opponentScoreText);
        bragButton = (ImageButton) findViewById(R.id.fbBragButton);


        // The brag button starts hidden, and only setupFacebookBrag can make it visible.
        bragButton.setVisibility(View.INVISIBLE);
        ImageButton rematchButton = (ImageButton) findViewById(R.id.rematchButton);
        rematchButton.setOnClickListener(rematchListener);
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(closeListener);

        if (Config.GAME == Enums.Games.MINIGOLF) {
            ImageButton replayButton = (ImageButton) findViewById(R.id.replayButton);
            replayButton.setOnClickListener(replayListener);
            replayButton.setVisibility(View.GONE);
        }

        if(Config.GAME == Enums.Games.WORDWARS) {
            // we dont show scores for wordwars....
            yourScoreText.setVisibility(View.INVISIBLE);
            opponentScoreText.setVisibility(View.INVISIBLE);
        }

        banner = (ImageView) findViewById(R.id.banner);
    }

    private void loadGame(String gameId) {
        // Version 2 reads a DiceGameSummary and any other version reads a Game, with each path
        // casting the summary to its type.
        if (Config.API_VERSION == 2) {
            loadV2Game(gameId);
        } else {
            loadV3Game(gameId);
        }
    }

    private void loadV2Game(String gameId)
    {
        // The layout is inflated before the lookup, so the view fields exist when the setup
        // methods run. A null summary just finishes the activity.
        populateLayout();
        DiceGameSummary game = (DiceGameSummary) GameDataSource.getGameSummary(gameId);
        if (game == null)
        {
            finish();
        }
        else
        {
            player1 = game.getPlayer1().getName();
            player2 = game.getPlayer2().getName();
            player1Score = game.getPlayer1().getScore();
            player2Score = game.getPlayer2().getScore();
            player1Picture = game.getPlayer1().getPictureUrlMedium();
            player2Picture = game.getPlayer2().getPictureUrlMedium();
            forfeitUserId = game.getResigningPlayerId();
            isUserPlayer1 = game.getPlayer1().getUserId() == userId;
            // Victory goes by strict score comparison, so equal scores such as 150 to 150 leave
            // both flags false, and the banner falls through to the tie check.
            isPlayer1Victor = player1Score > player2Score;
            isPlayer2Victor = player1Score < player2Score;
            opponentId = isUserPlayer1 ? game.getPlayer2().getUserId() : game.getPlayer1().getUserId();
            setupFacebookBrag();
            setupScores();
        }
    }

    private void loadV3Game(String gameId) {
        populateLayout();
        Game game = (Game) GameDataSource.getGameSummary(gameId);
        if (game == null) {
            finish();
        } else {
            // Only the first two players are read.
            GenericPlayer gp1 = (GenericPlayer) game.getPlayers().get(0);
            GenericPlayer gp2 = (GenericPlayer) game.getPlayers().get(1);
            player1Score = gp1.getScore();
            player2Score = gp2.getScore();
            // If winningPlayerId matches neither playerId, both flags stay false, just as for a
            // tie.
            isPlayer1Victor = (game.getWinningPlayerId() == gp1.getPlayerId());
            isPlayer2Victor = (game.getWinningPlayerId() == gp2.getPlayerId());


            try {
                // names and pictures come from the stored users
                User user1 = (User) Application.getHelper().getUserDao().queryForId(gp1.getUserId());
                User user2 = (User) Application.getHelper().getUserDao().queryForId(gp2.getUserId());
                player1 = user1.getDisplayName();
                player2 = user2.getDisplayName();
                player1Picture = user1.getPictureUrlMedium();
                player2Picture = user2.getPictureUrlMedium();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            forfeitUserId = game.getResigningPlayerId();
            // Matches on userId, and the opponent below is taken by userId as well.
            isUserPlayer1 = gp1.getUserId() == userId;
            opponentId = isUserPlayer1 ? gp2.getUserId() : gp1.getUserId();
            setupFacebookBrag();
            setupScores();
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupScores() {

        // The "your" views always show the signed-in user: player 1's data when isUserPlayer1 is
        // true, player 2's otherwise.
        if (isUserPlayer1)
        {
            yourNameText.setText(player1);
            setFieldToFormattedNumber(yourScoreText, player1Score);
            opponentNameText.setText(player2);
            setFieldToFormattedNumber(opponentScoreText, player2Score);
            Avatars.setAvatar(yourPicture, player1Picture);
            Avatars.setAvatar(opponentPicture, player2Picture);
        }
        else
        {
            yourNameText.setText(player2);
            setFieldToFormattedNumber(yourScoreText, player2Score);
            opponentNameText.setText(player1);
            setFieldToFormattedNumber(opponentScoreText, player1Score);
            Avatars.setAvatar(yourPicture, player2Picture);
            Avatars.setAvatar(opponentPicture, player1Picture);
        }
        setBanner();

    }

    private void setBanner() {
        // A resignation outranks the scores: with forfeitUserId 42 the forfeit banner shows even
        // if the user scored more. Otherwise a win is checked before a tie, and anything else
        // shows as a loss.
        if (forfeitUserId > 0) {
            // someone resigned.
            banner.setImageResource(R.drawable.banner_forfeit);
        } else {
            if (didIWin()) {
                banner.setImageResource(R.drawable.banner_won);
            } else if (didITie()) {
                banner.setImageResource(R.drawable.banner_tied);
            } else {
                banner.setImageResource(R.drawable.banner_lost);
            }
        }
    }

    private boolean didIWin() {
        // A user who resigned never wins, whatever the victory flags say.
        if (forfeitUserId == userId) {
            return false;
        } else {
            return isUserPlayer1 ? isPlayer1Victor : isPlayer2Victor;
        }
    }

    private boolean didITie() {
       return forfeitUserId == -1 && !isPlayer1Victor && !isPlayer2Victor;
    }

    private void setupFacebookBrag() {
        // Skipped while the activity is finishing or before populateLayout has found the button.
        // The click listener is always attached, but an invisible view gets no clicks, so bragging
        // is only reachable for an authenticated winner.
        if (!isFinishing() && bragButton != null) {
            if (fbHelper == null) {
                fbHelper = new FacebookHelper();
            }

            if (fbHelper.isAuthenticated()) {
                if (didIWin()) {
                    bragButton.setVisibility(View.VISIBLE);
                }
            }
            bragButton.setOnClickListener(bragListener);
        }
    }

    // Helpers
    private void setFieldToFormattedNumber (TextView field, double input) {
        // The int score is widened to double; with grouping on and no fraction, 12345 shows as
        // 12,345 in a locale that uses a comma separator.
        field.setText(formatter.format(input));
    }
}
