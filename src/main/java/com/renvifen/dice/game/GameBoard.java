/*
 * Drives a two-player dice scoring screen: the constructor binds views from the root, and loadGame
 * fills them from a DiceGame and enables controls by whose turn it is and whether the game is
 * over. Rolls go through game.roll with a RollDelegate that animates the dice and updates
 * counters. Tapping an empty score cell previews a ScoreCalculator result, and the play button
 * commits it through game.play. Saving, playing, rematch, forfeit and decline go to a GameHandler;
 * saveGame calls it without a null check, so setGameHandler must come before any roll or play.
 * Game id "-1" marks a local game, where the current player becomes the user and stats, chat and
 * bonus rolls are skipped.
 */
package com.renvifen.dice.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.chat.ChatActivity;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.game.EndOfTurnOverlayFragment;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.purchasing.IAP;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.widgets.FontTextView;
import com.renvifen.core.widgets.HaloButton;
import com.renvifen.core.widgets.ScalingTextView;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.R;
import com.renvifen.dice.analytics.DiceAnalytics;
import com.renvifen.dice.game.ui.FirstBonusRollDialog;
import com.renvifen.dice.game.ui.FirstFiveOfAKind;
import com.renvifen.dice.game.ui.FiveOfAKind;
import com.renvifen.dice.game.ui.MultipleFiveOfAKind;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.util.log.ILogger;
import com.renvifen.jarcore.util.log.NullLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameBoard
{
    /**
     * Key passed to LimitedEvent.isFirst when a five of a kind is rolled; it picks the first-time
     * celebration over the standard one.
     */
    private static final String EVENT_FIRST_FIVE_OF_A_KIND = "first_five_of_a_kind";

    public static final int ROLLS_PER_TURN = 3;
    /**
     * Length of a game in turns; loadGame shows TURNS_PER_GAME minus the user's turn count, e.g. a
     * turn count of 4 gives 9 turns left.
     */
    public static final int TURNS_PER_GAME = 13;

    public static final int GAME_OVER_REMATCH = 10;

    private static final String TAG = GameBoard.class.getCanonicalName();

    /**
     * Hosting activity: used for resources, dialogs, starting other screens, and finishing on load
     * failures.
     */
    private Activity activity;
    private ViewGroup root;
    private RelativeLayout gameboard;
    /**
     * Built in the constructor with the same dice array object that the constructor's loop fills
     * with DiceButtons afterwards.
     */
    private ScoreCalculator calculator;

    private Preferences prefs;
    /**
     * Starts as a NullLogger so the field is never null; the constructor replaces it with the
     * GameContext logger.
     */
    ILogger log = new NullLogger();

    /**
     * Set when the regular gameboard layout is missing and the tournament layout is used instead.
     * In that case chatButton, chatMessageCount, player2Text and player2Stats are never looked up
     * and stay null.
     */
    private boolean isTournament = false;

    /**
     * Five dice; index i is bound to the container with id diceIds[i], and RollDelegate.onDieCast
     * addresses dice by the same index.
     */
    private DiceButton[] dice = new DiceButton[5];

    private final int[] diceIds = {
            R.id.dice1,
            R.id.dice2,
            R.id.dice3,
            R.id.dice4,
            R.id.dice5,
    };

    /**
     * Parallel to subScoreIds and opponentSubScoreIds: entry i names the subtotal shown in cell i.
     * UPPERTOTAL appears twice because the upper total is drawn in both the top and bottom
     * upper-total cells.
     */
    private final DiceGame.SubScoreTypes[] subScoreTypeOrder = {
            DiceGame.SubScoreTypes.SUBTOTAL,
            DiceGame.SubScoreTypes.BONUS,
            DiceGame.SubScoreTypes.UPPERTOTAL,
            DiceGame.SubScoreTypes.UPPERTOTAL,
            DiceGame.SubScoreTypes.LOWERTOTAL,
            DiceGame.SubScoreTypes.TOTAL
    };

    private final int[] subScoreIds = {
            R.id.topSubtotal,
            R.id.topBonus,
            R.id.topUpperTotal,
            R.id.bottomUpperTotal,
            R.id.lowerTotal,
            R.id.player1ScoreText
    };

    private final int[] opponentSubScoreIds = {
            R.id.opponentTopSubtotal,
            R.id.opponentTopBonus,
            R.id.opponentTopUpperTotal,
            R.id.opponentBottomUpperTotal,
            R.id.opponentLowerTotal,
            R.id.player2ScoreText
    };

    /**
     * Indexed by position in DiceGame.ScoreTypes.values(). The constructor pairs them by index,
     * and updateScore reads game.getByScoreType(player, i) for cell i, so the order here must
     * match the enum order.
     */
    private final int[] scoreIds = {
            R.id.scoreOnes,
            R.id.scoreTwos,
            R.id.scoreThrees,
            R.id.scoreFours,
            R.id.scoreFives,
            R.id.scoreSixes,
            R.id.score3Kind,
            R.id.score4Kind,
            R.id.scoreHouse,
            R.id.scoreSmallStraight,
            R.id.scoreLargeStraight,
            R.id.score5Kind,
            R.id.scoreChance,
    };

    private final int[] opponentScoreIds = {
            R.id.opponentScoreOnes,
            R.id.opponentScoreTwos,
            R.id.opponentScoreThrees,
            R.id.opponentScoreFours,
            R.id.opponentScoreFives,
            R.id.opponentScoreSixes,
            R.id.opponentScore3Kind,
            R.id.opponentScore4Kind,
            R.id.opponentScoreHouse,
            R.id.opponentScoreSmallStraight,
            R.id.opponentScoreLargeStraight,
            R.id.opponentScore5Kind,
            R.id.opponentScoreChance,
    };

    /**
     * Ribbon views per score box, indexed by ScoreTypes.getId(). The five-of-a-kind slot holds 0
     * because that box never receives a +50 ribbon. hideAllMfokBanners still visits it, and
     * hideMfokBannerForType null-checks the lookup.
     */
    private final int[] bannerIds = {
            R.id.scoreBonusOnes,
            R.id.scoreBonusTwos,
            R.id.scoreBonusThrees,
            R.id.scoreBonusFours,
            R.id.scoreBonusFives,
            R.id.scoreBonusSixes,
            R.id.scoreBonus3Kind,
            R.id.scoreBonus4Kind,
            R.id.scoreBonusHouse,
            R.id.scoreBonusSmallStraight,
            R.id.scoreBonusLargeStraight,
            0,
            R.id.scoreBonusChance,
    };

    private final int[] opponentBannerIds = {
            R.id.opponentScoreBonusOnes,
            R.id.opponentScoreBonusTwos,
            R.id.opponentScoreBonusThrees,
            R.id.opponentScoreBonusFours,
            R.id.opponentScoreBonusFives,
            R.id.opponentScoreBonusSixes,
            R.id.opponentScoreBonus3Kind,
            R.id.opponentScoreBonus4Kind,
            R.id.opponentScoreBonusHouse,
            R.id.opponentScoreBonusSmallStraight,
            R.id.opponentScoreBonusLargeStraight,
            0,
            R.id.opponentScoreBonusChance
    };

    /**
     * Score types whose +50 ribbon is currently shown for the user; filled by
     * showMfokBannerForType and emptied by hideAllMfokBanners.
     */
    private List<DiceGame.ScoreTypes> mfokBannersActivePlayer   = new ArrayList<DiceGame.ScoreTypes>();
    /**
     * Same as above for the opponent's side of the scoreboard.
     */
    private List<DiceGame.ScoreTypes> mfokBannersInactivePlayer = new ArrayList<DiceGame.ScoreTypes>();

    /**
     * Score cell views, 13 per side to match scoreIds; opponent entries can be null when the
     * layout lacks them, and updateScore checks for that.
     */
    private final TextView[] scores         = new TextView[13];
    private final TextView[] opponentScores = new TextView[13];

    /**
     * Six subtotal cells per side, matching subScoreIds and subScoreTypeOrder.
     */
    private final TextView[] subScores         = new TextView[6];
    private final TextView[] opponentSubScores = new TextView[6];

    /**
     * Current game and the player viewing it. Both are set in loadGame, and most other methods
     * dereference them without checks, so loadGame must run first.
     */
    private DiceGame game;
    private long userId;
    private DicePlayer user;

    /**
     * Score the user previewed with assignScore; playListener commits it.
     */
    private DiceGame.ScoreTypes pendingScoreType;
    /**
     * -1 means no box is chosen yet; playListener shows NO_SCORE_SELECTED while it is negative and
     * resets it to -1 after each play.
     */
    private int pendingScore = -1;
    /**
     * True when the previewed box also earns the extra 50 for a repeat five of a kind;
     * playListener adds the 50 when it commits the score.
     */
    private boolean pendingMfok = false;
    /**
     * Cell currently showing a preview score, cleared by resetHilight.
     */
    private TextView hilighted;

    private RelativeLayout stats;

    private HaloButton rollButton;
    private ImageButton playButton;
    private ImageButton bonusButton;
    private ImageButton buyBonusButton;
    private HaloButton moreButton;
    private HaloButton helpButton;

    private TextView bonusRollsLeftText;
    private TextView rollsLeftText;
    private TextView lastMoveText;
    private ScalingTextView player1Text;
    private LinearLayout player1Stats;
    private HaloButton chatButton;
    private FontTextView chatMessageCount;
    private TextView turnsLeftText;

    private ScalingTextView player2Text;

    private LinearLayout scoreboard;

    private LinearLayout player2Stats;

    private ImageView userPicture;
    private ImageView opponentPicture;

    private TextView playerMfokSubtotal;
    private TextView opponentMfokSubtotal;

    /**
     * Receiver of save, play, rematch, forfeit and decline requests; set through setGameHandler.
     */
    private GameHandler gameHandler;

    public GameBoard(final Activity activity, ViewGroup root)
    {
        this.activity = activity;
        this.root = root;

        // Replaces the NullLogger with the shared GameContext logger.
        log = GameContext.getInstance().log();

        this.calculator = new ScoreCalculator(dice);

        // Looks for the regular layout first; if it is absent, the tournament layout is used and
        // isTournament switches off the chat and opponent-stats wiring below.
        gameboard = (RelativeLayout) root.findViewById(R.id.gameboardLayout);
        if (gameboard == null)
        {
            gameboard = (RelativeLayout) root.findViewById(R.id.gameboardTournamentLayout);
            isTournament = true;
        }

        // Each die is wrapped and hidden until loadGame restores a turn that has at least one
        // roll.
        for (int i = 0; i < diceIds.length; i++)
        {
            RelativeLayout diceContainer = (RelativeLayout) root.findViewById(diceIds[i]);
            dice[i] = new DiceButton(diceContainer);
            dice[i].hide();
        }

        // Walks the score types in enum order, so ScoreTypes.values() must have exactly as many
        // entries as scoreIds (13) or the lookups run off the array. The click goes on the cell's
        // parent RelativeLayout, and each listener captures its own type and cell so that a tap
        // previews that box.
        int i = 0;
        for (final DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values())
        {
            final TextView scoreText = (TextView) root.findViewById(scoreIds[i]);
            scores[i] = scoreText;

            ((RelativeLayout) scoreText.getParent()).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    assignScore(type, scoreText);
                }
            });

            // Can be null in layouts without opponent columns; updateScore guards each use.
            opponentScores[i] = (TextView) root.findViewById(opponentScoreIds[i]);

            i++;
        }

        for (i = 0; i < subScoreIds.length; i++)
        {
            subScores[i] = (TextView) root.findViewById(subScoreIds[i]);
            opponentSubScores[i] = (TextView) root.findViewById(opponentSubScoreIds[i]);
        }

        // Reserves Media players for the four sounds this class later plays through Media.play:
        // clicks on score selection, rolls, and the five-of-a-kind play.
        Media.reservePlayers(R.raw.button_click, 3);
        Media.reservePlayers(R.raw.dice_click, 3);
        Media.reservePlayers(R.raw.dice_roll, 1);
        Media.reservePlayers(R.raw.five_play, 1);

        // The opponent MFOK subtotal may be missing from the layout; updateScore null-checks it,
        // but not the player's own.
        playerMfokSubtotal = (TextView) root.findViewById(R.id.topMfokBonus);
        opponentMfokSubtotal = (TextView) root.findViewById(R.id.opponentTopMfokBonus);

        userPicture = (ImageView) root.findViewById(R.id.userPicture);
        opponentPicture = (ImageView) root.findViewById(R.id.opponentPicture);

        rollButton = (HaloButton) root.findViewById(R.id.rollButton);
        rollButton.setOnClickListener(rollListener);

        // Stays disabled until a roll has happened or loadGame finds the user already rolled this
        // turn.
        playButton = (ImageButton) root.findViewById(R.id.playButton);
        playButton.setEnabled(false);
        playButton.setOnClickListener(playListener);

        // Shares rollListener with the roll button; the listener tells a bonus roll apart by
        // checking whether this button is visible.
        bonusButton = (ImageButton) root.findViewById(R.id.bonusButton);
        bonusButton.setOnClickListener(rollListener);

        // Shown by checkBonusRolls only when no free bonus rolls remain and in-app purchases are
        // enabled.
        buyBonusButton = (ImageButton) root.findViewById(R.id.buyButton);
        buyBonusButton.setOnClickListener(buyListener);

        moreButton =(HaloButton) root.findViewById(R.id.moreButton);
        moreButton.setOnClickListener(moreListener);

        helpButton =(HaloButton) root.findViewById(R.id.helpButton);
        helpButton.setOnClickListener(helpListener);

        bonusRollsLeftText = (TextView) root.findViewById(R.id.bonusRollsLeftText);
        rollsLeftText = (TextView) root.findViewById(R.id.rollsLeftText);
        lastMoveText = (TextView) root.findViewById(R.id.lastMoveText);


        player1Text = (ScalingTextView) root.findViewById(R.id.player1Text);
        player1Stats = (LinearLayout) root.findViewById(R.id.player1Stats);
        // The tap logs analytics and opens the stats of whichever player id updateNames stored on
        // player1Text.
        player1Stats.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Application.getAnalytics().log(DiceAnalytics.GAME_stats_click, new Params().put("whose", "mine"));
                showStats(player1Text);
            }
        });

        // The tournament layout has no chat or second player panel, so these views are looked up
        // only for regular games.
        if (!isTournament)
        {
            chatButton = (HaloButton) root.findViewById(R.id.chatButton);
            chatButton.setOnClickListener(chatListener);

            chatMessageCount = (FontTextView) root.findViewById(R.id.chatMessageCount);
            chatMessageCount.setOnClickListener(chatListener);

            player2Text = (ScalingTextView) root.findViewById(R.id.player2Text);
            player2Stats = (LinearLayout) root.findViewById(R.id.player2Stats);
            player2Stats.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Application.getAnalytics().log(DiceAnalytics.GAME_stats_click, new Params().put("whose", "theirs"));
                    showStats(player2Text);
                }
            });
        }

        // Stats panels start hidden; loadGame makes them visible only for games whose id is not
        // "-1".
        setStatsVisibility(View.INVISIBLE);

        turnsLeftText = (TextView) root.findViewById(R.id.turnsLeftText);
        scoreboard = (LinearLayout) root.findViewById(R.id.scoreboard);

        prefs = Preferences.getInstance();

        // Both labels start blank; loadGame fills them once a game is loaded.
        turnsLeftText.setText("");
        lastMoveText.setText("");
    }

    /**
     * Opens the stats screen for the user id stored in the label's tag by updateNames. Local games
     * ("-1") have no server stats, so nothing happens for them.
     */
    private void showStats(ScalingTextView playerName)
    {
        if (!game.getGameId().equals("-1")) // no stats for the local game
        {
            long playerId = (Long) playerName.getTag(R.id.stats_button_user_id);
            Intents.Builder statsIntent = new Intents.Builder("stats.VIEW");
            statsIntent.add("user.id", Long.valueOf(playerId));
            activity.startActivity(statsIntent.toIntent());
        }
    }


    /**
     * Returns player2 when player1 is the signed-in user (from Preferences), otherwise player1. A
     * null player1 also yields player1. It uses the stored user id rather than the board's user,
     * which differs in local games.
     */
    private DicePlayer getOpponent()
    {
        return game.getPlayer1() != null && game.getPlayer1().getUserId() == prefs.getUserId() ? game.getPlayer2() : game.getPlayer1();
    }

    /**
     * Player 2 panels exist only outside tournaments, so they are touched only there.
     */
    private void setStatsVisibility(int visibility)
    {
        player1Stats.setVisibility(visibility);
        root.findViewById(R.id.pieChart1).setVisibility(visibility);
        if (!isTournament)
        {
            player2Stats.setVisibility(visibility);
            root.findViewById(R.id.pieChart2).setVisibility(visibility);
        }
    }

    /**
     * Resets the board and rebuilds it from game. It sets the overlay, picks user and opponent,
     * restores the dice of an unfinished turn, enables controls if it is the user's turn, draws
     * scores and names, and then handles the special states: a pending play, game over, exhausted
     * rolls, resignation or an unaccepted challenge. It is called on first load and again after a
     * local forfeit.
     */
    public void loadGame(DiceGame game)
   {
       this.game = game;

       // The overlay is hidden while it is the user's turn in an unfinished game or in any local
       // game; otherwise it shows the end-of-game or end-of-turn view and maximizes it. Tournament
       // games skip the overlay entirely.
       if (!game.isTournament())
       {
           if (game.getGameOverDate() == null && (game.getCurrentPlayerId() == prefs.getUserId() || game.getGameId().equals("-1")))
           {
               EndOfTurnOverlayFragment.hide();
           }
           else
           {
               if(game.getGameOverDate() != null)
               {
                   EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_GAME, game);
               }
               else
               {
                   EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_TURN, game);
               }
               EndOfTurnOverlayFragment.maximize();
           }
       }

       // Bonus controls and all buttons start off on every load; checkBonusRolls and the turn
       // check below turn them back on where they apply.
       bonusButton.setVisibility(View.GONE);
       buyBonusButton.setVisibility(View.GONE);
       bonusRollsLeftText.setVisibility(View.GONE);

       if (!isTournament)
       {
           chatButton.setVisibility(game.getGameId().equals("-1") ? View.GONE : View.VISIBLE);
       }

       rollButton.setEnabled(false);
       playButton.setEnabled(false);

       // Dice are unselected and hidden so nothing carries over from a previously loaded game.
       for (DiceButton die: dice)
       {
           die.unselect();
           die.hide();
       }

       // This local Long shadows the userId field. In a local game it becomes the current player,
       // so the board always takes the side of whoever is to move.
       Long userId = prefs.getUserId();

       if("-1".equals(game.getGameId()))
       {
           userId = game.getCurrentPlayerId();
       }
       else
       {
           setStatsVisibility(View.VISIBLE);
       }

       // The user is the player whose id matches; the other one becomes the opponent, whose avatar
       // and name are drawn on the opposite side.
       DicePlayer opponent;
       if (game.getPlayer1().getUserId() == userId)
       {
           user = game.getPlayer1();
           opponent = game.getPlayer2();
       }
       else
       {
           user = game.getPlayer2();
           opponent = game.getPlayer1();
       }

       // String concatenation turns a null URL into "null", so the avatar is skipped both when the
       // URL is null and when it is the literal text "null".
       if(!"null".equals(""+user.getPictureUrlMedium()))
       {
           Avatars.setAvatar(userPicture, user.getPictureUrlMedium(), user.getUserId());
       }

       // The opponent picture view is absent in some layouts, so it is only set when present.
       if (opponentPicture!=null)
       {
           Avatars.setAvatar(opponentPicture, opponent.getPictureUrlMedium(), opponent.getUserId());
           opponentPicture.setVisibility(View.VISIBLE);
       }

       // Load state if any.

       int rollsDone = 0;
       int turnsLeft = TURNS_PER_GAME;

       // Restores the user's dice from prepareTurn. A true rollDice entry marks a die that will
       // roll again (unselected) and false a held one (selected); e.g.
       // {true,false,true,true,false} holds dice 2 and 5. Dice appear only when the state shows at
       // least one roll this turn; otherwise they are hidden and unselected.
       DiceState userState = game.prepareTurn(userId);

       if (userState != null)
       {
           int[] diceValues = userState.getCurrentTurn();
           boolean[] diceSet = userState.getRollDice();

           for (int i = 0; i < dice.length; i++)
           {
               if (diceValues != null)
               {
                   dice[i].setValue(diceValues[i]);
                   if (diceSet != null && diceSet[i])
                   {
                       dice[i].unselect();
                   }
                   else
                   {
                       dice[i].select();
                   }
               }

               if ( (userState != null) && userState.getMove() != 0)
               {
                   dice[i].show();
               }
               else
               {
                   dice[i].hide();
                   dice[i].unselect();
               }
           }
       }

       // Turns left and rolls done come from the user's own state; without a state the defaults of
       // 13 turns and 0 rolls stand.
       if (user.getState() != null)
       {
           turnsLeft = TURNS_PER_GAME - user.getState().getTurnCount();
           rollsDone = user.getState().getMove();
       }

       // Only the player to move may roll or touch dice, and play is enabled once at least one
       // roll is on record.
       if (game.getCurrentPlayerId() == userId)
       {
           rollButton.setEnabled(true);
           enableDice();

           if (rollsDone >= 1)
           {
                playButton.setEnabled(true);
           }
       }
       else
       {
           playButton.setEnabled(false);
           rollButton.setEnabled(false);
           disableDice();
       }

       // Uses a plurals resource so that, for example, 1 and 9 turns get their proper forms.
       turnsLeftText.setText(activity.getResources().getQuantityString(R.plurals.turns_left, turnsLeft, turnsLeft));

       // The label shows the number of rolls already made (e.g. "2"), not the remaining rolls, and
       // stays blank before the first roll.
       rollsLeftText.setText( (rollsDone != 0 ? rollsDone : "")+"" );

       // The last move belongs to the player who is not current, since the turn has already
       // passed; e.g. when player1 is to move, player2's name is used.
       if (game.getLastMoveDate() != null)
       {
           String username = null;
           if (game.getCurrentPlayerId() == game.getPlayer1().getUserId())
           {
               username = game.getPlayer2().getName();
           }
           else
           {
               username = game.getPlayer1().getName();
           }

           // Refusals and resignations are shown as the name plus the move text; any other move is
           // prefixed with the localized "played" string.
           if ("refused challenge".equals(game.getLastMove()))
           {
               lastMoveText.setText(username + " " + game.getLastMove());
           }
           else if ("resigned".equals(game.getLastMove()))
           {
               lastMoveText.setText(username + " " + game.getLastMove());
           }
           else
           {
               lastMoveText.setText(activity.getString(R.string.played, username) + " " + game.getLastMove());
           }
       }

       // Scores must be drawn before names because updateScore also pushes the total onto the
       // DicePlayer objects; both need user set above.
       updateScore();

       // Update Player 1 & Player 2 Names (attach userid to names)
       updateNames();

       // Check for game state.
       if (!"-1".equals(game.getGameId()) && user.getState() != null
               && user.getState().isNeedsToPlay()
               && game.getCurrentPlayerId() == user.getUserId() )
       {
           // Needs to play a score.
           rollButton.setEnabled(false);
           playButton.setEnabled(false);
           disableDice();

           // The user's state says a score still has to be played on their turn, so all controls
           // stay disabled and the handler is told to finish that play.
           if (gameHandler != null)
           {
               gameHandler.onPlay(game, user.getState());
           }
       }
       else if (game.getGameOverDate() != null)
       {
           // A finished game locks every control; tournament games also jump to the post-game
           // screen.
           setGameOverState();
       }
       else
       {
           // Three rolls used up: rolling stops and checkBonusRolls decides whether a free or
           // bought bonus roll is offered.
           if (rollsDone >= 3)
           {
               rollButton.setEnabled(false);
               disableDice();
               checkBonusRolls();
           }

           // Once someone has resigned, no further rolls are allowed even if it is still the
           // user's turn.
           if (game.getResigningPlayerId() > 0)
           {
               rollButton.setEnabled(false);
               disableDice();
           }


           // Allow player 2 to confirm the challenge
           if (!game.getGameId().equals("-1")
                   && user.getUserId() == game.getPlayer2().getUserId()
                   && !game.isGameAccepted())
           {
               // Player 2 sees the challenge prompt until they accept it; OK marks the game
               // accepted and saves, No declines it through the handler.
               confirmGame();
           }
       }
   }

    /**
     * Also called 100 ms after a roll with rolls left, and when the all-dice-held dialog is
     * confirmed.
     */
    public void enableRollButton()
    {
        rollButton.setEnabled(true);
    }

    private void disableDice()
    {
        for (DiceButton button : dice)
        {
            button.setEnabled(false);
        }
    }

    private void enableDice()
    {
        for (DiceButton button : dice)
        {
            button.setEnabled(true);
        }
    }

    /**
     * Offers a bonus roll after the third roll of a turn, only to the player to move and never in
     * local games. Free rolls left and none used this turn: the bonus button appears with the
     * count, e.g. "2". No free rolls, none used and IAP enabled: the buy button appears instead.
     * In both cases dice are re-enabled so holds can change before the extra roll.
     */
    private void checkBonusRolls()
    {
        if ("-1".equals(game.getGameId())) return;
        
        if (user.getUserId() == game.getCurrentPlayerId())
        {
            // show any available bonus rolls right away.
            if (game.getBonusRollCount() > 0 && !game.isUsedBonusRoll())
            {
                bonusButton.setVisibility(View.VISIBLE);
                bonusButton.setEnabled(true);
                bonusRollsLeftText.setText("" + game.getBonusRollCount());
                bonusRollsLeftText.setVisibility(View.VISIBLE);
                enableDice();

                // A turn count of 0 means this is the user's first turn, when the first-bonus-roll
                // dialog may be shown.
                if (user.getState().getTurnCount() == 0)
                {
                    FirstBonusRollDialog.showIfNotShown(activity, false);
                }
            }
            else if (!game.isUsedBonusRoll())
            {
                if (IAP.isEnabled())
                {
                    bonusButton.setVisibility(View.GONE);
                    buyBonusButton.setVisibility(View.VISIBLE);
                    buyBonusButton.setEnabled(true);
                }
                enableDice();
            }
        }
    }

    /**
     * Redraws both score columns and all subtotals from game. Ribbons are hidden first so that
     * only the boxes that still qualify get one. For every box except five of a kind, a stored
     * value of 50 or more is treated as holding an extra 50 bonus: 50 is removed from the shown
     * number and a finalized ribbon is drawn, e.g. a stored 72 shows as 22 with a ribbon. A value
     * of -1 means the box is empty and is shown blank.
     */
    private void updateScore()
    {
        hideAllMfokBanners();

        DiceGame.GamePlayers activePlayer;
        if (user.getUserId() == game.getPlayer1().getUserId())
        {
            activePlayer = DiceGame.GamePlayers.PLAYER1;
        }
        else
        {
            activePlayer = DiceGame.GamePlayers.PLAYER2;
        }

        DiceGame.GamePlayers inactivePlayer = (activePlayer == DiceGame.GamePlayers.PLAYER1) ? DiceGame.GamePlayers.PLAYER2 : DiceGame.GamePlayers.PLAYER1;

        for (int i = 0; i < scores.length; i++)
        {
            int score = game.getByScoreType(activePlayer, i);

            if (score != -1)
            {
                // If this player has an MFOK in this box, show the MFOK banner and subtract 50 from the box.
                if (i != DiceGame.ScoreTypes.KIND5.getId() && score >= 50)
                {
                    // Finalized ribbon on the user's side, then the box shows its base score.
                    showMfokBannerForType(DiceGame.ScoreTypes.values()[i], activePlayer, true);
                    score -= 50;
                }

                scores[i].setText("" + score);
            }
            else
            {
                scores[i].setText("");
            }

            int opponentScore = game.getByScoreType(inactivePlayer, i);

            if (opponentScore != -1)
            {

                // If this player has an MFOK in this box, show the MFOK banner and subtract 50 from the box.
                if (i != DiceGame.ScoreTypes.KIND5.getId() && opponentScore >= 50)
                {
                    // Same split for the opponent's column, whose ribbons use the alternate
                    // drawable.
                    showMfokBannerForType(DiceGame.ScoreTypes.values()[i], inactivePlayer, true);
                    opponentScore -= 50;
                }


                if (opponentScores[i] != null)
                {
                    opponentScores[i].setText("" + opponentScore);
                }
            }
            else
            {
                if (opponentScores[i] != null)
                {
                    opponentScores[i].setText("");
                }
            }
        }

        // Cell i shows subScoreTypeOrder[i]; missing cells in the layout are skipped.
        for (int i = 0; i < subScores.length; i++)
        {
            if (subScores[i] != null)
            {
                subScores[i].setText("" + game.getScore(activePlayer, subScoreTypeOrder[i]));
            }

            if (opponentSubScores[i] != null)
            {
                opponentSubScores[i].setText("" + game.getScore(inactivePlayer, subScoreTypeOrder[i]));
            }
        }

        // set mfok for active player.
        int mfokSubTotal = game.getScore(activePlayer, DiceGame.SubScoreTypes.MFOKUPPERTOTAL);
        // The MFOK upper subtotal is shown only when positive; zero hides the cell.
        if (mfokSubTotal > 0)
        {
            playerMfokSubtotal.setText("" + mfokSubTotal);
            playerMfokSubtotal.setVisibility(View.VISIBLE);
        }
        else
        {
            playerMfokSubtotal.setVisibility(View.GONE);
        }

        // set mfok for opponent.
        int opponentMfokSubTotal = game.getScore(inactivePlayer, DiceGame.SubScoreTypes.MFOKUPPERTOTAL);
        if (opponentMfokSubTotal > 0)
        {
            if (opponentMfokSubtotal != null)
            {
                opponentMfokSubtotal.setText("" + opponentMfokSubTotal);
                opponentMfokSubtotal.setVisibility(View.VISIBLE);
            }
        }
        else if (opponentMfokSubtotal != null)
        {
            opponentMfokSubtotal.setVisibility(View.GONE);
        }

        DiceGame.GamePlayers player;
        if (user.getUserId() == game.getPlayer1().getUserId())
        {
            player = DiceGame.GamePlayers.PLAYER1;
        }
        else
        {
            player = DiceGame.GamePlayers.PLAYER2;
        }

        // Copies the game total onto the user object. In local games the opponent's total is
        // copied as well, since both players' objects are shown from this board.
        user.setScore(game.getScore(player, DiceGame.SubScoreTypes.TOTAL));

        if (game.getGameId().equals("-1"))
        {
            DiceGame.GamePlayers opponent = (player == DiceGame.GamePlayers.PLAYER1) ? DiceGame.GamePlayers.PLAYER2 : DiceGame.GamePlayers.PLAYER1;
            DicePlayer opponentPlayer = (opponent == DiceGame.GamePlayers.PLAYER1) ? game.getPlayer1() : game.getPlayer2();
            opponentPlayer.setScore(game.getScore(opponent, DiceGame.SubScoreTypes.TOTAL));
        }
    }

    /**
     * Clears the preview. This is safe only because assignScore only previews cells that were
     * empty, so blanking restores the original text, and the colour goes back to white.
     */
    private void resetHilight()
    {
        if (hilighted != null)
        {
            hilighted.setText("");
            hilighted.setTextColor(Color.parseColor("#FFFFFF"));
            hilighted = null;
        }
    }

    /**
     * Previews a score in an empty cell. It requires a player state, at least one roll this turn,
     * and a turn that is not over. Any earlier preview is cleared and scores are redrawn first, so
     * only one cell shows a pending value at a time. The score comes from the calculator on the
     * current dice.
     */
    private void assignScore(final DiceGame.ScoreTypes type, final TextView target)
    {
        if (target != null
            && (target.getText() == null || target.getText().equals(""))
            && user != null && user.getState() != null && user.getState().getMove() != 0 && !user.getState().isTurnOver())
        {
            resetHilight();
            updateScore();

            pendingScore = calculator.calculate(type);
            pendingMfok = false;

            // Extra-50 rule: the chosen box is not five of a kind, the five-of-a-kind box already
            // holds 50, and the dice show five of a kind again. The preview then shows the base
            // score with a blank ribbon, and play adds 50; e.g. a base of 20 is sent as 70.
            if (type != DiceGame.ScoreTypes.KIND5
                && user.getState().getScore(DiceGame.ScoreTypes.KIND5) == 50
                && calculator.calculate(DiceGame.ScoreTypes.KIND5) == 50)
            {
                pendingMfok = true;
            }

            pendingScoreType = type;
            hilighted = target;
            target.setText(Integer.toString(pendingScore));
            // The preview colour marks the value as not yet committed until play is pressed.
            target.setTextColor(Color.parseColor("#55AABB"));

            if (pendingMfok)
            {
                showMfokBannerForType(type, game.getPlayer1().getUserId() == user.getUserId() ? DiceGame.GamePlayers.PLAYER1 : DiceGame.GamePlayers.PLAYER2, false);
            }

            // Enabling play here is what lets playListener commit pendingScore.
            Media.play(R.raw.button_click);
            playButton.setEnabled(true);
        }
    }

    /**
     * Fills both name labels and the turn and win indicators. player1Text always shows the user
     * and player2Text the opponent. Each label's tag stores the user id that showStats reads.
     */
    private void updateNames()
    {
        // True when the opponent's name differs from their display name; the user's own label then
        // shows its display name, otherwise its plain name.
        boolean dn = true;
        if (user == game.getPlayer1())
        {
            dn = !game.getPlayer2().getName().equals(game.getPlayer2().getDisplayName());
        }
        else
        {
            dn = !game.getPlayer1().getName().equals(game.getPlayer1().getDisplayName());
        }

        if (user == game.getPlayer1())
        {
            player1Text.setText(dn ? game.getPlayer1().getDisplayName() : game.getPlayer1().getName());
            player1Text.setTag(R.id.stats_button_user_id, game.getPlayer1().getUserId());
            if (player2Text != null)
            {
                player2Text.setText(game.getPlayer2().getDisplayName());
                player2Text.setTag(R.id.stats_button_user_id, game.getPlayer2().getUserId());
            }
        }
        else
        {
            player1Text.setText(game.getPlayer2().getDisplayName());
            player1Text.setTag(R.id.stats_button_user_id, game.getPlayer2().getUserId());
            if (player2Text != null) {
                player2Text.setText(dn ? game.getPlayer1().getDisplayName() : game.getPlayer1().getName());
                player2Text.setTag(R.id.stats_button_user_id, game.getPlayer1().getUserId());
            }
        }

        // indicator1 is the user's marker and indicator2 the opponent's; indicator2 may be missing
        // in the tournament layout.
        ImageView indicator1 = (ImageView) root.findViewById(R.id.indicator1);
        ImageView indicator2 = (ImageView) root.findViewById(R.id.indicator2);

        // After game over the winner gets the win icon. A winning id of 0 or less that is not the
        // user's leaves both indicators as they were. During play the turn icon marks whoever is
        // to move.
        if (game.getGameOverDate() != null)
        {
            if (game.getWinningPlayerId() == user.getUserId())
            {
                indicator1.setImageResource(R.drawable.indicator_win);
                indicator1.setVisibility(View.VISIBLE);

                if (indicator2 != null)
                {
                    indicator2.setVisibility(View.GONE);
                }
            }
            else if (game.getWinningPlayerId() > 0)
            {
                if (indicator2 != null)
                {
                    indicator2.setImageResource(R.drawable.indicator_win);
                    indicator2.setVisibility(View.VISIBLE);
                }

                indicator1.setVisibility(View.GONE);
            }
        }
        else
        {
            if (game.getCurrentPlayerId() == user.getUserId())
            {
                indicator1.setImageResource(R.drawable.indicator);
                indicator1.setVisibility(View.VISIBLE);

                if (indicator2 != null)
                {
                    indicator2.setVisibility(View.GONE);
                }
            }
            else
            {
                if (indicator2 != null)
                {
                    indicator2.setImageResource(R.drawable.indicator);
                    indicator2.setVisibility(View.VISIBLE);
                }

                indicator1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Roll Button
     */
    private View.OnClickListener rollListener = new View.OnClickListener()
    {
        // Builds a RollDelegate for this roll and hands it to game.roll, which calls back as the
        // roll proceeds.
        @Override
        public void onClick(View v)
        {
            final GameBoard gameboard = GameBoard.this;

            DiceGame.RollDelegate delegate = new DiceGame.RollDelegate()
            {
                @Override
                public void onStart()
                {
                    // Rolling is blocked while the dice animate; onEnd re-enables it if rolls
                    // remain.
                    gameboard.rollButton.setEnabled(false);
                    Media.play(R.raw.dice_roll);
                }

                @Override
                public void onBonusRollUsed(boolean free)
                {
                    // Free and paid bonus rolls are logged separately, and the bonus controls are
                    // hidden once the roll is spent.
                    if (free)
                    {
                        Application.getAnalytics().log(DiceAnalytics.GAME_bonusroll_used_free);
                    }
                    else
                    {
                        Application.getAnalytics().log(DiceAnalytics.GAME_bonusroll_used_paid);
                    }

                    bonusButton.setVisibility(View.GONE);
                    bonusRollsLeftText.setVisibility(View.GONE);
                }

                @Override
                public void onAllSelected()
                {
                    // Every die is held, so nothing would roll; the dialog's OK re-enables the
                    // roll button.
                    rollButton.setEnabled(false);
                    dialog(DialogTypes.ALL_DICE_SELECTED, null);
                }

                @Override
                public boolean onDieCast(int index, final int value, long start)
                {
                    // Held dice return false and keep their face. Rolling dice get their new value
                    // and an animation that starts after start milliseconds, so the dice tumble in
                    // a staggered order. The value is applied again 10 ms after that offset,
                    // posted through the roll button's handler.
                    Animation roll = AnimationUtils.loadAnimation(activity, R.animator.dice_roll);
                    final DiceButton die = gameboard.dice[index];
                    
                    if (die.isSelected())
                    {
                        return false;
                    }

                    die.setValue(value);
                    die.prepareRoll();
                    roll.setStartOffset(start);
                    die.animate(roll);
                    
                    gameboard.rollButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            die.setValue(value);
                        }
                    }, 10 + start);

                    return true;
                }

                @Override
                public void onEnd()
                {
                    // Reads the roll count from the user's state, e.g. 2 after the second roll.
                    // From the second roll on, an interstitial is cached unless a promo owns the
                    // turn end or the game is a tournament. The game is saved and the roll logged
                    // before the buttons are reset.
                    if (!game.isUsedBonusRoll())
                    {
                        bonusButton.setVisibility(View.GONE);
                        bonusRollsLeftText.setVisibility(View.GONE);
                    }

                    int rollsDone = gameboard.user.getState().getMove();
                    gameboard.rollsLeftText.setText("" + rollsDone);

                    if (rollsDone > 1 && !PromoController.isTurnEnd() && !game.isTournament())
                    {
                        InterstitialManager.getInstance().cacheAd();
                    }

                    saveGame();
                    Application.getAnalytics().log(DiceAnalytics.GAME_roll, new Params().put("roll_number", rollsDone));

                    // The third roll ends normal rolling and may offer a bonus roll; earlier rolls
                    // re-enable the button after 100 ms.
                    if (rollsDone >= 3)
                    {
                        gameboard.rollButton.setEnabled(false);
                        checkBonusRolls();
                    }
                    else
                    {
                        // Timer tasks run off the UI thread, so the button change is posted with
                        // runOnUiThread; cancelling the timer inside its one task ends its thread.
                        final Timer t = new Timer();
                        t.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                t.cancel();
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        gameboard.enableRollButton();
                                    }

                                });
                            }

                        }, 100);
                    }

                    // After any roll a score may be played; the old preview is cleared because it
                    // was computed from the previous dice.
                    playButton.setEnabled(true);
                    gameboard.resetHilight();

                    // The celebration needs a five of a kind on the dice and a five-of-a-kind box
                    // that is not 0, so a box already scratched with 0 shows nothing. A box
                    // holding 50 gives the multiple variant; otherwise the first-time variant is
                    // used if the event is new, else the standard one.
                    if (gameboard.calculator.calculate(DiceGame.ScoreTypes.KIND5) == 50
                        && gameboard.user.getState().getScore(DiceGame.ScoreTypes.KIND5) != 0)
                    {
                        WinMoment wm;
                        if (gameboard.user.getState() != null
                            && gameboard.user.getState().getScore(DiceGame.ScoreTypes.KIND5) == 50)
                        {
                            wm = new MultipleFiveOfAKind(activity, scoreboard);
                        }
                        else if (LimitedEvent.isFirst(EVENT_FIRST_FIVE_OF_A_KIND))
                        {
                            wm = new FirstFiveOfAKind(activity, scoreboard);
                        }
                        else
                        {
                            wm = new FiveOfAKind(activity, scoreboard);
                        }

                        wm.show(GameBoard.this.gameboard);
                    }
                }

                @Override
                public void onFailure(Throwable t, String message)
                {
                    // Any failure in the roll ends the screen with a short notice.
                    Toast.makeText(activity, "Something went wrong loading the game. Try again!", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            };

            // The same listener serves both buttons; a visible bonus button turns the roll into a
            // bonus roll.
            boolean isBonusRoll = bonusButton.getVisibility() == View.VISIBLE;

            // Without a game or dice there is nothing to roll, so the screen closes with the same
            // notice.
            if ( (game != null) && (dice != null) )
            {
                game.roll(delegate, dice.length, gameboard.user, isBonusRoll);
            }
            else
            {
                Toast.makeText(activity, "Something went wrong loading the game. Try again!", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    };

    /**
     * Logs the buy click and store view, then opens the store with a slide transition.
     */
    private View.OnClickListener buyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Application.getAnalytics().log(DiceAnalytics.GAME_bonusroll_buy_click);
            Params params = new Params();
            params.put("source", "button");
            Application.getAnalytics().log(Analytics.PURCH_store_shown, params);
            Intents.Builder builder = new Intents.Builder("store.VIEW");
            activity.startActivity(builder.toIntent());
            activity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };

    /**
     * Opens chat for this game, with the signed-in user as recipient and the opponent from
     * getOpponent as sender; a missing game closes the screen instead.
     */
    private View.OnClickListener chatListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(game == null)
            {
                Toast.makeText(activity, "Something went wrong loading the game. Try again!", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
            else
            {
                DicePlayer opponent = getOpponent();

                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("game.id", game.getGameId());
                intent.putExtra("com.renvifen.core.push.recipientId", prefs.getUserId());
                intent.putExtra("com.renvifen.core.push.senderId", opponent.getUserId());
                intent.putExtra(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, opponent.getDisplayName());
                activity.startActivity(intent);
            }
        }
    };

    private View.OnClickListener helpListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intents.Builder helpIntent = new Intents.Builder("help.VIEW");
            activity.startActivity(helpIntent.toIntent());
        }
    };

    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The more button reuses the activity's options menu.
            activity.openOptionsMenu();
        }
    };

    /**
     * Commits the previewed score. It does nothing but warn when no box is chosen. Otherwise it
     * locks all controls, writes the summary, sends the score to game.play (plus 50 when
     * pendingMfok), redraws, notifies the handler, saves, and finally resets pendingScore to -1 so
     * a second tap cannot play again.
     */
    private View.OnClickListener playListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final GameBoard gameboard = GameBoard.this;

            if (gameboard.pendingScore < 0)
            {
                gameboard.dialog(DialogTypes.NO_SCORE_SELECTED, null);
            }
            else
            {
                // An interstitial is cached only when ads are on and a promo does not own the turn
                // end.
                if (AdController.adsEnabled())
                {
                    if(!PromoController.isTurnEnd())
                    {
                        InterstitialManager.getInstance().cacheAd();
                    }
                }

                gameboard.resetHilight();
                gameboard.rollButton.setEnabled(false);

                bonusButton.setVisibility(View.GONE);
                buyBonusButton.setVisibility(View.GONE);
                bonusRollsLeftText.setVisibility(View.GONE);
                disableDice();

                // Built before play so the summary text and top bar use the base score; the extra
                // 50 is not part of it.
                final String summary = updateSummary();

                // e.g. a base of 20 with pendingMfok gives 70; 50 or more also plays the
                // five-of-a-kind sound.
                int _pendingScore = gameboard.pendingMfok ? gameboard.pendingScore + 50 : gameboard.pendingScore;

                if (_pendingScore >= 50)
                {
                    Media.play(R.raw.five_play);
                }

                DiceState state = gameboard.game.play(gameboard.pendingScoreType, _pendingScore, summary);

                // The redraw reads the stored value back, so a committed bonus box shows its base
                // score with a finalized ribbon.
                updateScore();

                if (gameHandler != null)
                {
                    gameHandler.onPlay(game, state);
                }

                final DiceGame.GamePlayers player = (gameboard.user.getUserId() == gameboard.game.getPlayer1().getUserId()) ? DiceGame.GamePlayers.PLAYER1 : DiceGame.GamePlayers.PLAYER2;
                final DiceGame.GamePlayers opponent  = (player == DiceGame.GamePlayers.PLAYER1) ? DiceGame.GamePlayers.PLAYER2 : DiceGame.GamePlayers.PLAYER1;

                // Replaces the blank preview ribbon with the finalized one for the box just
                // played.
                if (gameboard.pendingMfok)
                {
                    showMfokBannerForType(gameboard.pendingScoreType, player, true);
                }

                gameboard.playButton.setEnabled(false);
                Application.getAnalytics().log(DiceAnalytics.GAME_play, new Params().put("rolls_used", gameboard.user.getState() != null ? gameboard.user.getState().getMove() : 0));
                // Saving after game.play makes the stored game include the move.
                saveGame();

                pendingScore = -1;

                showFirstTurnOverlay();
            }
        }
    };

    /**
     * Maps pendingScoreType to its "played" string, with chance as the fallback. The top bar gets
     * the player's name, base score and type; the shorter score-and-type text is returned for
     * game.play, e.g. "25 " followed by the full house string.
     */
    private String updateSummary()
    {
        final int summaryType;

        switch (pendingScoreType)
        {
            case ONES:
                summaryType = R.string.played_ones;
                break;
            case TWOS:
                summaryType = R.string.played_twos;
                break;
            case THREES:
                summaryType = R.string.played_threes;
                break;
            case FOURS:
                summaryType = R.string.played_fours;
                break;
            case FIVES:
                summaryType = R.string.played_fives;
                break;
            case SIXES:
                summaryType = R.string.played_sixes;
                break;
            case KIND3:
                summaryType = R.string.played_3ofkind;
                break;
            case KIND4:
                summaryType = R.string.played_4ofkind;
                break;
            case FULL_HOUSE:
                summaryType = R.string.played_fullhouse;
                break;
            case SMALL_STRAIGHT:
                summaryType = R.string.played_smallstraight;
                break;
            case LARGE_STRAIGHT:
                summaryType = R.string.played_largestraight;
                break;
            case KIND5:
                summaryType = R.string.played_5ofkind;
                break;
            default:
                summaryType = R.string.played_chance;
        }

        final String username = this.user.getName();

        final String summaryTopBar = activity.getString(R.string.played, username) + " " + pendingScore + " " + activity.getString(summaryType);
        String summaryBottomBar = pendingScore + " " + activity.getString(summaryType);

        lastMoveText.setText(summaryTopBar);
        return summaryBottomBar;
    }

   /**
    * Locks every control. For tournaments it also refreshes tournament data, opens the post-game
    * screen for this game id and finishes the activity.
    */
   private void setGameOverState()
   {
       rollButton.setEnabled(false);
       playButton.setEnabled(false);

       for (DiceButton die : dice)
       {
           die.setEnabled(false);
       }

       if (this.game.isTournament())
       {
           Intents.Builder postGameIntent = new Intents.Builder("postGame.VIEW");
           postGameIntent.add("game.id", game.getGameId());
           TournamentController.getInstance().populateFromServer();

           if (activity != null)
           {
               activity.startActivity(postGameIntent.toIntent());
               activity.finish();
           }
       }
   }

    /**
     * The badge hides at zero or below and shows the count otherwise; it exists only outside
     * tournaments.
     */
    public void setUnreadMessageCount(int count)
    {
        if (chatMessageCount != null)
        {
            chatMessageCount.setText("" + count);
            chatMessageCount.setVisibility(count < 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Only the player to move may forfeit; otherwise a dialog explains why. Local games are
     * resolved by LocalGameManager, saved and reloaded at once. Remote games pass the forfeit to
     * the handler with the user's state version, and scores are redrawn in both cases.
     */
    public void forfeit()
    {
        if (game.getCurrentPlayerId() != user.getUserId())
        {
            // not this player's turn
            Application.getAnalytics().log(DiceAnalytics.GAME_forfeit_notyourturn);
            this.dialog(DialogTypes.FORFEIT_WRONG_TURN, null);
        }
        else
        {
            game.setResigningPlayerId(user.getUserId());

            if (game.getGameId().equals("-1"))
            {
                LocalGameManager.forfeit(game, user);
                saveGame();
                loadGame(game);
            }
            else
            {
                if (gameHandler != null)
                {
                    gameHandler.onForfeit(game, user.getStateVersion());
                }
            }

            updateScore();
        }
    }

    /**
     * Hands the game to the handler whenever a game and user are loaded; the handler is not
     * null-checked here.
     */
    public void saveGame()
    {
        if (game != null && user != null)
        {
            gameHandler.onSave(game);
        }
    }

    public void declineGame()
    {
        if (gameHandler != null)
        {
            gameHandler.onDecline(game);
        }
    }

    /**
     * The overlay appears after a play only if this LimitedEvent key reports a first occurrence,
     * and the close button dismisses it.
     */
    private void showFirstTurnOverlay()
    {
        if (LimitedEvent.isFirst("first_turn_overlay"))
        {
            final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
            dialog.setContentView(R.layout.game_first_turn_overlay);
            dialog.show();

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Null until loadGame has been called.
     */
    public DiceGame getGame()
    {
        return this.game;
    }


    private void showMfokBannerForType(DiceGame.ScoreTypes type, DiceGame.GamePlayers player, boolean finalized)
    {
        // ScoreTypes are zero-based.
        hideMfokBannerForType(type, player);

        // Decides the side by comparing the user object with player1. The user's side gets a
        // finalized or blank preview ribbon, the opponent's side the alternate one. The view is
        // looked up by type.getId(), so a type whose banner id is 0 must not reach here.
        final DiceGame.GamePlayers activePlayer;
        if (user == game.getPlayer1())
        {
            activePlayer = DiceGame.GamePlayers.PLAYER1;
        }
        else
        {
            activePlayer = DiceGame.GamePlayers.PLAYER2;
        }

        if (player == activePlayer)
        {
            ImageView mfokBanner = (ImageView) scoreboard.findViewById(bannerIds[type.getId()]);
            if (finalized)
            {
                mfokBanner.setBackgroundResource(R.drawable.bonus_plus_50_ribbon);
            }
            else
            {
                mfokBanner.setBackgroundResource(R.drawable.bonus_plus_50_ribbon_blank);
            }
            mfokBanner.setVisibility(View.VISIBLE);
            mfokBannersActivePlayer.add(type);
        }
        else
        {
            ImageView mfokBanner = (ImageView) scoreboard.findViewById(opponentBannerIds[type.getId()]);
            mfokBanner.setBackgroundResource(R.drawable.bonus_plus_50_ribbon_alt);
            mfokBanner.setVisibility(View.VISIBLE);
            mfokBannersInactivePlayer.add(type);
        }
    }

    /**
     * Hides one ribbon on the given side; missing views are ignored, which also covers the 0 id of
     * the five-of-a-kind slot.
     */
    private void hideMfokBannerForType(DiceGame.ScoreTypes type, DiceGame.GamePlayers player)
    {
        final DiceGame.GamePlayers activePlayer;
        if (user.getUserId() == game.getPlayer1().getUserId())
        {
            activePlayer = DiceGame.GamePlayers.PLAYER1;
        }
        else
        {
            activePlayer = DiceGame.GamePlayers.PLAYER2;
        }

        if (player == activePlayer)
        {
            ImageView mfokBanner = (ImageView) activity.findViewById(bannerIds[type.getId()]);
            if (mfokBanner != null)
            {
                mfokBanner.setVisibility(View.GONE);
            }
        }
        else
        {
            ImageView mfokBanner = (ImageView) activity.findViewById(opponentBannerIds[type.getId()]);
            if (mfokBanner != null)
            {
                mfokBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears every ribbon on both sides, along with both tracking lists.
     */
    private void hideAllMfokBanners()
    {
        for (DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values())
        {
            hideMfokBannerForType(type, DiceGame.GamePlayers.PLAYER1);
            hideMfokBannerForType(type, DiceGame.GamePlayers.PLAYER2);
        }

        mfokBannersActivePlayer.clear();
        mfokBannersInactivePlayer.clear();
    }

    /**
     * Resolves strings through the application context rather than the activity.
     */
    private String getString(int resourceId)
    {
        return Application.getContext().getString(resourceId);
    }

    /**
     * Kinds of dialog shown by dialog(); each kind fixes the message, the OK action and whether a
     * No button appears.
     */
    public enum DialogTypes
    {
        GAME_OVER,
        CONFIRM_REMATCH,
        CONFIRM_FORFEIT,
        CONFIRM_CHALLENGE,
        FORFEIT_WRONG_TURN,
        ALL_DICE_SELECTED,
        NO_SCORE_SELECTED,
    }

   /**
    * Does nothing once the activity is finishing. Each type except GAME_OVER replaces message with
    * its own string, so only GAME_OVER shows the caller's text. The dialog cannot be cancelled, so
    * one of its buttons must be tapped. OK runs the type's action; No, offered only for rematch,
    * forfeit and challenge confirmations, declines a challenge and just closes the others.
    */
   public void dialog(final DialogTypes type, String message)
   {
           if (!activity.isFinishing())
           {
               switch(type)
               {
                   case CONFIRM_REMATCH:
                       message = getString(R.string.confirm_rematch);
                       break;
                   case CONFIRM_FORFEIT:
                       message = getString(R.string.confirm_forfeit);
                       break;
                   case CONFIRM_CHALLENGE:
                       // The challenge text is formatted with the opponent's display name.
                       message = String.format(getString(R.string.confirm_challenge), getOpponent().getDisplayName());
                       break;
                   case FORFEIT_WRONG_TURN:
                       message = getString(R.string.forfeit_wrong_turn);
                       break;
                   case ALL_DICE_SELECTED:
                       message = getString(R.string.dialog_all_dice_selected);
                       break;
                   case NO_SCORE_SELECTED:
                       message = getString(R.string.dialog_no_score_selected);
                       break;
                   default:
                       break;
               }

               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setMessage(message)
                       .setCancelable(false)
                       .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
                       {
                           public void onClick(DialogInterface dialog, int id)
                           {
                               switch (type)
                               {
                                   case CONFIRM_REMATCH:
                                       if (gameHandler != null)
                                       {
                                           gameHandler.onRematch(game);
                                       }
                                       break;
                                   case CONFIRM_FORFEIT:
                                       Application.getAnalytics().log(DiceAnalytics.GAME_forfeit_accept);
                                       forfeit();
                                       break;
                                   case CONFIRM_CHALLENGE:
                                       game.setGameAccepted(true);
                                       saveGame();
                                       break;
                                   case ALL_DICE_SELECTED:
                                       enableRollButton();
                                       break;
                               }
                               dialog.dismiss();
                           }
                       });

               if (type != DialogTypes.GAME_OVER && type != DialogTypes.FORFEIT_WRONG_TURN && type != DialogTypes.NO_SCORE_SELECTED && type != DialogTypes.ALL_DICE_SELECTED)
               {
                   builder.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener()
                   {
                       public void onClick(DialogInterface dialog, int id)
                       {
                           switch(type)
                           {
                               case CONFIRM_CHALLENGE:
                                   declineGame();
                                   break;
                           }
                           dialog.dismiss();
                       }
                   });
               }
               AlertDialog alert = builder.create();

               alert.show();
           }
   }

   /**
    * The empty message is replaced by the challenge text inside dialog().
    */
   private void confirmGame()
   {
       dialog(DialogTypes.CONFIRM_CHALLENGE, "");
   }

    /**
     * Pulses the thinking machine, then shows an arrow by how far the projection moved from the
     * shown value, with blank text counting as 0. A change under 10 is neutral, e.g. 120 to 125;
     * larger rises show up, e.g. 120 to 140, and larger drops show down. The number stays hidden
     * until the pulse completes.
     */
    public void setProjectedScore(final int score, final String message)
    {
        final ThinkingMachine machine = (ThinkingMachine) root.findViewById(R.id.thinkingMachine);
        final TextView projectedScore = (TextView) root.findViewById(R.id.projectedScore);

        String oldScore_s = (String)projectedScore.getText();
        final int oldScore = oldScore_s.length() != 0 ? Integer.valueOf(oldScore_s) : 0;

        machine.pulseWithCompletion(new ThinkingMachine.OnCompleteListener()
        {
            @Override
            public void onComplete()
            {
                if (Math.abs(score - oldScore) < 10)
                {
                    machine.showNeutral();
                }
                else if (score > oldScore)
                {
                    machine.showUpArrow();
                }
                else
                {
                    machine.showDownArrow();
                }

                projectedScore.setText("" + score);
                projectedScore.setVisibility(View.VISIBLE);
            }
        });

        projectedScore.setVisibility(View.GONE);

        // A message slides the prompt in from one height above over 300 ms, holds it for 3 s, then
        // slides it out and hides it. setFillAfter keeps each end position in place.
        if (message != null)
        {
            final TextView prompt = (TextView) root.findViewById(R.id.prompt);
            prompt.setText(message);

            final TranslateAnimation slideIn = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);

            slideIn.setDuration(300);
            slideIn.setFillAfter(true);

            final TranslateAnimation slideOut = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -1);

            slideOut.setDuration(300);
            slideOut.setFillAfter(true);

            slideOut.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            prompt.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            slideIn.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    prompt.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            prompt.startAnimation(slideOut);
                        }
                    }, 3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            prompt.startAnimation(slideIn);
            prompt.setVisibility(View.VISIBLE);
        }
    }

    public void setGameHandler(GameHandler gameHandler)
    {
        this.gameHandler = gameHandler;
    }

    /**
     * Callbacks for work the board hands off: onSave from saveGame, onPlay after a committed score
     * or a pending play found in loadGame, onRematch from the rematch dialog, onForfeit for remote
     * forfeits, and onDecline for a refused challenge.
     */
    public static abstract class GameHandler
    {
        public abstract void onSave(DiceGame game);
        public abstract void onPlay(DiceGame game, DiceState state);
        public abstract void onRematch(DiceGame game);
        public abstract void onForfeit(DiceGame game, long version);
        public abstract void onDecline(DiceGame game);
    }
}
