/*
 * Shows the end-of-game overlay for a two-player dice game and reacts to taps on it. show sets the
 * game first, which fills in the result text, names, avatars and ranked panels, and only then
 * animates the view in through PvpEogoAnimator, once the view has a width. Ranked games swap the
 * trophy and continue button for an ante/reward panel and a season progress bar. Unranked games
 * get a trophy animation when onTurnPosted delivers stats. The reward context, from onTurnPosted
 * or setRewardContext, decides whether snapToScore shows the diamond bonus banner and the reward
 * count.
 */
package com.renvifen.core.game.eoto;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.impls.BaseGameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.fragments.RankedPlayHubFragment;
import com.renvifen.core.rankedplay.models.AnteAndRewards;
import com.renvifen.core.rankedplay.models.Level;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.rankedplay.views.RankedTierUpWinMoment;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.TrophyCupView;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.core.widgets.toaster.ToasterCentral;
import com.renvifen.core.widgets.toaster.views.SlideInView;
import com.renvifen.dice.free.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PvpEogoView extends AbsEogoView {

    /**
     * Set only in the global-layout path of animateViews, to half the measured width; it stays 0
     * when the view already had a width on the first call.
     */
    protected int halfWidth = 0;
    protected TextView scoreView, opponentScoreView, progressView;
    protected Button rematchButton, statsButton;
    protected ViewGroup trophyViewLeft, trophyView, diamondContainer, usernameContainer, opponentContainer, playerContainer, diamondsViewLeft, diamondsViewRight, rankedProgressContainer;
    protected TrophyCupView trophyCupView;
    protected AnimatedBannerTextView trophyBadge;
    protected TextView diamondsPvp, scratchersPvp, rewardTextViewLeft, rewardTextViewRight;
    protected View divider, diamondBonusBanner, prizeInfoTextView;
    /**
     * Both counters are cancelled by snapToScore before it writes the final values, and either may
     * be null.
     */
    protected CountDownTimer scoreTimer, bonusDiamondTimer;
    /**
     * Set to true by snapToScore on the first touch; nothing here sets it back to false.
     */
    protected boolean snapToScore;
    /**
     * onTurnPosted checks that this set is not running before it starts a trophy animation, so two
     * trophy animations never overlap.
     */
    protected AnimatorSet trophyViewAnimator = new AnimatorSet();
    protected ProgressBar progressBar;
    protected ImageView tierBadge;
    /**
     * Stays null until onTurnPosted or setRewardContext supplies one; while it is null,
     * snapToScore shows neither the bonus banner nor the diamond reward.
     */
    protected EndGameRewardContext rewardContext = null;
    /**
     * Built in the constructor around this view; animateViews and onTurnPosted hand all animation
     * work to it.
     */
    PvpEogoAnimator pvpEogoAnimator;

    public PvpEogoView(Context context) {
        super(context);
        pvpEogoAnimator = new PvpEogoAnimator(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_eogo_pvp;
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The score, trophy and reward views below are looked up inside these containers, so each
        // container must be found before its children.
        playerContainer = (ViewGroup)findViewById(R.id.playerContainer);
        usernameContainer = (ViewGroup)findViewById(R.id.usernameContainer);
        opponentContainer = (ViewGroup)findViewById(R.id.opponentContainer);
        diamondContainer = (ViewGroup)findViewById(R.id.diamondContainer);
        trophyView = (ViewGroup)findViewById(R.id.trophyView);
        rematchButton = (Button)findViewById(R.id.rematchButton);
        scoreView = (TextView)playerContainer.findViewById(R.id.score);
        opponentScoreView = (TextView)opponentContainer.findViewById(R.id.opponentScore);
        trophyViewLeft = (ViewGroup)trophyView.findViewById(R.id.trophyViewLeft);
        trophyCupView = (TrophyCupView)trophyView.findViewById(R.id.trophyCup);
        trophyBadge = (AnimatedBannerTextView)trophyView.findViewById(R.id.trophyBadge);
        diamondsPvp = (TextView) findViewById(R.id.diamond_pvp_reward);
        diamondBonusBanner = findViewById(R.id.diamond_bonus_banner);
        scratchersPvp = (TextView) findViewById(R.id.scratcher_pvp_reward);
        statsButton = (Button)findViewById(R.id.stats_button);
        divider = findViewById(R.id.divider);
        diamondsViewLeft = (ViewGroup)diamondContainer.findViewById(R.id.diamond_view_left);
        diamondsViewRight = (ViewGroup)diamondContainer.findViewById(R.id.diamond_view_right);
        rewardTextViewLeft = (TextView)diamondsViewLeft.findViewById(R.id.rewards_left);
        rewardTextViewRight = (TextView)diamondsViewRight.findViewById(R.id.rewards_right);
        prizeInfoTextView = findViewById(R.id.eogPrizeInfo);
        rankedProgressContainer=(ViewGroup) findViewById(R.id.ranked_progress_container);
        progressView=(TextView) rankedProgressContainer.findViewById(R.id.progress_text);
        progressBar=(ProgressBar) rankedProgressContainer.findViewById(R.id.ranked_progress_bar);
        tierBadge=(ImageView) rankedProgressContainer.findViewById(R.id.tier_badge);
        // Hidden until setForRanked finds an active season for a ranked game.
        rankedProgressContainer.setVisibility(GONE);
        // Listeners are not attached in layout-editor preview, because they use the live game and
        // session.
        if(!isInEditMode()){
            rematchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The opponent id is read when the button is clicked, so it comes from the
                    // game passed to the latest setGame.
                    rematch(game.getOpponentUserId());
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            // Continue and dismiss both only hide the overlay; neither starts a new game.
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    snapToScore();
                    // Returning true consumes every touch on the overlay, so any tap jumps the
                    // animated counters to their final values.
                    return true;
                }
            });
        }
    }

    private void rematch(final long userId) {
        // The spinner is shown before the request starts and hidden in both callbacks, so it never
        // stays up after either result.
        SpinnerHelper.showSpinner(getBaseActivity());
        GameManager.createGame(userId, Enums.StartContext.PostGameRematch, new LoadGameListener() {
            @Override
            public void onGame(String gameId) {
                SpinnerHelper.hideSpinner();
                // On success the new game id goes into a "game.VIEW" intent, which opens the game
                // screen for the rematch.
                final Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                gameIntent.add("game.id", gameId);
                startActivity(gameIntent.toIntent());
            }

            @Override
            public void onFailure(FailureReason reason) {
                SpinnerHelper.hideSpinner();
                SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
            }
        });
    }

    private void snapToScore() {
        // Cancelling the counters before setting text stops a pending tick from writing an
        // in-between value over the final score.
        snapToScore = true;
        if(scoreTimer != null) {
            scoreTimer.cancel();
        }

        if(bonusDiamondTimer != null) {
            bonusDiamondTimer.cancel();
        }

        // Player 1 is the device user when its id equals the stored user id; otherwise player 2
        // is. The opponent is then whichever player is not that same object.
        final DicePlayer player = game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer1() : game.getPlayer2();
        final DicePlayer opponent = game.getPlayer1() == player ? game.getPlayer2() : game.getPlayer1();
        scoreView.setText(String.valueOf(player.getScore()));
        opponentScoreView.setText(String.valueOf(opponent.getScore()));
        // Since && binds tighter than ||, the banner shows when either the score reaches the
        // threshold with a multiplier above 1, or the player won and the win bonus is positive.
        // For example, with threshold 100, multiplier 2 and a score of 120, the banner shows even
        // on a loss.
        if(rewardContext != null &&
                (player.getScore() >= rewardContext.getThreshold() &&
                 rewardContext.getMultiplier() > 1 ||
                   game.getWinningPlayerId() == player.getUserId() &&
                 rewardContext.getWinningBonus() > 0 )) {
            diamondBonusBanner.setVisibility(VISIBLE);
        }

        // The diamond count is shown only for a positive end-game reward; with zero the view keeps
        // its earlier visibility.
        if (rewardContext != null && rewardContext.getEndGameReward() > 0) {
            diamondsPvp.setVisibility(VISIBLE);
            setDiamondPvpValue(rewardContext.getEndGameReward());
        }
    }

    @Override
    protected void setGame(final DiceGame game) {
        super.setGame(game);

        final DicePlayer player = game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer1() : game.getPlayer2();
        final DicePlayer opponent = game.getPlayer1() == player ? game.getPlayer2() : game.getPlayer1();

        // The score is sent to the leaderboard on every call, even before the game has ended.
        sendToGoogleLeaderboard(player.getScore());
        // Names, avatars, result text and ranked panels are filled in only when the game has an
        // end date.
        if(game.getGameOverDate() != null) {
            setResultText(game, player, opponent);

            usernameView.setText(player.getDisplayName());
            opponentUsernameView.setText(opponent.getDisplayName());

            final AvatarDrawable.Builder playerAvatarBuilder = new AvatarDrawable.Builder(getContext(), true).withPlayer(player);
            final AvatarDrawable.Builder opponentAvatarBuilder = new AvatarDrawable.Builder(getContext(), true).withPlayer(opponent);
            final SeasonWrapper season = RankedPlayManager.getInstance().getActiveSeason();

            // The player's badge comes from the active season's rank, and the opponent's badge
            // from the opponent's player record.
            if (season != null && game.isRanked()) {
                final Rank userRank = season.getPlayer().getRank();
                playerAvatarBuilder.withRankedLevelBadge(userRank);
                opponentAvatarBuilder.withRankedLevelBadge(opponent.getRankedPlayRank());
            }
            avatarView.setImageDrawable(playerAvatarBuilder.build());
            opponentAvatarView.setImageDrawable(opponentAvatarBuilder.build());
            setForRanked(game);
        }
    }

    @Override
    public void show(final DiceGame game, final Fragment fragment) {
        if(!animating) {
            // Guards against the EOGO being shown twice.
            animating = true;
            // setGame runs before animateViews so that texts and avatars are in place before the
            // views animate in.
            setGame(game);
            animateViews();

            if(!Config.isLargeTablet()){
                if(getBaseActivity() != null) {
                    getBaseActivity().showActionBar(false);
                } else {
                    // Without a base activity on a phone-sized screen, show returns here. The
                    // animation has already started, but the reward claim and scratcher toast are
                    // skipped.
                    return;
                }
            }

            // The reward claim runs only for plain games, not sit-and-go, DMS or tournament games,
            // and only when the device user is player 1.
            if(!game.isSitAndGoGame() && !game.isDms() && !game.isTournament() && game.getPlayer1().getUserId() == Preferences.getInstance().getUserId()) {
                GameManager.onEogoShown(game.getGameId());
                final DiceGameSummary summary = BaseGameManager.getSummary(game.getGameId());

                // The second argument is true only when a cached summary for this game exists and
                // carries an end-game reward context.
                SpecialEventManager.getInstance().
                        claimRewardForGame(game.getGameId(), (summary != null && summary.getEndGameRewardContext() != null));
            }

            // Show the scratcher toast after a delay.
            final Timer timer = new Timer();
            // The Timer runs on a background thread and cancels itself after its single run 1500
            // ms later; the scratcher count and activity are checked at that moment.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if(Scratchers.getScratcherCount() > 0 && getActivity() != null) {
                        // Need to execute on main thread, so that UX updates are applied properly
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toaster toaster = new Toaster(SlideInView.newInstance(getActivity()), ToasterCentral.getFragmentController(fragment));
                                toaster.enqueue(Scratchers.createScratcherToast(getActivity(), 1));
                                toaster.show();
                            }
                        });
                    }
                }
            }, 1500);
        }
    }

    protected void setDiamondPvpValue(int reward) {
        // For a reward of 25 this gives "+25 "; the trailing space separates the number from
        // whatever follows it in the layout.
        diamondsPvp.setText("+" + reward + " ");
    }

    @Override
    protected void setResultText(DiceGame game, DicePlayer player, DicePlayer opponent) {
        // True when the invite was never accepted and the device player is player 2, meaning the
        // invited side turned it down.
        final boolean playerRejected = !game.isGameAccepted() && player == game.getPlayer2();

        // The winner id is checked before acceptance, so a decided game never reaches the declined
        // branches.
        if (game.getWinningPlayerId() == player.getUserId()) {
            resultText.setText(R.string.eogo_you_won);
        } else if (game.getWinningPlayerId() == opponent.getUserId()) {
            resultText.setText(Res.phrase(R.string.eogo_won).put("user", opponent.getDisplayName()).format());
        } else if (!game.isGameAccepted() && !game.isDms()) {
            if (playerRejected) {
                resultText.setText(Res.phrase(R.string.eogo_you_declined).put("name",  opponent.getDisplayName()).format());
            } else {
                resultText.setText(Res.phrase(R.string.eogo_x_declined).put("name", opponent.getDisplayName()).format());
            }
        } else {
            resultText.setText(R.string.eogo_you_tied);
        }

        if(game.isRanked()){
            statsButton.setVisibility(View.VISIBLE);

            statsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    // The hub intent carries the season key only when an active season exists, and
                    // CLEAR_TOP brings an existing hub screen forward instead of stacking a new
                    // one.
                    final Intents.Builder builder = new Intents.Builder("rankedPlayHub.VIEW");
                    SeasonWrapper activeSeason = RankedPlayManager.getInstance().getActiveSeason();
                    if (activeSeason != null) {
                        builder.add(RankedPlayHubFragment.KEY, activeSeason.getSeason().getSeasonKey());
                    }
                    Intent intent = builder.toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            TextAppearanceSpan span = new TextAppearanceSpan(getActivity(), R.style.RematchButtonAppearance);
            String rematchString = Res.getString(R.string.rematch_non_dice_duel);
            SpannableString rematchText = new SpannableString(rematchString);
            // indexOf(10) finds the first line break, so only the text from the line break to the
            // end gets RematchButtonAppearance.
            int startSpanPos = rematchString.indexOf(10);
            rematchText.setSpan(span, startSpanPos, rematchText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            rematchButton.setText(rematchText);
        }else{
            statsButton.setVisibility(View.GONE);
            rematchButton.setText(R.string.rematch);
        }
    }

    @Override
    protected void animateViews() {

        // A width above zero means layout has run, so the animation can start at once with 600
        // passed to animateIn.
        if(getWidth() > 0) {
            pvpEogoAnimator.animateIn(600);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(getWidth() > 0) {
                        halfWidth = getWidth() / 2;
                        // The listener removes itself once it sees a real width, so the animation
                        // starts only once even though layout passes repeat.
                        Utils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                        pvpEogoAnimator.animateIn(600);
                    }
                }
            });
        }
    }

    public void onTurnPosted(PVPStatsGetResponse pvpStatistics, EndGameRewardContext rewardContext, int delay) {
        // Trophy stats are animated only for unranked games, and only when stats are present and
        // no trophy animation is running; delay is passed on to the animator.
        if(game != null && !game.isRanked()) {
            if(pvpStatistics != null && !trophyViewAnimator.isRunning()) {
                trophyView.setVisibility(View.VISIBLE);
                pvpEogoAnimator.waitForUiAndAnimateTrophy(pvpStatistics, delay);
            }
        }
        // Only the first non-null context is kept; later calls do not replace it, while
        // setRewardContext always overwrites it.
        if(this.rewardContext == null) {
            this.rewardContext = rewardContext;
        }
    }

    public void setRewardContext(EndGameRewardContext rewardContext) {
        this.rewardContext = rewardContext;
    }

    private void setForRanked(DiceGame game){
        if(game.isRanked()){
            continueButton.setVisibility(GONE);
            trophyView.setVisibility(GONE);
            diamondContainer.setVisibility(VISIBLE);
            diamondsViewLeft.setVisibility(INVISIBLE);
            diamondsViewRight.setVisibility(INVISIBLE);
            List<Prize> winReward = null;

            // The prize list comes from player 1's ante rewards when player 1 won. Every other
            // outcome, including player 2 winning or a tie, reads player 2's ante rewards.
            if (game.getPlayer1Id() == game.getWinningPlayerId()) {
                if (game.getPlayerCreatedRankedPlayAnteRewards() != null) {
                    winReward = game.getPlayerCreatedRankedPlayAnteRewards().getWinRewards();
                }
            } else {
                if (game.getPlayer2RankedPlayAnteRewards() != null) {
                    winReward = game.getPlayer2RankedPlayAnteRewards().getWinRewards();
                }
            }

            // A status of 5 shows both antes back. Any other status treats the game as won by one
            // side.
            switch (game.getStatus()) {
                // status 5: tied game
                case 5:
                    setRankedTied();
                    break;
                default:
                    // The flag is true when the device player won, which puts the reward in the
                    // left panel. Only the first prize in the list is shown.
                    setRankedPlayerWinner(game.getWinningPlayerId() == game.getDevicePlayer().getUserId(), winReward != null ? winReward.get(0) : null);
                    break;
            }

            final SeasonWrapper season = RankedPlayManager.getInstance().getActiveSeason();
            if(season != null && season.getSeason() != null) {
                rankedProgressContainer.setVisibility(VISIBLE);
                Rank userRank = season.getPlayer().getRank();
                // Progress counts wins since the current level's threshold, out of the wins
                // between this level and the next. For example, with thresholds 10 and 15 and 13
                // total wins, the text reads 3/5, the bar max is 5 and the progress is 3.
                int actualWins = userRank.getWins();

                int updatedRankWins = 0;
                int current[] = season.getSeason().getTierAndLevel(userRank);
                int next[] = season.getSeason().getNextTierAndLevel(userRank);

                Level currentLevel = season.getSeason().getLevel(current);
                Level levelAfter = season.getSeason().getLevel(next);

                updatedRankWins = actualWins - currentLevel.getThresholdRewards().getThreshold().getWins();

                int nextLevelWins = 0;
                if(next != null && levelAfter != null) {
                    nextLevelWins = levelAfter.getThresholdRewards().getThreshold().getWins() - currentLevel.getThresholdRewards().getThreshold().getWins();
                    progressView.setText(String.format("%d/%d", updatedRankWins, nextLevelWins));

                    progressBar.setMax(nextLevelWins);
                    progressBar.setProgress(updatedRankWins);

                    tierBadge.setImageResource(Season.getIconResId(next[0], next[1]));
                    // Reaching the full count, such as 15 wins giving 5/5, shows a tier-up moment
                    // with the next level's badge. The activity must be a BaseActivity because it
                    // is cast to one for the listener.
                    if (updatedRankWins == nextLevelWins){
                        RankedTierUpWinMoment tierUpWinMoment = new RankedTierUpWinMoment(winReward, Season.getIconResId(next[0], next[1]), getActivity());
                        tierUpWinMoment.setWinMomentListener((BaseActivity)getActivity());
                        tierUpWinMoment.show();
                    }
                }else {
                    progressView.setText("");
                    progressBar.setMax(1);
                    progressBar.setProgress(1);

                    tierBadge.setImageResource(Season.getIconResId(current[0], current[1]));
                }
                progressView.setTextColor(Res.getColor(R.color.theme_white));

                prizeInfoTextView.setVisibility(VISIBLE);

            }
        }else{
            diamondContainer.setVisibility(GONE);
            // INVISIBLE, not GONE, so the container still takes up its space in the layout for
            // unranked games.
            rankedProgressContainer.setVisibility(INVISIBLE);
            prizeInfoTextView.setVisibility(GONE);
        }
    }

    private void setRankedTied() {
        diamondsViewLeft.setVisibility(VISIBLE);
        diamondsViewRight.setVisibility(VISIBLE);
        AnteAndRewards leftAnteRewards;
        AnteAndRewards rightAnteRewards;


        // These two checks are complementary, so the left panel always gets the device player's
        // ante and the right panel gets the other player's.
        if(game.getPlayer1Id() == game.getDevicePlayer().getUserId()){
            leftAnteRewards = game.getPlayerCreatedRankedPlayAnteRewards();
        }else{
            leftAnteRewards = game.getPlayer2RankedPlayAnteRewards();
        }

        if(game.getPlayer1Id() != game.getDevicePlayer().getUserId()){
            rightAnteRewards = game.getPlayerCreatedRankedPlayAnteRewards();
        }else{
            rightAnteRewards = game.getPlayer2RankedPlayAnteRewards();
        }

        // Each side's own ante cost is displayed, which is what a tie shows back to each player.
        rewardTextViewLeft.setText(CommoditySequenceBuilder.getSharedInstance().withCommodities(leftAnteRewards.getAnteCost()).build());
        rewardTextViewRight.setText(CommoditySequenceBuilder.getSharedInstance().withCommodities(rightAnteRewards.getAnteCost()).build());
    }

    private void setRankedPlayerWinner(boolean playerOneIsWinner, Prize winReward) {
        diamondsViewLeft.setVisibility(playerOneIsWinner ? VISIBLE : INVISIBLE);
        diamondsViewRight.setVisibility(!playerOneIsWinner ? VISIBLE : INVISIBLE);

        // The text always starts with "+ ". With no prize it stays just "+ ", and several
        // commodities are joined with " + ".
        SpannableStringBuilder winningText = new SpannableStringBuilder("+ ");

        if (winReward != null) {
            winningText.append(CommoditySequenceBuilder.getSharedInstance().withCommodities(winReward).withSeparator(" + ").build());
        }

        // Only the winner's side shows its reward text; the other side keeps its space but hides
        // it.
        rewardTextViewLeft.setVisibility(playerOneIsWinner ? VISIBLE : INVISIBLE);
        rewardTextViewRight.setVisibility(!playerOneIsWinner ? VISIBLE : INVISIBLE);

        if (playerOneIsWinner) {
            rewardTextViewLeft.setText(winningText);
        } else {
            rewardTextViewRight.setText(winningText);
        }
    }

    public void setScratcherPvpValue(int reward) {
        // A zero or negative reward leaves the scratcher view as it was.
        if(reward > 0) {
            scratchersPvp.setVisibility(VISIBLE);
            scratchersPvp.setText("+" + reward + " ");
        }
    }
}
