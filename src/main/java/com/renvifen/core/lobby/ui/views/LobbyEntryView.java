/*
 * Renders one of many lobby models into a reusable list cell: tournaments and entered tournaments,
 * sit-and-go tiers and entries, achievements, special and community events, unclaimed rewards,
 * tournament history, ranked seasons and vanity items. The cell has one image, three text lines,
 * an action button and a spinner. onFinishInflate caches these children. Each setModel call first
 * undoes everything a previous model may have left (listeners, visibility, pending image loads, a
 * running countdown), applies the subclass theme, then dispatches on the model's runtime type to
 * one binder. Binders fill the texts, pick an image, wire taps to intents or managers and often
 * start a countdown in the bottom text.
 */
package com.renvifen.core.lobby.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.cydero.fontain.utils.FontViewUtils;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.community.content.CommunityEventContent;
import com.renvifen.core.community.fragments.CommunityEventFragment;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.dicemaster.api.models.DefeatedMaster;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.impls.BaseGameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.InlineIconContent;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.rankedplay.fragments.RankedPlayHubFragment;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.submenu.models.SpecialEventsListener;
import com.renvifen.core.submenu.models.SubmenuThemes;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.vanity.VanityItemsFragment;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.RoundedCornerImageView;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Abstract only because subclasses must supply getTheme. Implementing Populatable lets an adapter
 * pass in any model object through setModel, so one cell class serves every lobby row type.
 */
public abstract class LobbyEntryView extends ShadowedLinearLayout implements Populatable<Object> {
    /**
     * One shared formatter for the bottom-line dates of completed sit-and-go entries and
     * tournament history rows. The pattern gives an abbreviated month, a two-digit day and a
     * four-digit year.
     */
    final static SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
    private static final Drawable SPECIAL_EVENT_DRAWABLE = new SpecialEventDrawable();
    private static final Drawable DAILY_ACHIEVEMENT_DRAWABLE = new DailyAchievementEventDrawable();
    /**
     * These child views are looked up in onFinishInflate and are null before it runs, so setModel
     * and the binders must only be used on an inflated cell.
     */
    protected Button button;
    protected RoundedCornerImageView imageView;
    protected TextView topText;
    protected TextView middleText;
    protected TextView bottomText;
    protected ImageView spinner;
    /**
     * Holds the last countdown that setTimer started. setModel cancels it before rebinding and
     * onDetachedFromWindow cancels it too, so an old model's time stops being written into a
     * recycled cell.
     */
    protected CountDownTimer timer;
    private boolean showForStandings;
    /**
     * Receives the event-info request when the body of an Event cell is tapped. It is supplied
     * from outside through setSpecialEventListener.
     */
    private SpecialEventsListener eventListener;

    /**
     * Standard view constructors for creation from code and from XML. Each one only defers to
     * ShadowedLinearLayout, and the children are bound later in onFinishInflate.
     */
    public LobbyEntryView(Context context) {
        super(context);
    }

    public LobbyEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LobbyEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Each id must exist in the inflated layout. Every binder below reads these six fields
        // without a null check.
        button = (Button) findViewById(R.id.button);
        spinner = (ImageView) findViewById(com.renvifen.dice.free.R.id.spinner);
        imageView = (RoundedCornerImageView) findViewById(com.renvifen.dice.free.R.id.imageView);
        topText = (TextView) findViewById(com.renvifen.dice.free.R.id.topText);
        middleText = (TextView) findViewById(com.renvifen.dice.free.R.id.middleText);
        bottomText = (TextView) findViewById(com.renvifen.dice.free.R.id.bottomText);
        super.onFinishInflate();
    }

    /**
     * Maps the subclass theme to the cell background and text colors. The DMS case changes only
     * the background and leaves text and button colors as they already are. setModel runs this
     * before any binder, so binders that read middleText.getCurrentTextColor() get the themed
     * color.
     */
    private void setTheme() {
        switch (getTheme()) {
            case Tournaments:
                setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_cell_tournament);
                topText.setTextColor(Res.getColor(com.renvifen.dice.free.R.color.theme_tournament_text_content));
                middleText.setTextColor(Res.getColor(com.renvifen.dice.free.R.color.theme_tournament_text_content_subtitle));
                bottomText.setTextColor(Res.getColor(com.renvifen.dice.free.R.color.theme_tournament_text_content_info));
                button.setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_button_tournament);
                break;
            case DMS:
                setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_cell_dms);
                break;
            default:
                setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_cell);
                topText.setTextColor(Res.getColor(com.renvifen.dice.free.R.color.theme_text_primary));
                middleText.setTextColor(Res.getColor(com.renvifen.dice.free.R.color.theme_text_primary));
                bottomText.setTextColor(Res.getColor(com.renvifen.dice.free.R.color.fragment_event_lobby_text_date));
                break;
        }
    }

    /**
     * Starts a one-second countdown from now until ends and writes the phrase with the remaining
     * time into bottomText. An end time at or before now shows the expired string instead, and a
     * null end clears the text. It does not cancel an earlier countdown itself; setModel does that
     * before any binder runs.
     */
    protected void setTimer(final int phraseId, Date ends) {
        if (ends != null) {
            // This value is negative once ends has passed, and that case falls to the else branch.
            // As a result the CountDownTimer is only built with a positive duration.
            final long millis = ends.getTime() - System.currentTimeMillis();
            if (millis > 0) {
                timer = new CountDownTimer(millis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction before formatting. For example,
                        // 90,500 ms left is passed as 90 seconds and 59,999 ms as 59.
                        bottomText.setText(Res.phrase(phraseId).put("time", Utils.formatElapsedTime(millisUntilFinished / 1000)).format());
                    }

                    @Override
                    public void onFinish() {
                        onTimerExpired();
                    }
                };
                timer.start();
            } else {
                bottomText.setText(com.renvifen.dice.free.R.string.fragment_dms_expiry_expired);
            }
        } else {
            bottomText.setText("");
        }
    }

    private void onTimerExpired() {

    }

    @Override
    protected boolean drawShadow() {
        return false;
    }

    /**
     * Binds a new model into a cell that may be recycled. The reset steps come first, so any
     * branch that sets only some views still starts from a known state.
     */
    @Override
    public void setModel(Object model) {
        // Hides the spinner and shows the button again, in case the previous model was an
        // unclaimed reward with a claim still in progress.
        spinning(false);
        setEnabled(true);
        imageView.setBackgroundResource(0);
        // Cancels any pending Picasso load aimed at this image view. Without it, a slow download
        // started for the previous model could land on top of this one.
        Picasso.with(getContext()).cancelRequest(imageView);
        imageView.setImageDrawable(null);
        // Cancels the old countdown. Otherwise its ticks would keep overwriting bottomText with
        // the previous model's remaining time.
        if (timer != null) {
            timer.cancel();
        }
        setTimer(null);
        // Restores visibility, enabled state and listeners. Several binders hide the button, make
        // it invisible, hide bottomText or attach click and long-click handlers, and those changes
        // would otherwise carry over to the next model.
        bottomText.setVisibility(View.VISIBLE);
        imageView.disableRounding();
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        setOnClickListener(null);
        setOnLongClickListener(null);
        button.setOnClickListener(null);
        button.setCompoundDrawables(null, null, null, null);
        setTheme();
        // The first matching type wins. A DiceGameSummary is only bound when isTournament() is
        // true. Any model matching no branch gets only the reset above.
        if (model instanceof VanityItem) {
            setVanityItem((VanityItem) model);
        } else if (model instanceof TournamentDto) {
            setTournament((TournamentDto) model);
        } else if (model instanceof SitAndGoTierModel) {
            setSitAndGo((SitAndGoTierModel) model);
        } else if (model instanceof AchievementWithProgressDto) {
            setAchievement((AchievementWithProgressDto) model);
        } else if (model instanceof TowerController) {
            setDms((TowerController) model);
        } else if (model instanceof DefeatedMaster) {
            setDefeatedMaster((DefeatedMaster) model);
        } else if (model instanceof Event) {
            setEvent((Event) model);
        } else if (model instanceof TournamentHistoryDto) {
            setTournamentHistory((TournamentHistoryDto) model);
        } else if (model instanceof UnclaimedReward) {
            setUnclaimedReward((UnclaimedReward) model);
        } else if (model instanceof DiceGameSummary && ((DiceGameSummary) model).isTournament()) {
            setEnteredTournament((DiceGameSummary) model);
        } else if (model instanceof SitAndGoPlayerModel) {
            setSitAndGoEntries((SitAndGoPlayerModel) model);
        } else if (model instanceof CommunityEvent) {
            setCommunityEvent((CommunityEvent) model);
        } else if (model instanceof SeasonWrapper) {
            setRankedSeason((SeasonWrapper) model);
        }
    }

    /**
     * The middle line shows the ante cost as a commodity sequence tinted like the text, or the
     * capitalised free string when no ante cost is set. The cell and the button share one listener
     * that opens the ranked play hub for this season's key. The countdown runs to the season end
     * date.
     */
    private void setRankedSeason(final SeasonWrapper wrapper) {
        topText.setText(wrapper.getSeason().getName());
        middleText.setText(Res.phrase(com.renvifen.dice.free.R.string.ante_x_to_start_excl).put("prize", wrapper.getAnteCost() != null ? CommoditySequenceBuilder.getSharedInstance()
                .withDefaultDrawableColor(middleText.getCurrentTextColor()).withCommodities(wrapper.getAnteCost()).build() :
                Res.capsString(com.renvifen.dice.free.R.string.free_excl, FontViewUtils.CAPS_WORDS)).format());
        imageView.setImageResource(com.renvifen.dice.free.R.drawable.ranked_play_badge);
        setTimer(wrapper.getSeason().getEndDate());

        // A single listener object serves both the row tap and the button. Both therefore open the
        // same hub screen with the same season key.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("rankedPlayHub.VIEW").add(RankedPlayHubFragment.KEY, wrapper.getSeason().getSeasonKey()).toIntent());
            }
        };
        setOnClickListener(onClickListener);
        button.setOnClickListener(onClickListener);
        button.setText(com.android.camera.R.string.view);
    }

    private void setCommunityEvent(final CommunityEvent event) {
        topText.setText(event.getName());
        button.setText(com.android.camera.R.string.view);
        this.imageView.enableRounding();
        // The commodity icon comes from the InlineIcons content for the event's commodity key. It
        // is placed as an image span over a single space, so it sits inline inside the collect
        // phrase.
        final InlineIconContent inlineIconContent = new InlineIconContent(Content.getContent(ContentType.InlineIcons, event.getCommodityKey()));
        final Drawable drawable = inlineIconContent.getDrawable(2, true);
        middleText.setText(Res.phrase(com.renvifen.dice.free.R.string.collect_x).put("item", Res.spanString(" ", new ScalingImageSpan(drawable))).format());

        // The lobby icon is only set when the manager has content for this event key. Otherwise
        // the image stays cleared by setModel. The icon is drawn with the fill and stroke colors
        // from the content metadata.
        final CommunityEventContent content = CommunityEventManager.getInstance().getContent(event.getKey());
        if (content != null) {
            imageView.setImageDrawable(new EntryIconDrawable(content.getMetadata().eventLobbyFillColor, content.getMetadata().eventLobbyStrokeColor,
                    content.getDrawable("event_lobby_icon.png")).withInsetScale(1.0f));
        }
        setTimer(event.getEndDate());
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("communityEvent.VIEW").add(CommunityEventFragment.KEY, event.getKey()).toIntent());
            }
        };
        setOnClickListener(onClickListener);
        button.setOnClickListener(onClickListener);
    }

    /**
     * Shows exactly one of the button and the spinner: the spinner while a claim is in flight, and
     * the button otherwise.
     */
    private void spinning(boolean spinning) {
        button.setVisibility(spinning ? View.GONE : View.VISIBLE);
        spinner.setVisibility(spinning ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a player's own sit-and-go entry. The top line is the title with the tier name. The
     * middle line holds the standings and then one status line, and the bottom line holds the
     * entry date once the game is completed. The button is made invisible, so taps go to the row,
     * and a long press offers to delete the entry.
     */
    private void setSitAndGoEntries(final SitAndGoPlayerModel playerModel) {

        topText.setText(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x)
                .put("first", getResources()
                        .getString(com.renvifen.dice.free.R.string.sng_post_game_title))
                .put("second", playerModel.getSitAndGoTier()
                        .getTierName())
                .format());
        // The tier icon is loaded from its URL when one is given. A null or empty URL falls back
        // to the built-in fast play icon.
        String imageUrl = playerModel.getSitAndGoTier().getTierIconUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(getContext())
                    .load(imageUrl)
                    .into(imageView);
        } else {
            imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_fast_play_icon);
        }

        final SpannableStringBuilder middleStringBuilder = new SpannableStringBuilder();
        // Standings combine the player's rank with the tier's maximum player count. For example,
        // rank 3 in an 8-player tier fills the two slots with 3 and 8.
        middleStringBuilder.append(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x).put("first", Res.capsString(com.renvifen.dice.free.R.string.standings, FontViewUtils.CAPS_WORDS))
                .put("second", Res.phrase(com.renvifen.dice.free.R.string.par_x_slash_x_par)
                        .put("first", playerModel.getRank())
                        .put("second", playerModel.getSitAndGoTier().getMaxPlayers()).format()).format());
        middleStringBuilder.append("\n");
        // The second line depends on status. Waiting shows the number of entries and completed
        // shows the score. Any other status leaves only the newline after the standings.
        if (playerModel.getStatus() == Enums.SitAndGoStatus.WAITINGFORPLAYERS) {
            middleStringBuilder.append(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x)
                    .put("first", Res.capsString(com.renvifen.dice.free.R.string.sng_players_completed, FontViewUtils.CAPS_WORDS))
                    .put("second", playerModel.getNumEntries()).format());
        } else if (playerModel.getStatus() == Enums.SitAndGoStatus.COMPLETED) {
            middleStringBuilder.append(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x)
                    .put("first", Res.capsString(com.renvifen.dice.free.R.string.score, FontViewUtils.CAPS_WORDS))
                    .put("second", (int) playerModel.getScore()).format());
        }

        middleText.setText(middleStringBuilder);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post-game screen for this room. FLAG_ACTIVITY_CLEAR_TOP brings an
                // existing instance of that activity forward and finishes the activities above it,
                // rather than stacking a new one.
                getContext().startActivity(new Intents.Builder("postSngGame.VIEW")
                        .add("sng.roomId", playerModel.getRoomId())
                        .toIntent()
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog builder needs an Activity, so this cell must be inflated with an
                // Activity context. Returning true from the long press keeps it from also firing
                // as a click.
                new PopupDialogBuilder((Activity) getContext())
                        .withTitle(com.renvifen.dice.free.R.string.fragment_gamelist_prompt_delete_title).withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A locally cached game summary may not exist for the room, so deleting it
                        // is conditional. Hiding the entry in SitAndGoManager happens either way.
                        final DiceGameSummary cachedGame = BaseGameManager.getSitAndGoSummary(playerModel.getRoomId());
                        if (cachedGame != null) {
                            GameManager.deleteGame(cachedGame.getGameId());
                        }
                        SitAndGoManager.getInstance().hidePlayerEntryForRoomId(playerModel.getRoomId());
                    }
                }).withMessageLine1(com.renvifen.dice.free.R.string.fragment_gamelist_prompt_delete_message).show();
                return true;
            }
        });


        if (playerModel.getStatus() == Enums.SitAndGoStatus.COMPLETED) {
            bottomText.setText(formatter.format(playerModel.getEntryDate()));
        } else {
            bottomText.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout. Rows with and without
        // a button then keep the same text width.
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks the tournament up by id through Tournaments and dereferences the result directly, so
     * the id must be known there. The middle line shows player 1's score. A tap opens tournament
     * info, and the countdown runs to the tournament end.
     */
    private void setEnteredTournament(DiceGameSummary tournamentGame) {
        final TournamentDto dto = Tournaments.getDto(tournamentGame.getTournamentId());
        topText.setText(dto.getName());

        final StringBuilder scoreBuilder = new StringBuilder();
        scoreBuilder.append(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x).put("first", Res.capsString(com.renvifen.dice.free.R.string.score, FontViewUtils.CAPS_WORDS))
                .put("second", tournamentGame.getPlayer1Score())
                .format());

        imageView.enableRounding();
        if (dto.getType() == Enums.TournamentType.PREMIUM) {
            imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_avatar_tournament_premium);
        } else {
            imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_avatar_tournament_regular);
        }

        middleText.setText(scoreBuilder);
        setTimer(dto.getEnd());

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(
                        new Intents.Builder("tournamentInfo.VIEW")
                                .add("tournament.id", dto.getId()).toIntent());
            }
        });
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * The optional memo goes on its own line above the rewards, which are joined with " + ".
     * Claiming goes through SpecialEventManager, and the row icon is chosen from the reward's item
     * type.
     */
    protected void setUnclaimedReward(final UnclaimedReward unclaimedReward) {
        topText.setText(unclaimedReward.getTitle());
        final SpannableStringBuilder rewards = new SpannableStringBuilder();
        if (unclaimedReward.getMemo() != null) {
            rewards.append(unclaimedReward.getMemo()).append("\n");
        }
        rewards.append(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x)
                .put("first", Res.capsString(com.renvifen.dice.free.R.string.rewards, FontViewUtils.CAPS_WORDS))
                .put("second", CommoditySequenceBuilder
                        .getSharedInstance()
                        .withCommodities(unclaimedReward.getRewards())
                        .withSeparator(" + ")
                        .withDefaultDrawableColor(middleText.getCurrentTextColor())
                        .build())
                .format());
        middleText.setText(rewards);
        setTimer(null);
        button.setText(com.renvifen.dice.free.R.string.claim);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at the moment of the tap, so repeated taps cannot send
                // another claim for the same reward id.
                button.setEnabled(false);
                SpecialEventManager.getInstance().claimReward(unclaimedReward.getRewardId());
            }
        });
        // A claim may still be in flight when the cell is rebound, for example after scrolling
        // away and back. The spinner then replaces the button so the pending state stays visible.
        if (SpecialEventManager.getInstance().isInFlight(unclaimedReward.getRewardId())) {
            spinning(true);
        }
        switch (unclaimedReward.getItemType()) {
            // Season rewards share the regular tournament icon with regular tournaments. Both use
            // a rounded image.
            case TournamentSeason:
            case RegularTournament:
                imageView.enableRounding();
                imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_avatar_tournament_regular);
                break;
            case PremiumTournament:
                imageView.enableRounding();
                imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_avatar_tournament_premium);
                break;
            case CustomerService:
                imageView.setImageDrawable(new CustomerServiceDrawable());
                break;
            case SpecialEvent:
                imageView.setImageDrawable(new SpecialEventDrawable());
                break;
            case SitAndGo:
                imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_fast_play_icon);
                break;
            case RankedPlay:
                imageView.setImageResource(com.renvifen.dice.free.R.drawable.new_game_button_ranked_play);
                break;
            case EndGameReward:
                // End-of-game rewards show the current user's own avatar, built from the stored
                // user id.
                imageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), false).withPlayerId(Preferences.getInstance().getUserId()).build());
                break;
            default:
                // Resource id 0 leaves the image empty for item types not listed above.
                imageView.setImageResource(0);
                break;
        }
    }

    /**
     * Shows a past tournament result. The first line holds rank and score as whole numbers
     * separated by " | ". A prizes line is added only when the player won at least one prize. The
     * bottom line holds the tournament start date, and the button is made invisible.
     */
    protected void setTournamentHistory(final TournamentHistoryDto history) {
        topText.setText(history.getTournament().getName());
        final SpannableStringBuilder middle = new SpannableStringBuilder();
        middle.append(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x).put("first", Res.capsString(com.renvifen.dice.free.R.string.rank, FontViewUtils.CAPS_WORDS)).put("second", history.getPlayer().getRank().intValue()).format());
        middle.append(" | ");
        middle.append(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x).put("first", Res.capsString(com.renvifen.dice.free.R.string.score, FontViewUtils.CAPS_WORDS)).put("second", history.getPlayer().getScore().intValue()).format());
        final List<TournamentCommodity> prizesWon = history.getPlayer().getPrizesWon();
        // Both a null list and an empty list skip the prizes line. The middle text then stays on a
        // single line.
        if (prizesWon != null && !prizesWon.isEmpty()) {
            middle.append("\n");
            middle.append(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x).put("first", Res.capsString(com.renvifen.dice.free.R.string.prizes, FontViewUtils.CAPS_WORDS))
                    .put("second", CommoditySequenceBuilder.getSharedInstance()
                            .withCommodities(prizesWon)
                            .withDefaultDrawableColor(middleText.getCurrentTextColor())
                            .withSeparator(" + ")
                            .build())
                    .format());
        }
        middleText.setText(middle);

        bottomText.setText(formatter.format(history.getTournament().getStart()));

        imageView.enableRounding();
        if (history.getTournament().getType() == Enums.TournamentType.PREMIUM) {
            imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_avatar_tournament_premium);
        } else {
            imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_avatar_tournament_regular);
        }
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * The icon loads from the event URL, and the special events icon is shown while it loads. The
     * row and the button do different things: a tap on the row asks the listener for event info by
     * id, while the button runs the event's deep link.
     */
    private void setEvent(final Event event) {
        Picasso.with(getContext()).load(event.getIconUrl()).placeholder(com.renvifen.dice.free.R.drawable.selector_event_lobby_special_events_icon).into(imageView);
        topText.setText(event.getTitle());
        // Show the rewards when present, otherwise the event's subtitle
        middleText.setText(event.getRewards() != null ? Res.phrase(com.renvifen.dice.free.R.string.x_colon_x)
                .put("first", Res.capsString(com.renvifen.dice.free.R.string.win, FontViewUtils.CAPS_WORDS))
                .put("second", CommoditySequenceBuilder.getSharedInstance()
                        .withCommodities(event.getRewards())
                        .withSeparator(" + ")
                        .withDefaultDrawableColor(middleText.getCurrentTextColor())
                        .build())
                .format() : event.getSubTitle());

        // The event can supply its own button label. Without one, the generic view label is used.
        if (event.getButtonText() != null) {
            button.setText(event.getButtonText());
        } else {
            button.setText(com.android.camera.R.string.view);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onShowEventInfo(event.getId());
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DeepLink needs an Activity, so the view's context is cast to one.
                DeepLink.execute((Activity) getContext(), event.getDeepLinkUrl());
            }
        });
        setTimer(event.getEndTime());
    }

    /**
     * Does nothing in this class, so for this model type the cell keeps only the state set by
     * setModel unless a subclass overrides it.
     */
    protected void setDms(final TowerController controller) {
    }

    protected void setDefeatedMaster(final DefeatedMaster defeated) {
    }

    /**
     * The row and the button share one listener that opens the achievements screen at page index
     * 2. The countdown runs to the achievement's validTo date.
     */
    private void setAchievement(final AchievementWithProgressDto achievement) {
        topText.setText(achievement.getTitle());
        middleText.setText(achievement.getDescription());
        button.setText(com.android.camera.R.string.view);
        imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_event_lobby_daily_goal_icon);
        setTimer(achievement.getValidTo());
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("achievements.VIEW").add("pageIndex", 2).toIntent());
            }
        };
        setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);
    }

    /**
     * Builds a two-line button label: the verb, a newline, then the cost. The button is enabled
     * only while the tournament is enterable. The bottom countdown shows the time until the end
     * for an enterable tournament, and the time until the start otherwise. Tapping the row opens
     * tournament info, and the button tries to enter the tournament.
     */
    protected void setTournament(final TournamentDto tournament) {
        topText.setText(tournament.getName());
        middleText.setText(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x)
                .put("first", Res.capsString(com.renvifen.dice.free.R.string.win, FontViewUtils.CAPS_WORDS))
                .put("second", CommoditySequenceBuilder.getSharedInstance()
                        .withCommodities(tournament.getGrandPrizes())
                        .withSeparator(" + ")
                        .withDefaultDrawableColor(middleText.getCurrentTextColor())
                        .build())
                .format());
        // With no personal entry cost, BonusRolls is the currency used to draw the zero-cost
        // badge.
        final CommodityKey entryCurrency = tournament.getMyEntryCost() != null ? tournament.getMyEntryCost().getCommodityKey() : CommodityKey.BonusRolls;
        final CharSequence verb;
        final CharSequence noun;
        // A free entry, or a missing personal cost, shows a zero-cost badge drawn at 90% of the
        // button text size. Otherwise the cost quantity, for example 50, goes through the sequence
        // builder in the currency color. The verb reads as re-enter when isReentry() is true.
        if (tournament.hasFreeEntry() || tournament.getMyEntryCost() == null) {
            verb = Res.getString(com.renvifen.dice.free.R.string.enter) + "\n";
            noun = Res.spanString(" ", new ScalingImageSpan(
                    new EntryCostDrawable(entryCurrency, Res.getColor(com.renvifen.dice.free.R.color.theme_text_currency)).withCost(0).bold(true).withFreePadding(Utils.pixelsFromDp(1)).withTextSize(button.getTextSize() * 0.9f)));
        } else {
            if (tournament.isReentry()) {
                verb = Res.getString(com.renvifen.dice.free.R.string.reenter) + "\n";
                noun = CommoditySequenceBuilder.getSharedInstance()
                        .withCommodity(null, entryCurrency, tournament.getMyEntryCost().getQuantity())
                        .withDefaultDrawableColor(Res.getColor(com.renvifen.dice.free.R.color.theme_text_currency))
                        .withDefaultTextColor(Res.getColor(com.renvifen.dice.free.R.color.theme_text_currency))
                        .build();
            } else {
                verb = Res.getString(com.renvifen.dice.free.R.string.enter) + "\n";
                noun = CommoditySequenceBuilder.getSharedInstance()
                        .withCommodity(null, entryCurrency, tournament.getMyEntryCost().getQuantity())
                        .withDefaultDrawableColor(Res.getColor(com.renvifen.dice.free.R.color.theme_text_currency))
                        .withDefaultTextColor(Res.getColor(com.renvifen.dice.free.R.color.theme_text_currency))
                        .build();
            }
        }
        button.setText(Res.phrase(com.renvifen.dice.free.R.string.x_space_x).put("first", verb).put("second", noun).format());
        button.setEnabled(tournament.isEnterable());
        imageView.setImageDrawable(new AvatarDrawable.Builder(getContext(), false).withTournament(tournament.getId()).build());

        // A tournament that is not enterable yet switches to the starts_in_x phrase and counts
        // down to its start rather than its end.
        if (tournament.isEnterable()) {
            setTimer(tournament.getEnd());
        } else {
            setTimer(com.renvifen.dice.free.R.string.starts_in_x, tournament.getStart());
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("tournamentInfo.VIEW")
                        .add("tournament.id", tournament.getId())
                        .toIntent());
            }
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tournaments.enterTournament(tournament.getId(), (Activity) getContext(), Enums.StartContext.TournamentLobby);
            }
        });
    }

    /**
     * Shows a sit-and-go tier that can be joined. The top line is the title with the tier name,
     * the middle line lists the grand prizes and the bottom line states the pluralised maximum
     * player count. The button starts a game in this tier. Tapping the row opens the tier info
     * screen.
     */
    private void setSitAndGo(final SitAndGoTierModel tierModel) {
        String imageUrl = tierModel.getTierMetadata().getTierIconUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(getContext())
                    .load(imageUrl)
                    .into(imageView);
        } else {
            imageView.setImageResource(com.renvifen.dice.free.R.drawable.selector_fast_play_icon);
        }

        topText.setText(Res.getString(com.renvifen.dice.free.R.string.sng_post_game_title) + " " + tierModel.getTierMetadata().getTierName());
        bottomText.setText(Res.pluralPhrase(com.renvifen.dice.free.R.plurals.sng_maximum_x_players, tierModel.getTierMetadata().getMaxPlayers()).format());

        final CharSequence verb;
        final CharSequence noun;
        // A free tier shows a zero-cost BonusRolls badge. Otherwise the badge uses the tier's own
        // entry commodity and quantity. In both cases it is drawn at 90% of the button text size
        // after a newline.
        if (tierModel.hasFreeEntry()) {
            verb = Res.getString(com.renvifen.dice.free.R.string.enter) + "\n";
            noun = Res.spanString(" ",
                    new ScalingImageSpan(new EntryCostDrawable(CommodityKey.BonusRolls, Res.getColor(com.renvifen.dice.free.R.color.theme_text_currency))
                            .withCost(0)
                            .bold(true)
                            .withFreePadding(Utils.pixelsFromDp(1))
                            .withTextSize(button.getTextSize() * 0.9f)));
        } else {
            verb = Res.getString(com.renvifen.dice.free.R.string.enter) + "\n";
            noun = Res.spanString(" ",
                    new ScalingImageSpan(
                            new EntryCostDrawable(tierModel.getTierMetadata().getEntryCommodityKey(), Res.getColor(com.renvifen.dice.free.R.color.theme_text_currency))
                                    .withCost(tierModel.getTierMetadata().getEntryCommodityQuantity())
                                    .bold(true)
                                    .withFreePadding(Utils.pixelsFromDp(1))
                                    .withTextSize(button.getTextSize() * .9f)));
        }
        button.setText(Res.phrase(com.renvifen.dice.free.R.string.x_space_x).put("first", verb).put("second", noun).format());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game is started from the lobby entry point with the tier id. The view's
                // context must be an Activity.
                SitAndGoManager.getInstance().startSitAndGoGame((Activity) getContext(), tierModel.getTierMetadata().getTierId(), Enums.StartContext.SitAndGoEventLobby, false);
            }
        });
        middleText.setText(Res.phrase(com.renvifen.dice.free.R.string.x_colon_x)
                .put("first", Res.capsString(com.renvifen.dice.free.R.string.win, FontViewUtils.CAPS_WORDS))
                .put("second", CommoditySequenceBuilder.getSharedInstance()
                        .withCommodities(tierModel.getTierMetadata().getGrandPrizes())
                        .withSeparator(" + ")
                        .withDefaultDrawableColor(middleText.getCurrentTextColor())
                        .build())
                .format());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("sngTournamentInfo.VIEW")
                        .add("fast.play.tier.id", tierModel.getTierMetadata().getTierId())
                        .toIntent());
            }
        });
    }

    /**
     * The middle line shows the related achievement's description, or an empty line when the item
     * has none. The thumbnail loads only when vanity content exists for the item's commodity key.
     * The row and the button share one listener that opens the achievements screen at page 1,
     * focused on this item's key.
     */
    private void setVanityItem(final VanityItem item) {
        topText.setText(item.getName());
        middleText.setText(item.getRelatedAchievement() != null ? item.getRelatedAchievement().getDescription() : "");
        button.setText(com.android.camera.R.string.view);

        final ContentDto dto = Content.getContentDto(ContentType.VanityItems, item.getCommodityKey());
        if (dto != null) {
            Picasso.with(getContext())
                    .load(dto.getThumbnailLargeUrl())
                    .into(imageView);
        }
        setTimer(null);
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("achievements.VIEW")
                        .add("pageIndex", 1)
                        .add(VanityItemsFragment.KEY_DISPLAY_VANITY_ITEM, item.getCommodityKey().getKey())
                        .toIntent());
            }
        };
        setOnClickListener(listener);
        button.setOnClickListener(listener);
    }

    public void setShowForStandings(boolean showForStandings) {
        this.showForStandings = showForStandings;
    }

    /**
     * Supplied by each subclass. setTheme reads it on every setModel to pick the background and
     * text colors.
     */
    public abstract SubmenuThemes getTheme();

    /**
     * Most binders use this overload, which counts down to ends with the ends_in_x phrase.
     */
    private void setTimer(Date ends) {
        setTimer(com.renvifen.dice.free.R.string.ends_in_x, ends);
    }

    public void setSpecialEventListener(SpecialEventsListener listener) {
        eventListener = listener;
    }

    /**
     * Stops the countdown so it no longer updates a detached view. It is not restarted when the
     * view is attached again; only the next setModel starts a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
