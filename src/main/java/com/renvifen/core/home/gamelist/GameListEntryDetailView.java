/*
 * Fills the three text lines of one game-list row (a main title, a subtitle below it and a small
 * line above it) from several kinds of source: a game summary, a suggested opponent, a sit-and-go
 * result, a dice master tower or a ranked season. Each public entry point first restores the main
 * text size and cancels any running countdown, then builds the three strings and passes them to
 * the shared three-argument setText, which shows or hides each line. Ranked turn clocks,
 * tournament end times and tower entry windows are kept current by a single CountDownTimer held in
 * a field. The timer is cancelled whenever the row is filled again or detached from its window.
 */
package com.renvifen.core.home.gamelist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.phrase.Phrase;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.biggestwinner.models.Prize;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.chat.ChatRoom;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.MasterChallengeStatus;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.invite.widgets.ChatBubbleDrawable;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.TimeAgoParser;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

import java.util.Date;

/**
 * Contains the displays for all the different elements of a row in the MainMenu's GameList
 */
public class GameListEntryDetailView extends LinearLayout {
    private TextView mainTextView;
    private TextView superTextView;
    private TextView subTextView;
    /**
     * Main text size in pixels as inflated, kept so each entry point can undo the 0.75 scaling
     * that the season row applies.
     */
    private float defaultMainTextSize;
    /**
     * The one live countdown for this row; each new timer replaces it only after
     * cancelDiceMasterTimer has stopped the old one, so two timers never write to the same views.
     */
    private CountDownTimer countDownTimer;

    public GameListEntryDetailView(Context context) {
        super(context);
    }

    public GameListEntryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameListEntryDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must provide these three ids; every setter below dereferences these fields,
        // so no setter may run before inflation finishes.
        mainTextView = (TextView) findViewById(R.id.mainText);
        superTextView = (TextView) findViewById(R.id.superText);
        subTextView = (TextView) findViewById(R.id.subText);
        defaultMainTextSize = mainTextView.getTextSize();
    }

    public void setText(final CharSequence mainText, final CharSequence subText, final CharSequence superText) {
        mainTextView.setText(mainText);
        subTextView.setText(subText);
        superTextView.setText(superText);

        // A null text hides its line with GONE so the remaining lines close the gap; an empty
        // string still counts as present and keeps its line visible.
        mainTextView.setVisibility(mainText != null ? View.VISIBLE : View.GONE);
        subTextView.setVisibility(subText != null ? View.VISIBLE : View.GONE);
        superTextView.setVisibility(superText != null ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("deprecation")
    private void setSuperTextColor(int color){
        int color_wb_white = getResources().getColor(color);

        // ColorStateList picks the first state set that matches, so the not-pressed entry
        // (negative attribute) comes first and the row's super text turns white only while
        // pressed.
        ColorStateList colorStates = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed}, // not pressed
                        new int[]{android.R.attr.state_pressed}   // pressed
                },
                new int[]{ color_wb_white,
                        Color.WHITE
                }
        );
        superTextView.setTextColor(colorStates);

    }

    private void setSubTextColor(int color){
        int color_wb_white = getResources().getColor(color);

        ColorStateList colorStates = getResources().getColorStateList(color);

        subTextView.setTextColor(colorStates);

    }

    private void setTitleTextColor(int color){
        ColorStateList colorStates = getResources().getColorStateList(color);

        mainTextView.setTextColor(colorStates);

    }

    /**
     * The timer length is the distance to the tournament end; the only caller starts it after
     * checking the end is still in the future.
     */
    private CountDownTimer createTimerForTournamentGame(final Date tournamentEnd){
        long futureTime = Math.abs(tournamentEnd.getTime() - System.currentTimeMillis());
        return new CountDownTimer(futureTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTournamentText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // When the tournament ends the whole list is asked to rebuild, so this row gets
                // fresh data instead of a frozen zero countdown.
                Application.getEventBus().post(new GameListUpdatedEvent());
            }
        };
    }

    private void updateTournamentText(long millisUntilFinished) {
        // Three spaces leave room for the icon: the image span covers index 1, keeping one space
        // on each side of the timer icon before the appended phrase.
        SpannableStringBuilder text = new SpannableStringBuilder("   ");
        Drawable header = Res.getDrawable(R.drawable.tournament_icon_timer);
        header.setColorFilter(new PorterDuffColorFilter(Res.getColor(R.color.fragment_gamelist_tournament_timer), PorterDuff.Mode.SRC_IN));
        text.setSpan(new ScalingImageSpan(header), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Milliseconds become whole seconds for the formatter, e.g. 3,725,400 ms gives 3725
        // seconds, which the formatter turns into an hours-minutes-seconds string.
        CharSequence superText = Res.phrase(R.string.fragment_gamelist_header_dms_ends_in_x)
                .put("time", Utils.formatElapsedTime(millisUntilFinished / 1000))
                .format();
        text.append(superText);

        superTextView.setVisibility(superText != null ? View.VISIBLE : View.GONE);
        superTextView.setTextColor(Res.getColor(R.color.fragment_gamelist_tournament_timer));
        superTextView.setText(text);
        // The timer line replaces any chat bubble left on the title by modifyMainTextForChat.
        mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setText(DiceGameSummary game) {
        // Resets size and timer first so a recycled row that last showed a season entry or a
        // countdown starts clean.
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMainTextSize);
        cancelDiceMasterTimer();
        final CharSequence mainText = getMainText(game);
        final CharSequence subText = getSubText(game);
        final CharSequence superText = getSuperText(game);

        // Colours are set before the texts; the subtitle selector differs for finished games so
        // results stand out from in-progress rows.
        setTitleTextColor(R.color.selector_fragment_gamelist_text_title);
        if (game.isGameOver()) {
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_game_over);
        } else {
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle);

        }
        setSuperTextColor(R.color.selector_fragment_gamelist_text_supertext);
        // Runs before setText so the chat bubble (or its removal) is in place when the title is
        // shown; the tournament branch below may clear it again.
        modifyMainTextForChat(game);

        setText(mainText, subText, superText);

        if (game.isRanked()) {
            final long timeLeftInTurnClock = game.timeLeftInTurnClock();
            if(timeLeftInTurnClock > 0){
                // Ticks every second while the ranked turn clock runs; each tick only swaps the
                // subtitle and reuses the main and super texts captured above.
                countDownTimer = new CountDownTimer(timeLeftInTurnClock, 1000){
                    // One Phrase per timer; each tick overwrites its time key rather than building
                    // a new pattern.
                    private Phrase phrase = Res.phrase(R.string.turn_clock_x);
                    @Override
                    public void onTick(long millisUntilFinished) {
                        CharSequence subText = phrase.put("time", Utils.formatElapsedTime(millisUntilFinished / 1000)).format();
                        setText(mainText, subText, superText);
                    }

                    @Override
                    public void onFinish() {
                        // When the clock runs out, summaries are refreshed and the list is told to
                        // redraw, since the game's state has probably changed.
                        GameManager.updateSummaries();
                        Application.getEventBus().post(new GameListUpdatedEvent());
                    }
                };
                countDownTimer.start();
                // Calling onTick directly paints the clock text at once, before the first
                // scheduled tick arrives from the timer's handler.
                countDownTimer.onTick(timeLeftInTurnClock);
            } else {
                // With no time left the subtitle becomes the expired text, except for games with
                // status 8, which keep the subtitle chosen by getSubText.
                if (game.getStatus() != 8) {
                    setText(mainText, getResources().getString(R.string.fragment_dms_expiry_expired), superText);
                }
            }

        } else if(game.isTournament() && Tournaments.getDto(game.getTournamentId()) != null) {
            cancelDiceMasterTimer();
            Date tournamentEnd = Tournaments.getDto(game.getTournamentId()).getEnd();
            // A tournament that has already ended gets no timer and keeps the last-move or score
            // super text.
            if(tournamentEnd.after(new Date())) {
                // Paints the countdown immediately so the row does not show the plain super text
                // until the first tick.
                updateTournamentText(Math.abs(tournamentEnd.getTime() - new Date().getTime()));
                countDownTimer = createTimerForTournamentGame(tournamentEnd);
                countDownTimer.start();
            }
        }
    }



    private void cancelDiceMasterTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private CharSequence getSuperText(final DiceGameSummary game) {
        CharSequence superText = null;
        // A running, matched game shows its last move and how long ago it happened, e.g. the move
        // text followed by a relative time; games still searching for an opponent get null, which
        // hides the line.
        if (!game.isGameOver() && !game.isSearching()) {
            String lastMove = game.getLastMove();
            final Date lastMoveDate = game.getLastMoveDate();
            if (lastMove != null && lastMoveDate != null) {
                superText = Res.phrase(R.string.x_comma_x)
                             .put("first",lastMove)
                             .put("second",TimeAgoParser.getFrom(lastMoveDate))
                             .format();
            }
        } else if (game.isGameOver()) {
            // Scores come from the full game record; if it is not cached the super line stays null
            // and is hidden.
            DiceGame diceGame = GameManager.getGame(game.getGameId());
            if (diceGame != null) {
                // Tournament and sit-and-go games have no single opponent, so only the device
                // player's own score is shown.
                if (diceGame.isTournament() || diceGame.isSitAndGoGame()) {
                    superText = Res.phrase(R.string.x_colon_x)
                                 .put("first", Res.getString(R.string.score))
                                 .put("second", diceGame.getDevicePlayer().getScore())
                                 .format();
                } else {
                    // Head-to-head games show the device player's score first, then the
                    // opponent's.
                    superText = Res.phrase(R.string.x_to_x)
                                 .put("first", diceGame.getDevicePlayer().getScore())
                                 .put("second", diceGame.getOpponentPlayer().getScore())
                                 .format();
                }
            }
        }
        return superText;
    }

    private CharSequence getSubText(final DiceGameSummary game) {
        CharSequence subText;
        if (game.isGameOver()) {
            // Finished tournament and sit-and-go games have no win or loss against one player, so
            // they just show that the player entered.
            if (game.isTournament() || game.isSitAndGoGame()) {
                subText = getResources().getString(R.string.entered);
            } else {
                switch (game.getDeviceGameStatus()) {
                    case DEVICE_LOST:
                        subText = getResources().getString(R.string.you_lost);
                        break;
                    case DEVICE_WON:
                    // An opponent resignation counts as a win for the device player and shares its
                    // text.
                    case OPPONENT_RESIGNED:
                        subText = getResources().getString(R.string.you_won);
                        break;
                    case DEVICE_RESIGNED:
                        subText = getResources().getString(R.string.you_forfeited);
                        break;
                    case TIED:
                        subText = getResources().getString(R.string.you_tied);
                        break;
                    // Any other device status, including one not listed here, falls back to a
                    // generic game-over text.
                    default:
                        subText = getResources().getString(R.string.game_over);
                }
            }
        } else if (game.isSitAndGoGame() || game.isTournament()) {
            // Shows turns left by subtracting the first player's turn count from 13; a count of 5
            // gives 8.
            subText = Res.phrase(R.string.fragment_gamelist_x_turns_to_play)
                         .put("turns", 13 - game.getPlayer1().getTurnCount())
                         .format();
        } else {
            if(game.isSearching()){
                subText = Res.getString(R.string.fragment_gamelist_match_me_subtitle);
            } else {
                // The created date is formatted into the started-on string through the resource's
                // format argument.
                subText = Res.getString(R.string.game_started_on, game.getCreatedDate());
            }
        }
        return subText;
    }

    private CharSequence getMainText(final DiceGameSummary game) {
        CharSequence mainText;
        // The checks run in order, so a tournament game always shows the tournament name even if
        // another flag is also set, and the opponent name is the fallback for ordinary matched
        // games.
        if (game.isTournament()) {
            TournamentDto tournament = Tournaments.getDto(game.getTournamentId());
            if (tournament == null) {
                //no tournament. Something has drastically gone wrong
                mainText = Res.capsString(R.string.tournament, 2);
            } else {
                mainText = tournament.getName();
            }
        } else if (game.isLocal()) {
            mainText = Res.capsString(R.string.local_game, 2);
        } else if (game.isSitAndGoGame()) {
            mainText = SitAndGoManager.getInstance().getTierName(game.getSitAndGoTierId());
        } else if(game.isSearching()){
            mainText = Res.capsString(R.string.fragment_gamelist_match_me_title, 2);
        } else {
            // The local user id lets the summary pick the other player's name.
            mainText = game.getOpponentName(Preferences.getInstance().getUserId());
        }
        return mainText;
    }

    /**
     * Adds a chat bubble to the view if the game has unread chat messages
     *
     * @param game The summary of the game we're finding chat information about
     */
    private void modifyMainTextForChat(final DiceGameSummary game){
        // Local games have no chat, so they skip straight to clearing the title's drawables.
        if (!game.isLocal()) {
            ChatRoom room = Chat.getRoomForGameSummary((game));
            if (room.getUnreadCount() > 0) {
                int color = getResources().getColor(R.color.fragment_chat_background_gamelist_bubble);
                int textColor = getResources().getColor(R.color.fragment_chat_text_gamelist_bubble);
                // When the game is over or waiting on the opponent the bubble goes before the
                // title; on the user's own turn it goes after it, with the bubble's pointing
                // direction set to match.
                if (game.isGameOver() || game.isTheirTurn()) {
                    ChatBubbleDrawable side = new ChatBubbleDrawable(color,textColor).setCount(room.getUnreadCount()).setLeftOriented(false);
                    mainTextView.setCompoundDrawablesWithIntrinsicBounds(side, null, null, null);
                } else {
                    ChatBubbleDrawable left = new ChatBubbleDrawable(color,textColor).setCount(room.getUnreadCount()).setLeftOriented(true);
                    mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, left, null);
                }
                mainTextView.setCompoundDrawablePadding(Utils.pixelsFromDp(5));
                // Returning here keeps the bubble; every other path falls through and removes any
                // bubble left from the row's previous use.
                return;
            }
        }
        mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setText(SuggestedUser user) {
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMainTextSize);
        cancelDiceMasterTimer();
        final String mainText = getMainText(user);
        final CharSequence subText = getSubText(user);
        final CharSequence superText = getSuperText(user);

        // Match-of-the-day rows get their own colours for all three lines; other suggestions
        // change only the subtitle and keep the title and super colours from the row's last use.
        if (user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay) {
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_motd);
            setSuperTextColor(R.color.selector_fragment_gamelist_text_supertext_motd);
            setTitleTextColor(R.color.selector_fragment_gamelist_text_title_motd);
        } else {
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_suggested);
        }

        setText(mainText, subText, superText);
        // Suggested users have no chat, so any bubble from the row's earlier content is cleared.
        mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

    }

    public void setTextForSitAndGoGameOver(SitAndGoPlayerModel sitAndGoPlayer) {
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMainTextSize);
        cancelDiceMasterTimer();
        final String mainText = SitAndGoManager.getInstance().getTierName(sitAndGoPlayer.getSitAndGoTier().getTierId());
        String subText = null;
        String superText = null;
        // While the sit-and-go is still filling only the waiting message shows; the super line
        // stays null and is hidden.
        if(sitAndGoPlayer.getStatus() == Enums.SitAndGoStatus.WAITINGFORPLAYERS){
            subText = getResources().getString(R.string.sng_waiting_players);
        } else {
            // Builds standings text from rank and entry count, e.g. rank 3 of 20 nests "3" and
            // "20" in the parenthesised phrase, then prefixes the standings label.
            subText = Res.phrase(R.string.x_colon_x)
                         .put("first", Res.capsString(R.string.standings, 2))
                         .put("second", Res.phrase(R.string.par_x_slash_x_par)
                                           .put("first",sitAndGoPlayer.getRank())
                                           .put("second", sitAndGoPlayer.getNumEntries())
                                           .format())
                         .format().toString();
            superText = Res.phrase(R.string.x_colon_x)
                           .put("first", Res.capsString(R.string.score, 2))
                           .put("second", (int) sitAndGoPlayer.getScore())
                           .format().toString();
        }
        setText(mainText, subText, superText);
        mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setTextForDms(TowerController towerController) {
        cancelDiceMasterTimer();
        final TowerStatus towerStatus = towerController.getTowerStatus();
        final TowerSkin towerSkin = towerController.getTowerSkin();
        // A valid tower skin supplies raw colours straight to the views; otherwise the default
        // list selectors are used.
        if (towerSkin != null && towerSkin.isValid()) {
            mainTextView.setTextColor(towerSkin.getSecondaryTextColor());
            subTextView.setTextColor(towerSkin.getMainMenuSubtitleTextColor());
        } else {
            setTitleTextColor(R.color.selector_fragment_gamelist_text_title);
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle);
        }
        // Until the tower's education has been shown, or while its status is unknown, the row
        // shows only the tower title (or the default showdown title) with no countdown.
        if (!DiceMasterManager.hasShownEducationForTower(towerController.getTowerDto().getId()) || towerStatus == null) {
            if (towerSkin != null && towerSkin.isValid()) {
                setText(towerController.getTowerDto().getName(), towerSkin.getSubTitleText(), null);
            } else {
                setText(Res.capsString(R.string.dice_master_showdown, 2), null, null);
            }
        } else {
            final DiceGame game = towerController.getCurrentGame();
            // Without a current game or a complete entry window there is nothing to count down, so
            // the row shows the opponent name or the tower title and stops.
            if (game == null || (towerStatus.getEntryStartTime() == null) || towerStatus.getEntryEndTime() == null) {
                if (game != null) {
                    setText(game.getPlayer2Name(), null, null);
                } else {
                    if (towerSkin != null && towerSkin.isValid()) {
                        setText(towerController.getTowerDto().getName(), towerSkin.getSubTitleText(), null);
                    } else {
                        setText(Res.capsString(R.string.dice_master_showdown, 2), null, null);
                    }
                }
                return;
            }
            Date now = new Date();
            if(towerStatus.getMasterChallengeStatus() == MasterChallengeStatus.Expired){
                setText(game.getPlayer2Name(), Res.getText(R.string.fragment_dms_expiry_expired), null);
                mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (now.after(towerStatus.getEntryStartTime()) && (now.before(towerStatus.getEntryEndTime()) || game.getStatus() != 0)) {
                Date endDate;
                // Status 0 uses the entry deadline for the countdown. A game under way goes on
                // after entry closes and counts down to the game's end.
                if (game.getStatus() == 0) {
                    endDate = towerStatus.getEntryEndTime();
                } else {
                    endDate = towerStatus.getGameEndTime();
                }
                // The row is clickable while the game can be played; the upcoming branch below
                // disables it.
                setEnabled(true);
                updateDMSText(game, endDate.getTime() - new Date().getTime());
                countDownTimer = createTimerForCurrentGame(game, endDate);
                countDownTimer.start();
            } else {
                Date startDate = towerStatus.getEntryStartTime();
                setEnabled(false);
                // Before the window opens the subtitle shows the start time rather than a
                // countdown.
                updateDMSText(game, startDate);
                countDownTimer = createTimerForUpcomingGame(game, startDate);
                countDownTimer.start();
            }
        }
    }

    private CountDownTimer createTimerForCurrentGame(final DiceGame game, Date endDate) {
        // Counts down to the given end date with one-second ticks; on finish the towers are
        // fetched again so the row can move to its next state.
        final long remainingTime = Math.abs(endDate.getTime() - new Date().getTime());
        return new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateDMSText(game, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                DiceMasterManager.getInstance().fetchTowers(true);
            }
        };
    }

    private CountDownTimer createTimerForUpcomingGame(final DiceGame game, final Date startDate) {
        final long futureTime = Math.abs(startDate.getTime() - new Date().getTime());
        // Using the full duration as the tick interval means the timer ticks once at start and
        // then finishes at the start date; the subtitle's start time does not change in between,
        // so no per-second updates are needed.
        return new CountDownTimer(futureTime, futureTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateDMSText(game, startDate);
            }

            @Override
            public void onFinish() {
                // Refetching towers when the entry window opens lets the row switch to the running
                // countdown.
                DiceMasterManager.getInstance().fetchTowers(true);
            }
        };
    }

    private void updateDMSText(final DiceGame game, long millisUntilFinished) {
        // The tower game's second player is the opponent shown as the title.
        CharSequence mainText = game.getPlayer2Name();
        CharSequence subText = Res.phrase(R.string.fragment_gamelist_header_dms_ends_in_x)
                .put("time", Utils.formatElapsedTime(millisUntilFinished / 1000))
                .format();

        setText(mainText, subText, null);
        mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void updateDMSText(final DiceGame game, Date startDate) {
        CharSequence mainText = game.getPlayer2Name();
        // Formats the start date as a local time of day only, using the system time format for the
        // application context.
        CharSequence subText = Res.phrase(R.string.fragment_gamelist_header_dms_starts_at_x)
                .put("time", DateUtils.formatDateTime(Application.getContext(), startDate.getTime(), DateUtils.FORMAT_SHOW_TIME))
                .format();

        setText(mainText, subText, null);
        mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private CharSequence getSuperText(SuggestedUser user) {
        CharSequence superText = null;
        // Only match-of-the-day entries with at least one incentive get a super line; the first
        // incentive is assumed to be a Prize and shown in bold as the reward.
        if (user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay && !user.getIncentives().isEmpty()) {
            Prize win = (Prize) user.getIncentives().get(0);
            superText = Res.phrase(R.string.fragment_gamelist_match_of_the_day_earn_x)
                           .put("commodity", Res.spanString(CommodityIconHelper.getCommoditySequence(win), new CharacterStyle[]{new StyleSpan(Typeface.BOLD)}))
                           .format();
        }

        return superText;
    }

    private CharSequence getSubText(final SuggestedUser suggestedUser) {
        CharSequence subText;
        if (suggestedUser.isTournament()) {
            TournamentDto tournament = Tournaments.getDto(suggestedUser.getTournamentId());
            // A loaded tournament shows its entry cost and prize; without its data a generic
            // enter-now text is used.
            if (tournament != null) {
                subText = Res.phrase(R.string.fragment_gamelist_entry_tournament_subtext)
                          .put("cost", tournament.getCostString())
                          .put("prize", tournament.getPrizeDescription())
                          .format();
            } else {
                //no tournament. Something has drastically gone wrong
                subText = getResources().getString(R.string.enter_now_excl);
            }
        } else if(suggestedUser.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay){
            // The opponent's name is bolded inside the match-of-the-day invitation.
            subText = Res.phrase(R.string.fragment_gamelist_match_of_the_day_start_game)
                         .put("name", Res.spanString(suggestedUser.getDisplayName(), new CharacterStyle[]{new StyleSpan(Typeface.BOLD)}))
                         .format();
        } else {
            subText = getResources().getString(R.string.start_a_new_game);
        }
        return subText;
    }

    private String getMainText(final SuggestedUser user) {
        // Match-of-the-day rows use a fixed title instead of the user's name.
        return user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay ? Res.getString(R.string.fragment_gamelist_match_of_the_day): user.getDisplayName();
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        // Matches by bit mask, so any gravity holding all LEFT bits, such as START, aligns the
        // child texts left and bottom; RIGHT or END align them right and bottom; CENTER (17)
        // matches neither and leaves the children as they were.
        if ((Gravity.LEFT & gravity) == Gravity.LEFT) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setGravity(Gravity.LEFT | Gravity.BOTTOM);
                }
            }
        } else if ((Gravity.RIGHT & gravity) == Gravity.RIGHT) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown so its callbacks no longer update this view or post list updates
        // once it has left the window.
        cancelDiceMasterTimer();
        super.onDetachedFromWindow();
    }

    public void setText(SeasonWrapper season) {
        // Season rows use three quarters of the default title size, e.g. a 40 px title becomes 30
        // px; the other entry points restore it.
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMainTextSize * 0.75f);
        cancelDiceMasterTimer();

        final String mainText = getContext().getString(R.string.ranked_match_of_the_day);
        final String subText = getContext().getString(R.string.start_a_free_ranked_match);
        // The prize is the win rewards of the season tier matching the player's rank, joined with
        // " + " into one commodity sequence.
        final CharSequence superText = Res.phrase(R.string.winner_gets_x).put("prize", CommodityIconHelper.getCommoditySequence(
                " + ", season.getSeason().getTier(season.getPlayer().getRank()).getWinRewards(), null, null)).format();

        setText(mainText, subText, superText);

        // Colours are applied after the texts; since these setters only change colours, the order
        // has no effect on what is shown.
        setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_motd);
        setSuperTextColor(R.color.selector_fragment_gamelist_text_supertext_motd);
        setTitleTextColor(R.color.selector_fragment_gamelist_text_title_motd);
    }
}
