/*
 * Binds one entry of a mixed game list to a row made of an avatar, up to three text lines and an
 * action button. setModel first calls reset to undo everything the last binding changed, then
 * picks a binder by the entry's runtime type: game summaries, suggested opponents, tower games,
 * ranked suggestions, tournaments, a Facebook invite cell or an event. After the binder runs,
 * setModel applies greyscale and clickability. Binders either forward taps to the
 * OnGameListEntryActionListener or start an intent or deep link themselves. One shared
 * CountDownTimer keeps a text line live, and reset and detach cancel it. onFinishInflate must run
 * before any binding, because it finds the child views and stores their default sizes and colours.
 */
package com.renvifen.core.home.gamelist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.cydero.fontain.utils.FontViewUtils;
import com.squareup.phrase.Phrase;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.chat.ChatRoom;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.Master;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.util.DmsGameListEntry;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.home.HomeTabletActivity;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.invite.widgets.ChatBubbleDrawable;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.newGameMenu.TextListCrossFadeAnimation;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.views.NewGameMenuEntryView;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.controller.TournamentController;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.TimeAgoParser;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.GameFragment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * A list row that is reused from one entry to the next, so any state a binder sets has to be
 * undone in reset or set again by every binder.
 */
public class GameListEntryView extends ShadowedLinearLayout implements Populatable<GameListEntry> {
    /**
     * These child views are looked up in onFinishInflate and stay null until then.
     */
    protected ImageView actionButton;
    protected TextView mainTextView;
    protected TextView subTextView;
    protected TextView superTextView;
    protected View pictureContainer;
    protected View actionButtonContainer;
    protected LinearLayout gameInfoContainer;

    /**
     * Most click handlers call this listener directly, so it must be set before the user can tap a
     * bound row.
     */
    private OnGameListEntryActionListener actionListener;
    /**
     * Default text sizes in pixels, read at inflate time so that reset can undo the size changes
     * made by setRankedSuggestion and by the unclaimed-reward branch of setGame.
     */
    protected float defaultMainTextSize;
    protected float defaultSubTextSize;
    protected float defaultSuperTextSize;

    /**
     * Default colour lists for each line, captured at inflate time for the same reason, because
     * many binders swap colours to other selector resources.
     */
    protected ColorStateList defaultMainTextColor;
    protected ColorStateList defaultSubTextColor;
    protected ColorStateList defaultSuperTextColor;

    /**
     * Chooses which image the action button shows, through getDrawable. That switch works on the
     * constant itself, and resId only carries the matching custom state attribute.
     */
    public static enum ButtonState {
        BUTTON_STATE_NONE(R.attr.state_none),
        BUTTON_STATE_PLAY(R.attr.state_play),
        BUTTON_STATE_REMATCH(R.attr.state_rematch),
        BUTTON_STATE_COMPLETED(R.attr.state_completed),
        BUTTON_STATE_NUDGE(R.attr.state_nudge),
        BUTTON_STATE_START(R.attr.state_start),
        BUTTON_STATE_LOADING(R.attr.state_loading);

        @SuppressWarnings("unused")
        private int resId;

        ButtonState(int resId) {
            this.resId = resId;
        }
    }

    /**
     * One day in milliseconds (86,400,000). getNudgeTimeLeft measures from the last move or the
     * last nudge against this window.
     */
    public static final long NUDGE_TIMEOUT = TimeUnit.DAYS.toMillis(1);

    /**
     * A colour matrix with saturation 0 turns the avatar grey. It is built once and shared by
     * every row.
     */
    private static final ColorMatrixColorFilter BW_FILTER;
    static {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        BW_FILTER = new ColorMatrixColorFilter(cm);
    }
    /**
     * SRC_IN keeps the watermark's alpha shape and paints every visible pixel in the tint colour.
     */
    private static final PorterDuffColorFilter RANKED_PLAY_WATERMARK_FILTER = new PorterDuffColorFilter(Res.getColor(R.color.fragment_gamelist_rankedplay_watermark_tint),
            PorterDuff.Mode.SRC_IN);
    /**
     * Read by onDraw, and changed only through setDrawRankedWatermark so that a change triggers a
     * redraw.
     */
    private boolean drawRankedWatermark;

    /**
     * Holds at most one live timer per row. setCountdown cancels the old one before it creates a
     * new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Starts as true, so the first setLeftAligned(true) does nothing and keeps the inflated child
     * order.
     */
    private boolean leftAligned = true;
    private ImageView gameUserPicture;
    /**
     * Set only while the Facebook cell is bound, and cleared by reset so that the delayed start in
     * setFacebookCell skips rows that have been reused.
     */
    private TextListCrossFadeAnimation facebookCrossFadeAnimation;

    /**
     * This hook returns false for every row, whatever entry is bound.
     */
    @Override
    protected boolean drawShadow() {
        return false;
    }

    /**
     * ViewGroups skip onDraw by default. Turning that off is what lets the ranked watermark in
     * onDraw be painted.
     */
    public GameListEntryView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public GameListEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setActionListener(OnGameListEntryActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Puts the row back into a neutral state before each bind. Background, listeners, button image
     * and alpha, avatar, watermark, timer, text, sizes, colours, the chat bubble and visibility
     * would all carry over from the last entry otherwise. Child order and alignment are not
     * restored here, because each binder calls setLeftAligned itself.
     */
    private void reset() {
        setBackgroundResource(R.drawable.selector_fragment_gamelist_entry_background);
        setOnClickListener(null);
        setOnLongClickListener(null);

        actionButton.setOnClickListener(null);
        actionButton.setImageDrawable(null);
        actionButton.setAlpha(1f);
        actionButton.setColorFilter(null);

        // The avatar's background is cleared as well, because the tower branch of setDMSGame sets
        // a transparent background resource on it.
        gameUserPicture.setBackgroundDrawable(null);
        gameUserPicture.setImageDrawable(null);

        setDrawRankedWatermark(false);

        // Stops a timer left by the last entry before the texts are cleared. Otherwise its ticks
        // would keep writing the old entry's countdown into this row.
        cancelTimer();
        setEnabled(true);

        mainTextView.setText("");
        subTextView.setText("");
        superTextView.setText("");

        // The sizes are given in pixels to match how they were read, because getTextSize returns
        // pixels.
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMainTextSize);
        subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSubTextSize);
        superTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSuperTextSize);

        mainTextView.setTextColor(defaultMainTextColor);
        subTextView.setTextColor(defaultSubTextColor);
        superTextView.setTextColor(defaultSuperTextColor);

        mainTextView.setCompoundDrawables(null, null, null, null);

        // All three lines start hidden. setText makes a line visible only when a binder passes
        // text that is not null.
        mainTextView.setVisibility(GONE);
        subTextView.setVisibility(GONE);
        superTextView.setVisibility(GONE);

        setEnabled(true);
        resetFacebookCrossFadeAnimation();
    }

    /**
     * Stopping the rotation and then dropping the reference is needed together. The runnable
     * posted in setFacebookCell checks for null, so it will not restart rotation on a row that now
     * shows something else.
     */
    private void resetFacebookCrossFadeAnimation() {
        if(facebookCrossFadeAnimation != null) {
            facebookCrossFadeAnimation.setStopRotation(true);
            facebookCrossFadeAnimation = null;
        }
    }

    /**
     * The order is reset, then the type-specific binder, then setBW, then clickability. Each later
     * step overrides what the earlier ones set on the same properties.
     */
    @Override
    public void setModel(GameListEntry entry) {
        reset();
        boolean bw = false;
        // A finished sit-and-go game does not use setGame. It is shown right-aligned with
        // post-game details, and only when a room id exists. With a null room id the row keeps the
        // blank state from reset. A null player model makes setSitAndGoGameOver disable the row.
        if(entry instanceof DiceGameSummary) {
            if(((DiceGameSummary)entry).isSitAndGoGame() && entry.isGameOver()) {
                setLeftAligned(false);
                String roomId = ((DiceGameSummary)entry).getSitAndGoRoomId();
                if(roomId != null) {
                    SitAndGoPlayerModel model = SitAndGoManager.getInstance().getRecentPlayerModelForRoomId(roomId);
                    setSitAndGoGameOver(model);
                    gameUserPicture.setImageDrawable(new AvatarDrawable.Builder(getContext(), false).withSummary((DiceGameSummary) entry).build());
                }
            } else {
                setGame((DiceGameSummary) entry);
            }
        } else if(entry instanceof SuggestedUser) {
            setSuggestedUser((SuggestedUser) entry);
        } else if(entry instanceof DmsGameListEntry) {
            setDMSGame((DmsGameListEntry) entry);
            // Only tower entries can ask for greyscale. Every other entry gets bw false, which
            // clears any filter on the avatar.
            bw = ((DmsGameListEntry)entry).isFaded();
        } else if(entry instanceof SeasonWrapperGameListEntry) {
            setRankedSuggestion((SeasonWrapperGameListEntry) entry);
        } else if(entry instanceof TournamentController) {
            setSuggestedTournament((TournamentController) entry);
        } else if(entry instanceof FacebookGameListEntry) {
            setFacebookCell((FacebookGameListEntry) entry);
        } else if(entry instanceof Event) {
            setEvent((Event) entry);
        }

        // This runs after the binders, so whatever it decides replaces any colour filter a binder
        // put on the avatar or its background.
        setBW(bw);
        // This runs last because setOnClickListener and setOnLongClickListener inside the binders
        // make the row clickable again. A finished DiceGameSummary, including the sit-and-go
        // post-game row, ends up with a row that cannot be tapped, while the action button keeps
        // its own listener.
        boolean clickable = isClickable(entry);
        setClickable(clickable);
        setLongClickable(clickable);
    }

    /**
     * True for every entry that is not a DiceGameSummary, and for a DiceGameSummary whose game is
     * not over.
     */
    private boolean isClickable(GameListEntry entry) {
        return !(entry instanceof DiceGameSummary) || !entry.isGameOver();
    }

    /**
     * The row and its button share one listener. It logs the selection with the context
     * "special_event" and then opens the event's deep link. The cast to Activity assumes the row
     * sits directly in an activity.
     */
    private void setEvent(final Event event) {
        setLeftAligned(true);
        setMainText(event.getTitle());
        setSubText(event.getSubTitle());
        setSuperText(null);

        AvatarDrawable.Builder builder = new AvatarDrawable.Builder(getContext(), false).withEvent(event);
        gameUserPicture.setImageDrawable(builder.build());
        setActionButtonState(ButtonState.BUTTON_STATE_PLAY);

        OnClickListener listener = new OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                DiceEvents.SuggestedGameCellSelected cellSelectedEvent = new DiceEvents.SuggestedGameCellSelected();
                cellSelectedEvent.context = "special_event";
                cellSelectedEvent.deeplink = event.getDeepLinkUrl();
                Application.getAnalytics().log(cellSelectedEvent);
                DeepLink.execute((Activity) v.getContext(), event.getDeepLinkUrl());
            }
        };
        setOnClickListener(listener);
        actionButton.setOnClickListener(listener);
    }

    /**
     * The name comes from the controller's DTO. getSubText builds the cost-and-prize line, or the
     * "enter now" text when there is no DTO. A tap goes to onEnterTournament with the controller.
     */
    private void setSuggestedTournament(final TournamentController tournament) {
        setLeftAligned(true);
        setMainText(tournament.getDto().getName());
        setSubText(getSubText(tournament.getDto()));
        setSuperText(null);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onEnterTournament(GameListEntryView.this, tournament);
            }
        };
        setOnClickListener(listener);
        actionButton.setOnClickListener(listener);

        AvatarDrawable.Builder builder = new AvatarDrawable.Builder(getContext(), false).withTournament(tournament.getDto().getId());
        gameUserPicture.setImageDrawable(builder.build());
        setActionButtonState(ButtonState.BUTTON_STATE_PLAY);
    }

    /**
     * With a DTO this fills the cost and prize into the tournament phrase. With a null DTO it
     * falls back to the plain "enter now" string.
     */
    private CharSequence getSubText(TournamentDto dto) {
        return dto != null
            ? Res.phrase(R.string.fragment_gamelist_entry_tournament_subtext)
                .put("cost", dto.getCostString())
                .put("prize", dto.getPrizeDescription())
                .format()
            : getResources().getString(R.string.enter_now_excl);
    }

    /**
     * The button image comes from getDrawable. While loading, the button is only made unclickable
     * and keeps its listener, so choosing any other state makes it tappable again.
     */
    public void setActionButtonState(ButtonState buttonState) {
        actionButton.setImageDrawable(getDrawable(buttonState));
        if(buttonState == ButtonState.BUTTON_STATE_LOADING) {
            // The button can't be pressed while loading.
            actionButton.setClickable(false);
        } else {
            actionButton.setClickable(true);
        }
    }

    /**
     * Shows a fixed title, and the subtitle starts on the first entry of the shared subtitle
     * array. The animation object is reused only when this method is called again without a reset
     * in between. Through setModel it is always created new, because reset clears it first.
     */
    public void setFacebookCell(FacebookGameListEntry facebookGameListEntry) {
        setLeftAligned(true);
        setMainTextColor(R.color.selector_fragment_gamelist_text_title_motd);
        setSubTextColor(R.color.selector_fragment_gamelist_text_supertext_motd);

        gameUserPicture.setImageDrawable(Res.getDrawable(R.drawable.button_ngm_facebook_states));
        setMainText(Res.getString(R.string.play_facebook_buddies));
        setSubText(Res.getString(NewGameMenuEntryView.facebookSubtitles[0]));

        if(facebookCrossFadeAnimation == null) {
            facebookCrossFadeAnimation = new TextListCrossFadeAnimation(this, subTextView, false, NewGameMenuEntryView.facebookSubtitles);
        }
        facebookCrossFadeAnimation.setStopRotation(false);
        // Rotation begins 5000 ms after binding, starting with the second subtitle at index 1. The
        // null check skips it if the row was reset or detached and cleared in the meantime.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(facebookCrossFadeAnimation != null) {
                    facebookCrossFadeAnimation.rotate(1);
                }
            }
        }, 5000);

        // The tap starts a Facebook connect. Only on success does it open the invite screen with
        // invite type 2. A cancel is only logged. The cast requires the host to be a BaseActivity.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection ConstantConditions
                FacebookConnectHelper.connect((BaseActivity)getContext(), new FacebookConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        getContext().startActivity(new Intents.Builder("invite.VIEW")
                                .add("invite.type", 2)
                                .toIntent());
                    }

                    @Override
                    public void onCancel() {
                        Timber.d("Connect canceled");
                    }
                }, Enums.FbConnectContext.FB_MATCH_OF_THE_DAY);
            }
        };
        setOnClickListener(listener);
        actionButton.setOnClickListener(listener);
    }

    /**
     * Match-of-the-day entries get their own colours, background, title and behaviour list, and no
     * presence icon on the title. Other suggestions show the user's name with a presence dot and a
     * level badge, or a behaviour slot if they are tournament entries.
     */
    public void setSuggestedUser(final SuggestedUser user) {
        setLeftAligned(true);

        if(user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay) {
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_motd);
            setSuperTextColor(R.color.selector_fragment_gamelist_text_supertext_motd);
            setMainTextColor(R.color.selector_fragment_gamelist_text_title_motd);
            setMainText(getMainText(user));
        } else {
            setMainText(getMainText(user), user.getPresence());
        }

        setSubText(getSubText(user));
        setSuperText(getSuperText(user));

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is skipped for match-of-the-day. Every other type is logged
                // before the listener starts the game.
                if(!user.getType().equals(SuggestedUser.SuggestedUserType.MatchOfTheDay)) {
                    logSuggestedCellClickAnalytics(user);
                }
                actionListener.onStartGame(GameListEntryView.this, user);
            }
        };
        setOnClickListener(listener);
        actionButton.setOnClickListener(listener);

        // This is set after reset's default background, so only match-of-the-day rows differ.
        if(user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay) {
            setBackgroundResource(R.drawable.selector_fragment_gamelist_entry_match_of_the_day);
        }

        // Tournament suggestions get no vanity frame. All others get the frame the user has
        // equipped, if there is one.
        AvatarDrawable.Builder builder = new AvatarDrawable.Builder(getContext(), false).withSuggestedUser(user)
                .withVanityItem(user.isTournament() ? null : VanityItemManager.getInstance().getEquippedVanityItemForSuggestedUser(user, VanityDomain.VanityFrames));
        // Match-of-the-day passes the top 2 weighted behaviours. A tournament suggestion passes
        // null, so neither of these gets a level badge. Everyone else gets a star-level badge
        // instead.
        if(user.isTournament() || user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay) {
            builder.withBehaviorsList(user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay ? user.getWeightedBehaviors(2) : null);
        } else {
            builder.withLevelBadge(user.getStarLevel());
        }
        gameUserPicture.setImageDrawable(builder.build());
        if(user.isTournament()) {
            setActionButtonState(ButtonState.BUTTON_STATE_PLAY);
        } else {
            setActionButtonState(ButtonState.BUTTON_STATE_START);
        }
    }

    /**
     * Turns the suggestion type into the analytics context string. Any type not listed here, such
     * as MatchOfTheDay, is logged as "unknown", though setSuggestedUser never sends
     * match-of-the-day here.
     */
    private void logSuggestedCellClickAnalytics(SuggestedUser user) {
        DiceEvents.SuggestedGameCellSelected event = new DiceEvents.SuggestedGameCellSelected();
        switch (user.getType()) {
            case Bot:
                event.context = "bot";
                break;
            case Buddy:
                event.context = "rematch";
                break;
            case Facebook:
                event.context = "facebook";
                break;
            case FacebookFriendsWithoutAccounts:
                event.context = "phantom";
                break;
            case PromotedBuddy:
                event.context = "promoted_buddy";
                break;
            default:
                event.context = "unknown";
                break;
        }
        Application.getAnalytics().log(event);
    }

    /**
     * Redraws only when the flag actually changes. Calling it repeatedly with the same value, as
     * reset and setGame do, costs nothing.
     */
    public void setDrawRankedWatermark(boolean drawRankedWatermark) {
        boolean oldValue = this.drawRankedWatermark;
        this.drawRankedWatermark = drawRankedWatermark;
        if(oldValue != drawRankedWatermark) {
            invalidate();
        }
    }

    /**
     * Changes the row layout only on a real change. It removes the three containers and adds them
     * back in order picture, info, button when left-aligned, or reversed as button, info, picture.
     * It then aligns each direct TextView child of the info container to the bottom of the same
     * side.
     */
    private void setLeftAligned(boolean leftAligned) {
        if(this.leftAligned != leftAligned) {
            this.leftAligned = leftAligned;
            this.removeAllViews();
            if(leftAligned) {
                this.addView(pictureContainer);
                this.addView(gameInfoContainer);
                this.addView(actionButtonContainer);
            } else {
                this.addView(actionButtonContainer);
                this.addView(gameInfoContainer);
                this.addView(pictureContainer);
            }


            // Gravity.LEFT (0x03) and RIGHT (0x05) share the bit 0x01, so the test below compares
            // the whole mask. For example, RIGHT | CENTER_VERTICAL masked with LEFT gives 0x01,
            // not 0x03, and so it takes the right-hand branch.
            int gravity = (leftAligned ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;

            gameInfoContainer.setGravity(gravity);

            if((gravity & Gravity.LEFT) == Gravity.LEFT) {
                // Left align child views
                int c = gameInfoContainer.getChildCount();
                for(int i = 0; i < c; i++) {
                    View view = gameInfoContainer.getChildAt(i);

                    if(view instanceof TextView) {
                        ((TextView) view).setGravity(Gravity.BOTTOM | Gravity.LEFT);
                    }
                }
            } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                // Right align child views
                int c = gameInfoContainer.getChildCount();
                for(int i = 0; i < c; i++) {
                    View view = gameInfoContainer.getChildAt(i);

                    if(view instanceof TextView) {
                        ((TextView) view).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                    }
                }
            }
        }
    }
    
    /**
     * Fills the row for a game summary. It sets the texts and chat bubble, then the click and
     * long-click actions and the button state, which depend on whether the game is over, has an
     * unclaimed reward, is a tournament, is your turn or is ranked. Next come alignment and
     * avatar, and last a live countdown for ranked turn clocks or the end of a tournament.
     */
    public void setGame(final DiceGameSummary game) {
        // On large tablets this may recolour the row as the game that is open right now. That
        // happens before the text is set, so the new colours apply to it.
        setBackground(game);

        // The opponent presence icon only makes sense for games against a known opponent.
        // Tournament, tower, sit-and-go, local and matchmaking games get a plain title.
        if(game.isTournament() || game.isDms() || game.isSitAndGoGame() || game.isLocal() || game.isSearching()) {
            setMainText(getMainText(game));
        } else {
            setMainText(getMainText(game), game.getOpponentPresence());
        }
        setSubText(getSubText(game));
        setSuperText(getSuperText(game));
        // This needs mainTextView to be final first, because it adds compound drawables to the
        // title.
        modifyTextForChat(mainTextView, game);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onPlay(GameListEntryView.this, game);
            }
        };
        OnClickListener rematchListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onRematch(GameListEntryView.this, game);
            }
        };
        setOnClickListener(clickListener);

        // A finished game offers delete on long press. The unclaimed-reward branch below replaces
        // that with a dismiss prompt.
        if(game.isGameOver()) {
            setClickable(false);

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PopupDialogBuilder builder = new PopupDialogBuilder((Activity) getContext());
                    builder.withTitle(R.string.fragment_gamelist_prompt_delete_title)
                            .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    actionListener.onDelete(GameListEntryView.this, game);
                                }
                            })
                            .withMessageLine1(R.string.fragment_gamelist_prompt_delete_message)
                            .show();
                    return true;
                }
            });

            // setOnLongClickListener has just turned long-click on, so it is turned off again
            // here. setModel later sets both flags from isClickable in any case.
            setLongClickable(false);
            if(!game.isTournament()) {
                // A completed game with an unclaimed reward shows a check. A tap on the row or
                // button opens the game. A long press offers to dismiss it, which claims the
                // reward without opening the game.
                if(game.isCompletedWithUnclaimedReward()) {
                    setActionButtonState(ButtonState.BUTTON_STATE_COMPLETED);
                    setOnClickListener(clickListener);
                    setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            PopupDialogBuilder builder = new PopupDialogBuilder((Activity) getContext());
                            builder.withTitle(R.string.fragment_gamelist_prompt_dismiss_title)
                                    .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Mark the game as shown and claim its reward.
                                            GameManager.onEogoShown(game.getGameId());
                                            // The second argument is true only when the summary
                                            // carries an end-game reward context. Posting
                                            // GameListUpdatedEvent afterwards asks the list to
                                            // rebuild without this entry's reward state.
                                            SpecialEventManager.getInstance().claimRewardForGame(game.getGameId(), game.getEndGameRewardContext() != null);
                                            Application.getEventBus().post(new GameListUpdatedEvent());
                                        }
                                    })
                                    .withMessageLine1(R.string.fragment_gamelist_prompt_dismiss_message)
                                    .show();
                            return true;
                        }
                    });
                    actionButton.setOnClickListener(clickListener);
                } else {
                    setActionButtonState(ButtonState.BUTTON_STATE_REMATCH);
                    actionButton.setOnClickListener(rematchListener);
                }
            } else {
                // A finished tournament game offers to play again. The button enters the
                // tournament again rather than starting a rematch.
                setActionButtonState(ButtonState.BUTTON_STATE_PLAY);
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onEnterTournament(GameListEntryView.this, game);
                    }
                });
            }

            // This colour applies to every finished game. The unclaimed-reward case below then
            // overrides it.
            setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_game_over);

            if (game.isCompletedWithUnclaimedReward()) {
                // setTextSize(float) takes scaled pixels, unlike the pixel units reset uses. reset
                // turns these back into the stored pixel defaults on the next bind.
                mainTextView.setTextSize(16);
                subTextView.setTextSize(19);
                superTextView.setTextSize(14);

                setMainTextColor(R.color.selector_widget_button_text_secondary_dark);
                setSubTextColor(R.color.selector_widget_button_text_secondary_dark);
                setSuperTextColor(R.color.selector_fragment_gamelist_text_supertext_motd);
            }
        } else {
            if(game.isYourTurn()) {
                setActionButtonState(ButtonState.BUTTON_STATE_PLAY);
                actionButton.setOnClickListener(clickListener);
            } else {
                // Their turn.
                if(game.isRanked()) {
                    setActionButtonState(ButtonState.BUTTON_STATE_NONE);
                    actionButton.setOnClickListener(null);
                } else {
                    setActionButtonState(ButtonState.BUTTON_STATE_NUDGE);
                    // The nudge button is dimmed to alpha 0.2 while the one-day window is still
                    // running or matchmaking is going on, but it stays tappable. The listener
                    // works out the remaining time again at the moment of the tap, so the action
                    // listener gets a current value.
                    if(getNudgeTimeLeft(game) > 0 || game.isSearching()) {
                        actionButton.setAlpha(0.2f);
                    }
                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionListener.onNudge(GameListEntryView.this, game, getNudgeTimeLeft(game));
                        }
                    });
                }
            }
        }

        // The row is left-aligned when it is really the device user's turn, when a tournament is
        // still running, or when a reward is unclaimed. Otherwise, for example while waiting on
        // the opponent or after a plain finished game, it is mirrored to the right.
        setLeftAligned(game.isReallyYourTurn(Preferences.getInstance().getUserId())
                || (game.isTournament() && !game.isGameOver())
                || game.isCompletedWithUnclaimedReward());

        AvatarDrawable.Builder builder = new AvatarDrawable.Builder(getContext(), false).withSummary(game);
        gameUserPicture.setImageDrawable(builder.build());
        setDrawRankedWatermark(game.isRanked());
        if(game.isRanked()) {
            // When the status code is 8 or the clock has run out, the subtext is replaced with the
            // expired text only for status 7, or for status 3 once the turn clock has started.
            // Otherwise it keeps the text from getSubText. Any other state with time left starts a
            // live countdown.
            long timeLeft = game.timeLeftInTurnClock();
            if(game.getStatus() == 8 || timeLeft <= 0) {
                if((game.turnClockStarted()
                            && game.getStatus() == 3)
                        || game.getStatus() == 7) {
                    setSubText(getResources().getString(R.string.fragment_dms_expiry_expired));
                }
            } else {
                setCountdown(timeLeft, new CountDownListener() {
                    // The phrase is built once per countdown, and put replaces the "time" value on
                    // each tick. For example, 90,500 ms left becomes 90 seconds, because the
                    // integer division drops the rest.
                    private Phrase phrase = Res.phrase(R.string.turn_clock_x);

                    @Override
                    public void onTick(long timeLeft) {
                        setSubText(phrase
                                        .put("time", Utils.formatElapsedTime(timeLeft / 1000))
                                        .format()
                        );
                    }

                    @Override
                    public void onFinish() {
                        // When the clock runs out the summaries are fetched again, so that the
                        // server's new state can rebind the row.
                        GameManager.updateSummaries();
                    }
                });
            }
        } else if(game.isTournament()) {
            // The countdown starts only when the tournament's DTO is known and its end date is
            // still in the future. Otherwise the supertext keeps whatever getSuperText produced.
            if(Tournaments.getDto(game.getTournamentId()) != null) {
                final Date end = Tournaments.getDto(game.getTournamentId()).getEnd();
                if (Utils.dateAfter(end, System.currentTimeMillis())) {
                    setCountdown(end, new CountDownListener() {
                        @Override
                        public void onTick(long timeLeft) {
                            // Three spaces act as placeholders. The timer icon span covers only
                            // the middle one (index 1 to 2), which leaves a space on each side
                            // before the appended "ends in" text. The icon is loaded and tinted
                            // again on each one-second tick.
                            SpannableStringBuilder builder = new SpannableStringBuilder("   ");
                            Drawable countdownDrawable = Res.getDrawable(R.drawable.tournament_icon_timer);
                            countdownDrawable.setColorFilter(new PorterDuffColorFilter(Res.getColor(R.color.fragment_gamelist_tournament_timer), PorterDuff.Mode.SRC_IN));
                            builder.setSpan(new ScalingImageSpan(countdownDrawable), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            CharSequence endTime = Res.phrase(R.string.fragment_gamelist_header_dms_ends_in_x)
                                    .put("time", Utils.formatElapsedTime(timeLeft / 1000))
                                    .format();
                            builder.append(endTime);
                            setSuperTextColor(R.color.fragment_gamelist_tournament_timer);
                            setSuperText(builder);
                        }

                        @Override
                        public void onFinish() {
                            // When the tournament ends, the list is asked to rebuild so this row
                            // can show its new state.
                            Application.getEventBus().post(new GameListUpdatedEvent());
                        }
                    });
                }
            }
        }
    }

    /**
     * Must finish before any setModel call. The defaults read here are the inflated values, before
     * any binder changes them, and reset restores exactly these values.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        actionButton = (ImageView)findViewById(R.id.gamelistButton);
        gameUserPicture = (ImageView) findViewById(R.id.gameUserPicture);
        pictureContainer = findViewById(R.id.pictureContainer);
        gameInfoContainer = (LinearLayout) findViewById(R.id.gameInfoContainer);
        actionButtonContainer = findViewById(R.id.actionButtonContainer);

        mainTextView = (TextView) findViewById(R.id.mainText);
        superTextView = (TextView) findViewById(R.id.superText);
        subTextView = (TextView) findViewById(R.id.subText);

        defaultMainTextSize = mainTextView.getTextSize();
        defaultSubTextSize = subTextView.getTextSize();
        defaultSuperTextSize = superTextView.getTextSize();

        defaultMainTextColor= mainTextView.getTextColors();
        defaultSubTextColor= subTextView.getTextColors();
        defaultSuperTextColor= superTextView.getTextColors();
    }

    /**
     * Only on large tablets hosted by HomeTabletActivity. If the game fragment currently has this
     * same game id loaded, the row gets a blue background and the pressed-state text colours. In
     * all other cases the default background from reset stays.
     */
    protected void setBackground(DiceGameSummary game) {
        //noinspection ConstantConditions
        if(Config.isLargeTablet()) {
            Context context = getContext();
            if(context instanceof HomeTabletActivity) {
                @SuppressWarnings("ConstantConditions")
                GameFragment gameFragment = ((HomeTabletActivity)context).getCurrentGameFragment();

                if(gameFragment != null) {
                    DiceGame diceGame = gameFragment.getCurrentlyLoadedGame();
                    if (diceGame != null && diceGame.getGameId().equals(game.getGameId())) {
                        setBackgroundResource(R.drawable.home_gamelist_game_background_blue);
                        setSubTextColor(R.color.fragment_gamelist_text_subtitle_motd_pressed);
                        setSuperTextColor(R.color.fragment_gamelist_text_supertitle_motd_pressed);
                        setMainTextColor(R.color.fragment_gamelist_text_title_motd_pressed);
                    }
                }
            }
        }
    }

    /**
     * Builds a ranked match-of-the-day cell. The supertext lists the win rewards of the season
     * tier that matches the player's current rank, joined with " + ". A tap hands the season to
     * onStartGame.
     */
    private void setRankedSuggestion(SeasonWrapperGameListEntry entry) {
        setLeftAligned(true);
        final SeasonWrapper season = entry.getSeason();

        setSubTextColor(R.color.selector_fragment_gamelist_text_subtitle_motd);
        setSuperTextColor(R.color.selector_fragment_gamelist_text_supertext_motd);
        setMainTextColor(R.color.selector_fragment_gamelist_text_title_motd);

        String title = getContext().getString(R.string.ranked_match_of_the_day);
        String subTitle = getContext().getString(R.string.start_a_free_ranked_match);
        // The supertext colour is set just above, before this point, so getCurrentTextColor gives
        // the reward icons the match-of-the-day colour.
        CharSequence superTitle = Res.phrase(R.string.winner_gets_x)
                .put("prize", CommoditySequenceBuilder.getSharedInstance()
                        .withCommodities(season.getSeason().getTier(season.getPlayer().getRank()).getWinRewards())
                        .withSeparator(" + ")
                        .withDefaultDrawableColor(superTextView.getCurrentTextColor())
                        .build())
                .format();
        // Shrinks the title to three quarters of its default pixel size, for example 40 px to 30
        // px. reset puts it back at the next bind.
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMainTextSize * 0.75f);
        setMainText(title);
        setSubText(subTitle);
        setSuperText(superTitle);
        setEnabled(true);
        gameUserPicture.setImageResource(R.drawable.ranked_play_badge);

        setBackgroundResource(R.drawable.selector_widget_cell_motd);
        setActionButtonState(ButtonState.BUTTON_STATE_START);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                actionListener.onStartGame(GameListEntryView.this, season);
            }
        };
        setOnClickListener(listener);
        actionButton.setOnClickListener(listener);
    }

    /**
     * Applies the grey filter to both the avatar image and its background drawable, or removes
     * both. Removing them also clears filters that a binder such as setDMSGame set earlier.
     */
    private void setBW(boolean bw) {
        if(bw) {
            gameUserPicture.setColorFilter(BW_FILTER);
            if(gameUserPicture.getBackground() != null) {
                gameUserPicture.getBackground().setColorFilter(BW_FILTER);
            }
        } else {
            gameUserPicture.setColorFilter(null);
            if(gameUserPicture.getBackground() != null) {
                gameUserPicture.getBackground().setColorFilter(null);
            }
        }
    }

    /**
     * With no player model, the row is only disabled and keeps the blank state from reset.
     * Otherwise it shows the post-game title and tier name, with no button image, because
     * BUTTON_STATE_NONE has no case in getDrawable. A tap opens the post-game screen for the room
     * with FLAG_ACTIVITY_CLEAR_TOP. A long press offers to delete it.
     */
    public void setSitAndGoGameOver(final SitAndGoPlayerModel sngPlayer) {
        if(sngPlayer == null) {
            setEnabled(false);
        } else {
            setMainText(Res.getString(R.string.sng_post_game_title));
            setSubText(sngPlayer.getSitAndGoTier().getTierName());

            setActionButtonState(ButtonState.BUTTON_STATE_NONE);

            OnClickListener sitAndGoClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intents.Builder("postSngGame.VIEW")
                                  .add("sng.roomId", sngPlayer.getRoomId())
                                  .toIntent()
                                  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            };

            setOnClickListener(sitAndGoClickListener);

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PopupDialogBuilder builder = new PopupDialogBuilder((Activity) getContext());
                    builder.withTitle(R.string.fragment_gamelist_prompt_delete_title)
                           .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();
                                   actionListener.onDelete(GameListEntryView.this, sngPlayer);
                                   }
                               })
                           .withMessageLine1(R.string.fragment_gamelist_prompt_delete_message)
                           .show();
                    return true;
                }
            });
        }
    }

    /**
     * Fills a tower entry. If there is no tower status yet, or the tower FTUE lesson is still
     * pending, it shows the tower's name and skin, or a generic title when the skin is missing or
     * not valid. Otherwise it shows the current round: the opponent, plus either the challenge
     * rewards or the time the next entry opens. A tap always opens the tower screen.
     */
    private void setDMSGame(final DmsGameListEntry dmsGameListEntry) {
        setEnabled(true);
        setLeftAligned(true);
        final TowerController towerController = dmsGameListEntry.getTowerController();
        final TowerSkin towerSkin = towerController.getTowerSkin();
        final TowerStatus towerStatus = towerController.getTowerStatus();

        setBackgroundResource(R.drawable.selector_fragment_gamelist_entry_background);

        // True when the FTUE manager returns no lesson for the DMS hub trigger.
        final boolean isDMSFtueShown = (FtueManager.getInstance().getFtueLesson(ScreenTrigger.DMS_HUB) == null);
        if (towerStatus == null || !isDMSFtueShown) {
            if (towerSkin == null || !towerSkin.isValid()) {
                setMainText(Res.capsString(R.string.dice_master_showdown, FontViewUtils.CAPS_WORDS));
            } else {
                setMainText(towerController.getTowerDto().getName());
                setSubText(towerSkin.getSubTitleText());
            }
        } else {
            // We have a round.
            DiceGame dmsGame = towerController.getCurrentGame();

            if (dmsGame != null) {
                // The device clock is shifted by the server offset so that it can be compared with
                // the server's entry start time.
                Date now = new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset());

                setMainText(dmsGame.getPlayer2Name());

                // A missing start time, or one already passed, means entries are open, so the
                // current challenge's rewards are shown when there is one.
                if(towerStatus.getEntryStartTime() == null
                        || now.after(towerStatus.getEntryStartTime())) {
                    // We are in challenge mode.
                    if(towerController.getCurrentMasterChallenge() != null) {
                        setSubText(CommoditySequenceBuilder.getSharedInstance()
                                .withCommodities(towerController.getCurrentMasterChallenge().getRewards())
                                .withSeparator(" + ")
                                .build());
                    }
                } else {
                    // We have to wait for the next challenge to start
                    final Date date = towerStatus.getEntryStartTime();
                    // Counts down to the next entry window using the server-adjusted clock. Each
                    // tick writes the same formatted start time, so the visible text stays fixed,
                    // and finishing does nothing.
                    setCountdown(date, now, new CountDownListener() {
                        private final Phrase phrase = Res.phrase(R.string.fragment_gamelist_header_dms_starts_at_x);
                        @Override
                        public void onTick(long timeLeft) {
                            setSubText(phrase.put("time", DateUtils.formatDateTime(Application.getContext(), date.getTime(), DateUtils.FORMAT_SHOW_TIME)).format());
                        }

                        @Override
                        public void onFinish() {

                        }
                    });

                }
            } else if (towerSkin == null || !towerSkin.isValid()) {
                setMainText(Res.capsString(R.string.dice_master_showdown, FontViewUtils.CAPS_WORDS));
            } else {
                setMainText(towerController.getTowerDto().getName());
                setSubText(towerSkin.getSubTitleText());
            }
        }

        OnClickListener diceMasterClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("diceMasterTower.VIEW")
                        .add("DMS_TOWER_ID", dmsGameListEntry.getTowerController().getTowerDto().getId())
                        .toIntent());
            }
        };
        setOnClickListener(diceMasterClickListener);

        setActionButtonState(ButtonState.BUTTON_STATE_PLAY);

        // The icon uses the same condition as the text above. A tower view with a missing or
        // invalid skin gets the built-in icon on a transparent background. A valid skin has its
        // list icon loaded by Picasso without blocking.
        if (towerController.getTowerStatus() == null || !isDMSFtueShown) {
            if(towerController.getTowerSkin() == null || !towerController.getTowerSkin().isValid()) {
                gameUserPicture.setImageResource(R.drawable.selector_fragment_gamelist_dms_icon);
                gameUserPicture.setBackgroundResource(R.color.palette_transparent);
            } else {
                Picasso.with(getContext())
                        .load(towerController.getTowerSkin().getGameListCellIcon())
                        .into(gameUserPicture);
            }

        } else {
            // In a round, a finished game disables the row. The grey filter set here is later
            // replaced by setBW in setModel, depending on the entry's isFaded.
            if(dmsGameListEntry.isGameOver()) {
                setEnabled(false);
            }
            gameUserPicture.setColorFilter(BW_FILTER);
            Master master = towerController.getCurrentMaster();
            // With a current master, the avatar shows that master at the current tier and level,
            // drawn as disabled once the game is over. Without one, a placeholder badge is shown.
            if(master != null) {
                gameUserPicture.setImageDrawable(new MasterAvatarDrawable.Builder(getContext())
                        .withTier(towerController.getCurrentTier(), towerController.getLevelForCurrentMaster())
                        .isEnabled(!dmsGameListEntry.isGameOver())
                        .withMaster(master).build());
            } else {
                gameUserPicture.setImageDrawable(new AvatarDrawable.Builder(getContext(), false)
                        .withPlaceholder(R.drawable.dms_feature_badge)
                        .build());
            }
        }
    }

    /**
     * Draws the ranked watermark centred on the action button container's inner edge. That is its
     * left edge when the row is left-aligned and its right edge when it is mirrored. For example,
     * with a 60×40 drawable, a row 120 px high and the left edge at 500, the bounds are (470, 40,
     * 530, 80).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawRankedWatermark) {
            // The drawable is fetched and tinted again on each draw pass.
            Drawable watermark = getResources().getDrawable(R.drawable.gamelist_cell_ranked_play_watermark);
            watermark.setColorFilter(RANKED_PLAY_WATERMARK_FILTER);

            int top = canvas.getHeight() / 2;
            int left;
            if(leftAligned) {
                left = actionButtonContainer.getLeft();
            } else {
                left = actionButtonContainer.getRight();
            }
            watermark.setBounds(left - watermark.getIntrinsicWidth() / 2,
                                top - watermark.getIntrinsicHeight() / 2,
                                left + watermark.getIntrinsicWidth() / 2,
                                top + watermark.getIntrinsicHeight() / 2);
            watermark.draw(canvas);
        }
    }

    /**
     * Picks the title by fixed priority: tournament name (or a generic tournament title if there
     * is no DTO), local game, sit-and-go tier name (or the post-game title if the tier is
     * unknown), matchmaking, unclaimed reward, and finally the opponent's name.
     */
    private CharSequence getMainText(DiceGameSummary game) {
        CharSequence title;
        if(game.isTournament()) {
            TournamentDto dto = Tournaments.getDto(game.getTournamentId());
            if (dto == null) {
                title = Res.capsString(R.string.tournament, FontViewUtils.CAPS_WORDS);
            } else {
                title = dto.getName();
            }
        } else if(game.isLocal()) {
            title = Res.capsString(R.string.local_game, FontViewUtils.CAPS_WORDS);
        } else if(game.isSitAndGoGame()) {
            if(SitAndGoManager.getInstance().getModelForTierId(game.getSitAndGoTierId()) == null) {
                title = Res.capsString(R.string.sng_post_game_title, FontViewUtils.CAPS_WORDS);
            } else {
                title = SitAndGoManager.getInstance().getTierName(game.getSitAndGoTierId());
            }
        } else if(game.isSearching()) {
            title = Res.capsString(R.string.fragment_gamelist_match_me_title, FontViewUtils.CAPS_WORDS);
        } else if(game.isCompletedWithUnclaimedReward()) {
            title = Res.getString(R.string.completed_game_with);
        } else {
            title = game.getOpponentName(Preferences.getInstance().getUserId());
        }

        return title;
    }

    /**
     * Shows an unread-message bubble next to the title when the game's chat room has unread
     * messages. It sits on the right while it is the user's turn in an unfinished game, and on the
     * left in all other cases, with 5 dp padding. Local games and rooms with no unread messages
     * get the drawables cleared.
     */
    private void modifyTextForChat(TextView mainTextView, DiceGameSummary diceGameSummary) {
        boolean isLocalGame = diceGameSummary.isLocal();

        if(!isLocalGame) {
            ChatRoom chatRoom = Chat.getRoomForGameSummary(diceGameSummary);
            if(chatRoom.getUnreadCount() > 0) {
                int backgroundColor = getResources().getColor(R.color.fragment_chat_background_gamelist_bubble);
                int textColor = getResources().getColor(R.color.fragment_chat_text_gamelist_bubble);
                if(!diceGameSummary.isGameOver() && !diceGameSummary.isTheirTurn()) {
                    mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, new ChatBubbleDrawable(backgroundColor, textColor).setCount(chatRoom.getUnreadCount()).setLeftOriented(true), null);
                } else {
                    mainTextView.setCompoundDrawablesWithIntrinsicBounds(new ChatBubbleDrawable(backgroundColor, textColor).setCount(chatRoom.getUnreadCount()).setLeftOriented(false), null, null, null);
                }
                mainTextView.setCompoundDrawablePadding(Utils.pixelsFromDp(5));
                return;
            }
        }

        mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }


    /**
     * Picks the subtitle. A finished game without an unclaimed reward shows its result, or
     * "entered" for tournament and sit-and-go games. An unclaimed reward shows the opponent's name
     * in bold. Tournament and sit-and-go games in progress show the turns left. Matchmaking shows
     * a waiting text or "your turn". Any other game shows its creation date.
     */
    private CharSequence getSubText(DiceGameSummary game) {
        CharSequence text;

        if(game.isGameOver() && !game.isCompletedWithUnclaimedReward()) {
            boolean tournament = game.isTournament();
            boolean sitAndGo = game.isSitAndGoGame();
            if(tournament || sitAndGo) {
                text = getResources().getString(R.string.entered);
            } else {
                switch (game.getDeviceGameStatus()) {
                    case DEVICE_WON:
                    // An opponent resignation counts as a win in the text.
                    case OPPONENT_RESIGNED:
                        text = getResources().getString(R.string.you_won);
                        break;
                    case DEVICE_LOST:
                        text = getResources().getString(R.string.you_lost);
                        break;
                    case TIED:
                        text = getResources().getString(R.string.you_tied);
                        break;
                    case DEVICE_RESIGNED:
                        text = getResources().getString(R.string.you_forfeited);
                        break;
                    default:
                        text = getResources().getString(R.string.game_over);
                }
            }
        } else if (game.isCompletedWithUnclaimedReward()) {
            text = Res.spanString(game.getOpponentName(Preferences.getInstance().getUserId()), new StyleSpan(Typeface.BOLD));
        } else if (game.isSitAndGoGame() || game.isTournament()) {
            // Assumes 13 turns per player. For example, player 1 having taken 4 turns gives 9
            // turns left.
            int turnsLeft = 13 - game.getPlayer1().getTurnCount();

            text = Res.phrase(R.string.fragment_gamelist_x_turns_to_play)
                    .put("turns", turnsLeft)
                    .format();
        } else if(game.isSearching()) {
            if(!game.isYourTurn()) {
                text = Res.getString(R.string.fragment_gamelist_match_me_subtitle);
            } else {
                text = Res.getString(R.string.your_turn);
            }
        } else {
            text = Res.getString(R.string.game_started_on, game.getCreatedDate());
        }

        return text;
    }

    /**
     * The supertext for a finished game needs the full game cached in GameManager. Without it the
     * result is null and the line stays hidden. Tournament and sit-and-go games show only the
     * device player's score. An unclaimed reward hides the scores behind "see who won". Other
     * games show device score against opponent score. Matchmaking games that are not over get no
     * supertext.
     */
    private CharSequence getSuperText(DiceGameSummary game) {
        CharSequence text = null;
        if(game.isGameOver() || game.isSearching()) {
            if(game.isGameOver()) {
                DiceGame diceGame = GameManager.getGame(game.getGameId());
                if (diceGame != null) {
                    if (diceGame.isTournament() || diceGame.isSitAndGoGame()) {
                        text = Res.phrase(R.string.x_colon_x).put("first", Res.getString(R.string.score)).put("second", diceGame.getDevicePlayer().getScore()).format();
                    } else {
                        if(game.isCompletedWithUnclaimedReward()) {
                            text = Res.getString(R.string.see_who_won);
                        } else {
                            text = Res.phrase(R.string.x_to_x).put("first", diceGame.getDevicePlayer().getScore()).put("second", diceGame.getOpponentPlayer().getScore()).format();
                        }
                    }
                }
            }
        } else {
            String lastMove = game.getLastMove();
            Date lastMoveDate = game.getLastMoveDate();

            // An in-progress game shows its last move and how long ago it happened, but only when
            // both values are present.
            if (lastMove != null && lastMoveDate != null) {
                text = Res.phrase(R.string.x_comma_x)
                        .put("first", lastMove)
                        .put("second", TimeAgoParser.getFrom(lastMoveDate))
                        .format();
            }
        }

        return text;
    }

    /**
     * Only match-of-the-day entries with at least one incentive get a supertext, and only the
     * first incentive is shown, in bold. Its icons use the supertext colour that setSuggestedUser
     * has set just before this call. Every other entry returns null, which hides the line.
     */
    private CharSequence getSuperText(SuggestedUser entry) {
        CharSequence text = null;
        if(entry.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay && !entry.getIncentives().isEmpty()) {
            Prize incentive = entry.getIncentives().get(0);
            text = Res.phrase(R.string.fragment_gamelist_match_of_the_day_earn_x)
                    .put("commodity", Res.spanString(CommoditySequenceBuilder.getSharedInstance()
                            .withDefaultDrawableColor(superTextView.getCurrentTextColor())
                            .withCommodities(incentive)
                            .build(),
                            new StyleSpan(Typeface.BOLD)))
                    .format();
        }

        return text;
    }

    /**
     * Tournament suggestions get the cost-and-prize line. Match-of-the-day entries get a "start a
     * game with" line with the name in bold, and a presence icon placed just before the name when
     * one exists. Everything else gets the plain "start a new game" text.
     */
    private CharSequence getSubText(SuggestedUser entry) {
        CharSequence text;
        if(entry.isTournament()) {
            TournamentDto dto = Tournaments.getDto(entry.getTournamentId());
            if(dto != null) {
                text = Res.phrase(R.string.fragment_gamelist_entry_tournament_subtext)
                        .put("cost", dto.getCostString())
                        .put("prize", dto.getPrizeDescription())
                        .format();
            } else {
                text = getResources().getString(R.string.enter_now_excl);
            }
        } else if(entry.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay) {
            if(entry.getPresence() == null || entry.getPresence().getActivityIndicatorResId() <= 0) {
                text = Res.phrase(R.string.fragment_gamelist_match_of_the_day_start_game)
                        .put("name", Res.spanString(entry.getDisplayName(), new StyleSpan(Typeface.BOLD)))
                        .format();
            } else {
                // The leading space makes sure a character always comes before the name, even when
                // the phrase begins with it. For example, " Sam …" puts the name at index 1, so
                // the icon replaces the character at index 0.
                String matchOfTheDayFtm = " " + Res.phrase(R.string.fragment_gamelist_match_of_the_day_start_game)
                        .put("name", entry.getDisplayName())
                        .format();

                Drawable presenceDrawable = Res.getDrawable(entry.getPresence().getActivityIndicatorResId());
                presenceDrawable.setAlpha(255);
                // The icon is a square as wide as the subtitle's text size, so it stays in scale
                // with the line.
                presenceDrawable.setBounds(0 , 0, (int) subTextView.getTextSize(), (int) subTextView.getTextSize());
                ImageSpan mImageSpan = new ImageSpan(presenceDrawable);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                SpannableString span = new SpannableString(matchOfTheDayFtm);
                int buddyIndex = matchOfTheDayFtm.indexOf(entry.getDisplayName());

                // indexOf finds the first place the name occurs. The icon takes the single
                // character just before it, and bold covers the name's full length.
                span.setSpan(mImageSpan, buddyIndex - 1, buddyIndex, 0);
                span.setSpan(boldSpan, buddyIndex, buddyIndex + entry.getDisplayName().length(), 0);
                text = span;
            }
        } else {
            text = getResources().getString(R.string.start_a_new_game);
        }

        return text;
    }

    private void setMainText(CharSequence text) {
        setMainText(text, null);
    }

    /**
     * Without a presence indicator, or with a resource id of 0 or less, the text is set as it is.
     * Otherwise a space is put in front and replaced by the presence icon, sized to 70% of the
     * title's text size and aligned to the baseline. For example, 40 px text gives a 28 px square.
     * The concatenation makes the text a plain String, so only the icon span stays on it.
     */
    private void setMainText(CharSequence text, User.Presence presence) {
        if(presence == null || presence.getActivityIndicatorResId() <= 0) {
            setText(mainTextView, text);
        } else {
            Drawable presenceDrawable = Res.getDrawable(presence.getActivityIndicatorResId());
            presenceDrawable.setAlpha(255);
            presenceDrawable.setBounds(0 , 0, (int) (mainTextView.getTextSize() * 0.7), (int) (mainTextView.getTextSize() * 0.7));
            ImageSpan mImageSpan = new ImageSpan(presenceDrawable, ImageSpan.ALIGN_BASELINE);
            String imageFtm = " " + text;
            SpannableString span = new SpannableString(imageFtm);
            span.setSpan(mImageSpan, 0, 1, 0);
            setText(mainTextView, span);
        }
    }

    private void setSubText(CharSequence text) {
        setText(subTextView, text);
    }

    private void setSuperText(CharSequence text) {
        setText(superTextView, text);
    }

    /**
     * Null hides the line completely, so callers pass null to remove a line. An empty string keeps
     * the line visible but blank.
     */
    private void setText(TextView textView, CharSequence text) {
        if(text == null) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    private void setMainTextColor(int resId) {
        setTextColor(mainTextView, resId);
    }

    private void setSubTextColor(int resId) {
        setTextColor(subTextView, resId);
    }

    private void setSuperTextColor(int resId) {
        setTextColor(superTextView, resId);
    }

    /**
     * Loads a full colour state list rather than a single colour, so that selector resources still
     * respond to pressed and selected states.
     */
    private void setTextColor(TextView textView, int resId) {
        textView.setTextColor(getResources().getColorStateList(resId));
    }

    /**
     * Match-of-the-day shows a fixed title, and every other suggestion shows the user's display
     * name.
     */
    private String getMainText(SuggestedUser entry) {
        String text;
        if(entry.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay) {
            text = Res.getString(R.string.fragment_gamelist_match_of_the_day);
        } else {
            text = entry.getDisplayName();
        }
        return text;
    }

    /**
     * Callback for setCountdown. onTick gets the milliseconds left, and onFinish runs once the
     * time has run out.
     */
    private interface CountDownListener {
        void onTick(long timeLeft);
        void onFinish();
    }

    /**
     * The time left is measured against the device clock.
     */
    private void setCountdown(Date endsAt, CountDownListener listener) {
        setCountdown(endsAt.getTime() - System.currentTimeMillis(), listener);
    }

    /**
     * The time left is measured against a caller-supplied clock, such as the server-adjusted time
     * setDMSGame uses.
     */
    private void setCountdown(Date endsAt, Date now, CountDownListener listener) {
        setCountdown(endsAt.getTime() - now.getTime(), listener);
    }

    /**
     * Replaces any running timer with one that ticks every second. onTick is called at once with
     * the full time, so the text shows before the first timer tick. Every caller here only starts
     * a countdown when the time left is positive.
     */
    private void setCountdown(long timeLeftMillis, final CountDownListener listener) {
        cancelTimer();
        countDownTimer = new CountDownTimer(timeLeftMillis, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long timeLeft) {
                listener.onTick(timeLeft);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        countDownTimer.start();
        countDownTimer.onTick(timeLeftMillis);
    }

    /**
     * Only stops the timer and keeps the reference. The next setCountdown replaces it.
     */
    private void cancelTimer() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Returns the milliseconds until a nudge is allowed again. A positive value means the user
     * must still wait. With the last move 20 h ago this gives 86.4M − 72M = 14.4M ms, or 4 h. When
     * the move is older than a day and a last nudge exists, it measures from the nudge instead, so
     * a nudge 2 h ago leaves 22 h. With no last move date the result is 0 and any last nudge is
     * ignored.
     */
    public static long getNudgeTimeLeft(DiceGameSummary game) {
        long date = System.currentTimeMillis();
        long nudgeTime = 0;
        if(game.getLastMoveDate() != null) {
            nudgeTime = NUDGE_TIMEOUT - (date - game.getLastMoveDate().getTime());
        }
        if(game.getLastNudge() != null && nudgeTime < 0) {
            nudgeTime = NUDGE_TIMEOUT - (date - game.getLastNudge().getTime());
        }
        return nudgeTime;
    }

    /**
     * Builds a new drawable on every call. Rematch and nudge pair an icon-with-text drawable with
     * a highlighted copy for the pressed state. Loading starts its frame animation at once, which
     * requires that resource to be an AnimationDrawable. BUTTON_STATE_NONE, which has no case,
     * returns null, so the button shows nothing.
     */
    public static Drawable getDrawable(ButtonState buttonState) {
        Drawable drawable = null;
        switch(buttonState) {
            case BUTTON_STATE_PLAY:
                drawable = Res.getDrawable(R.drawable.button_main_menu_play_states);
                break;
            case BUTTON_STATE_REMATCH:
                drawable = getPressedUnpressed(GameListIconTextDrawable.fromResIds(R.drawable.button_main_menu_rematch, R.string.rematch,  R.color.fragment_gamelist_text_action_rematch),
                                               GameListIconTextDrawable.fromResIds(R.drawable.button_main_menu_rematch_highlight, R.string.rematch, R.color.fragment_gamelist_text_action_rematch_pressed));
                break;
            case BUTTON_STATE_COMPLETED:
                drawable = Res.getDrawable(R.drawable.icon_completed_check);
                break;
            case BUTTON_STATE_NUDGE:
                drawable = getPressedUnpressed(GameListIconTextDrawable.fromResIds(R.drawable.button_main_menu_nudge, R.string.nudge, R.color.fragment_gamelist_text_action_nudge),
                                               GameListIconTextDrawable.fromResIds(R.drawable.button_main_menu_nudge_highlight, R.string.nudge, R.color.fragment_gamelist_text_action_nudge_pressed));
                break;
            case BUTTON_STATE_START:
                drawable = Res.getDrawable(R.drawable.button_main_menu_start_new_states);
                break;
            case BUTTON_STATE_LOADING:
                drawable = Res.getDrawable(R.drawable.loading);
                ((AnimationDrawable) drawable).start();
                break;
        }

        return drawable;
    }

    /**
     * Stops the timer and the subtitle rotation when the row leaves the window, so they do not
     * keep updating a view that is off screen. Unlike reset, it keeps the animation reference.
     */
    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        if(facebookCrossFadeAnimation != null) {
            facebookCrossFadeAnimation.setStopRotation(true);
        }
        super.onDetachedFromWindow();
    }

    /**
     * A StateListDrawable uses the first state set that matches. The minus sign means "not
     * pressed", so the first entry covers the normal state and the second covers the pressed
     * state.
     */
    public static StateListDrawable getPressedUnpressed(Drawable unpressed, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {-android.R.attr.state_pressed}, unpressed);
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        return drawable;
    }

    /**
     * Receives the actions a row forwards, passing the row itself and the bound entry. The
     * overloads are told apart by entry type: season, summary, tournament controller, suggested
     * user or sit-and-go model.
     */
    public static interface OnGameListEntryActionListener {
        public void onStartGame(GameListEntryView view, SeasonWrapper season);
        public void onEnterTournament(GameListEntryView view, DiceGameSummary game);
        public void onEnterTournament(GameListEntryView view, TournamentController tournamentController);
        public void onRematch(GameListEntryView view, DiceGameSummary game);
        public void onStartGame(GameListEntryView view, SuggestedUser entry);
        public void onDelete(GameListEntryView view, DiceGameSummary gameSummary);
        public void onDelete(GameListEntryView view, SitAndGoPlayerModel model);
        public void onNudge(GameListEntryView gameListEntryView, DiceGameSummary gameSummary, long nudgeTimeLeft);
        public void onPlay(GameListEntryView gameListEntryView, DiceGameSummary gameSummary);
    }
}
