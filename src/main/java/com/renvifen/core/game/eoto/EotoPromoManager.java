/*
 * Decides whether each kind of promo card can be shown, then fills an EotoPromoView with that
 * card's content. A caller first asks isShowable for a PromoItem, then calls setContent, which
 * picks one setup method by PromoType. Each setup method reads live state again from the shared
 * managers and asks the PromoViewListener to remove the item if that state has gone; otherwise it
 * sets the title, concise text and done button, tags the view with the item and adds the inflated
 * layout. Countdown timers are stored as view tags so they can be reached later, and PromoType
 * carries each card's layout and its lazily loaded weight.
 */
package com.renvifen.core.game.eoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.cydero.fontain.transformationmethods.CapsTransformationMethod;
import com.cydero.fontain.views.FontTextView;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.Master;
import com.renvifen.core.dicemaster.api.models.MasterChallengeStatus;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.fragments.RankedPlayHubFragment;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.widgets.EotoPromoView;
import com.renvifen.core.widgets.RoundedCornerImageView;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Stateless holder of static helpers; the only shared state is the weight map cached inside
 * PromoType.
 */
public class EotoPromoManager {

    /**
     * Returns true only when the device user exists and the data the card would need is present
     * for its type, checking the same sources the setup methods use. An item whose type has no
     * case is never showable.
     */
    public static boolean isShowable(final PromoItem item) {
        final User player = Preferences.getInstance().getDeviceUser();
        // Every card type needs a signed-in device user, so a missing one hides all promos before
        // the type is looked at.
        if (player == null) {
            return false;
        }

        boolean isShowable = true;
        switch (item.type) {
            case DAILY_TOURNAMENT:
                // The daily card is tied to one tournament through item.id; it is hidden if that
                // tournament can't be found or can no longer be entered.
                final TournamentDto currentDaily = Tournaments.getDto(item.id);
                if (currentDaily == null || !currentDaily.isEnterable()) {
                    isShowable = false;
                }
                break;
            case MATCH_OF_THE_DAY:
                // Scans the non-promoted suggested users for the first one typed MatchOfTheDay; an
                // empty list leaves motdUser null and hides the card.
                List<SuggestedUser> suggestedUsers = SuggestedUsersManager.getInstance().getNonPromotedUsers();
                SuggestedUser motdUser = null;
                for (SuggestedUser user : suggestedUsers) {
                    if (user.getType().equals(SuggestedUser.SuggestedUserType.MatchOfTheDay)) {
                        motdUser = user;
                        break;
                    }
                }
                if (motdUser == null) {
                    isShowable = false;
                }
                break;
            case REMATCH:
                List<SuggestedUser> suggestedUsersForRematchCandidates = SuggestedUsersManager.getInstance().getNonPromotedUsers();
                List<SuggestedUser> rematchCandidates = new ArrayList<>();
                for (SuggestedUser user : suggestedUsersForRematchCandidates) {
                    // Rematch candidates are every non-promoted suggested user except Match of the
                    // Day users and promoted buddies; setupRematch filters the list the same way,
                    // so the two must be kept in step.
                    if (!user.getType().equals(SuggestedUser.SuggestedUserType.MatchOfTheDay) && !user.getType().equals(SuggestedUser.SuggestedUserType.PromotedBuddy)) {
                        rematchCandidates.add(user);
                    }
                }
                if (rematchCandidates.isEmpty()) {
                    isShowable = false;
                }
                break;
            case FAST_PLAY:
                if (SitAndGoManager.getInstance().getActiveTiersList().isEmpty()) {
                    isShowable = false;
                }
                break;
            case DMS:
                // Tower lookups are only asked for once towers have been fetched; before that the
                // DMS card is hidden.
                if (!DiceMasterManager.getInstance().hasFetchedTowers()) {
                    isShowable = false;
                    break;
                }

                TowerController tower = null;
                // A null item.id leaves tower null, which hides the card without calling getTower.
                if (item.id != null) {
                    tower = DiceMasterManager.getInstance().getTower(item.id);
                }

                if (tower == null) {
                    isShowable = false;
                    break;
                }

                final Master currentMaster = tower.getCurrentMaster();
                if (currentMaster == null) {
                    isShowable = false;
                }
                break;
            case RANKED:
                if (RankedPlayManager.getInstance().getActiveSeason() == null) {
                    isShowable = false;
                }
                break;
            // Unknown types fall through to false so they are never shown.
            default:
                isShowable = false;
        }
        return isShowable;
    }

    /**
     * Fills the card for one daily tournament, chosen by matching promoItem.id against the current
     * daily tournaments. If the list is empty or no entry matches, the item is handed to
     * onRemoveView and the view is left as it was.
     */
    private static void setupDailyTournament(final EotoPromoView view, final LayoutInflater inflater, final EotoView.PromoViewListener promoViewListener, final PromoItem promoItem) {
        final List<TournamentDto> currentDailies = Tournaments.getCurrentTournaments(Enums.TournamentType.DAILY);
        // Both a null and an empty list count as no dailies running.
        if (currentDailies == null || currentDailies.size() == 0) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }

        // FP.find gives the first tournament whose id equals the item's id, or null when none
        // match; getId() is called on every entry, so each must have an id.
        TournamentDto currentDailyTemp = FP.find(new Predicate<TournamentDto>() {
            @Override
            public boolean apply(TournamentDto tournamentDto) {
                return tournamentDto.getId().equals(promoItem.id);
            }
        }, currentDailies);

        // The tournament may have closed between isShowable and this call, so a missing match
        // removes the card instead of showing stale content.
        if (currentDailyTemp == null) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }

        final TournamentDto currentDaily = currentDailyTemp;
        view.setTitle(currentDaily.getName());

        // Inflating with the card as parent but not attaching lets the layout's parameters be
        // resolved; addHolderView adds it at the end.
        final View contentHolder = inflater.inflate(PromoType.DAILY_TOURNAMENT.layoutResId, view, false);
        final FontTextView text1 = (FontTextView) contentHolder.findViewById(R.id.tournament_promo_text1);
        final TextView text2 = (TextView) contentHolder.findViewById(R.id.tournament_promo_text2);
        final TextView text3 = (TextView) contentHolder.findViewById(R.id.tournament_promo_text3);

        // Set the contents
        if (currentDaily.hasFreeEntry() || currentDaily.getMyEntryCost() == null) {
            // Free entry, or no known cost, shows the fixed free-entry text in full capitals;
            // otherwise the cost is built as a commodity sequence and put into the "cost" slot
            // with word capitals.
            text1.setTransformationMethod(CapsTransformationMethod.CHARACTER);
            text1.setText(R.string.fragment_eoto_promo_daily_tournament_text1_free_entry);
        } else {
            text1.setTransformationMethod(CapsTransformationMethod.WORD);
            text1.setText(Res.phrase(R.string.fragment_eoto_promo_daily_tournament_text1)
                    .put("cost", CommoditySequenceBuilder.getSharedInstance()
                            .withCommodities(currentDaily.getMyEntryCost())
                            .withDefaultDrawableColor(Res.getColor(R.color.theme_text_primary))
                            .build())
                            .format()
            );
        }

        text2.setText(R.string.fragment_eoto_promo_daily_tournament_text2);
        List<TournamentCommodity> prizes = currentDaily.getGrandPrizes();
        // Only the first grand prize is shown, so getGrandPrizes() must hold at least one entry.
        text3.setText(CommoditySequenceBuilder.getSharedInstance()
                .withCommodities(prizes.get(0))
                .withDefaultDrawableColor(Res.getColor(R.color.theme_text_primary))
                .build());

        //
        // Concise Text
        //
        Drawable timeIcon = Res.getDrawable(R.drawable.icon_clock).mutate();
        int color = Res.getColor(R.color.theme_text_primary);
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The icon was mutated before tinting so this colour filter stays on this drawable and not
        // on others loaded from the same resource.
        timeIcon.setColorFilter(filter);
        // setCompoundDrawables uses the drawable's own bounds, so the icon needs explicit 15dp
        // bounds or it would not appear at its intended size.
        timeIcon.setBounds(0, 0, Utils.pixelsFromDp(15), Utils.pixelsFromDp(15));
        view.getConciseText().setCompoundDrawables(timeIcon, null, null, null);

        // A countdown is only shown for an end date still in the future; a null or past date gets
        // the fallback text and keeps the clock icon.
        Date tournamentEndDate = currentDaily.getEnd();
        // Provide a timer if we have a precise end date.  Otherwise show a
        // fallback text.
        if (tournamentEndDate != null && tournamentEndDate.after(new Date())) {
            // Milliseconds left until the end; for example an end 1 hour 2 minutes 5 seconds away
            // gives 3,725,000, and the first tick shows about 3725 seconds.
            long delta = tournamentEndDate.getTime() - new Date().getTime();

            // Ticks once a second, each tick redrawing the text from the remaining time.
            CountDownTimer countTimer = new CountDownTimer(delta, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished / 1000 turns the remaining milliseconds into whole
                    // seconds for formatElapsedTime, which is set in bold into the "time" slot.
                    view.getConciseText().setText(
                            Res.phrase(R.string.fragment_eoto_promo_daily_tournament_concise_text)
                                    .put("time",
                                            Res.boldString(
                                                    Utils.formatElapsedTime(
                                                            millisUntilFinished / 1000)))
                                    .format()
                    );
                }

                @Override
                public void onFinish() {
                    // At expiry the clock icon is cleared along with the countdown text so the
                    // expired message stands alone.
                    view.getConciseText().setCompoundDrawables(null, null, null, null);
                    view.getConciseText()
                            .setText(R.string.fragment_achievement_daily_expired);
                }
            };
            countTimer.start();
            // Kept on the card under the same key as the Dice Master timer, so it can be reached
            // and cancelled from the view later.
            view.setTag(view.getConciseText().getId(), countTimer);
        } else {
            // Without a usable end date the card falls back to a generic prize message.
            view.setConciseText(Res.getString(R.string.fragment_eoto_promo_fastplay_win_prizes));
        }

        //
        // Done Button
        //
        view.setDoneButtonText(R.string.enter_now_excl);
        // The card's context is cast to Activity for enterTournament, so the view must be hosted
        // directly by an Activity or the click throws.
        view.setDoneButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tournaments.enterTournament(currentDaily.getId(), (Activity) view.getContext(),
                        Enums.StartContext.TournamentAfterTurn);
            }
        });

        // The item is stored on the card under the card's own id, the same key every setup method
        // uses, so the card can be matched back to its PromoItem.
        view.setTag(view.getId(), promoItem);
        // Content is added last, after title, text and button are all set.
        view.addHolderView(contentHolder);
    }

    /**
     * Fills the card for one Dice Master tower found by promoItem.id, showing the player against
     * the tower's current master. It removes the item if the tower, the device user or the current
     * master is missing, and runs a countdown only while the tower's challenge is in progress or
     * not yet started.
     */
    private static void setupDMS(final EotoPromoView view, final LayoutInflater inflater, final EotoView.PromoViewListener promoViewListener, final PromoItem promoItem) {
        TowerController tower = null;
        if (promoItem.id != null) {
            tower = DiceMasterManager.getInstance().getTower(promoItem.id);
        }

        // A null id or an unknown tower removes the card.
        if (tower == null) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }

        // The master may be null here; it is checked only after the player's avatar has been
        // built.
        final Master currentMaster = tower.getCurrentMaster();
        view.setTitle(R.string.fragment_eoto_promo_dms_title);

        final View contentHolder = inflater.inflate(PromoType.DMS.layoutResId, view, false);
        final TextView playerName = (TextView) contentHolder.findViewById(R.id.user_name);
        final ViewGroup playerAvatarContainer = (ViewGroup) contentHolder.findViewById(R.id.player_avatar_container);
        final ViewGroup dmsAvatarContainer = (ViewGroup) contentHolder.findViewById(R.id.dms_avatar_container);

        // Avatar views are looked up inside their containers, not in the whole content layout.
        final ImageView avatarView = (ImageView) playerAvatarContainer.findViewById(R.id.avatar);

        final TextView dmsName = (TextView) contentHolder.findViewById(R.id.dms_name);
        final ImageView dmsAvatarView = (ImageView) dmsAvatarContainer.findViewById(R.id.dms_avatar);

        final User player = Preferences.getInstance().getDeviceUser();
        // The player avatar needs the device user, so a missing user removes the card.
        if (player == null) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }

        avatarView.setImageDrawable(new AvatarDrawable.Builder(avatarView.getContext(), true)
                        .withAvatarImageUri(player.getPictureUrlLarge())
                        .withPlayerId(player.getUserId())
                        .withLevelBadge(AchievementManager.getInstance().getLevel())
                        .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames))
                        .build());
        playerName.setText(R.string.you);

        // Without a current master there is no opponent to show, so the card is removed.
        if (currentMaster == null) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }
        dmsName.setText(currentMaster.getName());
        // The master's avatar carries the current tier and the level reached for that master,
        // drawn with the large tier banner.
        dmsAvatarView.setImageDrawable(new MasterAvatarDrawable.Builder(dmsAvatarView.getContext())
                .withMaster(currentMaster, false, false)
                .withTier(tower.getCurrentTier(), tower.getLevelForCurrentMaster())
                .largeTierBanner()
                .build()
        );

        // Concise Text
        Drawable timeIcon = Res.getDrawable(R.drawable.icon_clock).mutate();
        int color = Res.getColor(R.color.theme_text_primary);
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        timeIcon.setColorFilter(filter);
        timeIcon.setBounds(0, 0, Utils.pixelsFromDp(15), Utils.pixelsFromDp(15));
        view.getConciseText().setCompoundDrawables(timeIcon, null, null, null);

        // The timer runs only when an end time exists and the challenge is InProgress or
        // NotStarted; any other status, or no end time, shows the start prompt instead.
        Date gameEndTime = tower.getTowerStatus().getGameEndTime();
        if (gameEndTime != null && (tower.getTowerStatus().getMasterChallengeStatus() == MasterChallengeStatus.InProgress
                || tower.getTowerStatus().getMasterChallengeStatus() == MasterChallengeStatus.NotStarted)) {
            // Unlike the daily card, this delta is not checked against the current time, so an end
            // time already passed gives a value of zero or less.
            long delta = gameEndTime.getTime() - new Date().getTime();
            CountDownTimer countTimer = new CountDownTimer(delta, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    view.getConciseText().setText(
                            Res.phrase(R.string.fragment_eoto_promo_dms_time_left)
                                    .put("time",
                                            Res.boldString(
                                                    Utils.formatElapsedTime(
                                                            millisUntilFinished / 1000)))
                                    .format()
                    );
                }

                @Override
                public void onFinish() {
                    view.getConciseText().setCompoundDrawables(null, null, null, null);
                    view.getConciseText()
                            .setText(R.string.fragment_eoto_promo_dms_expired_timer);
                }
            };
            countTimer.start();
            view.setTag(view.getConciseText().getId(), countTimer);
        } else {
            // The clock icon set above is cleared because the start prompt is not a time.
            view.getConciseText().setCompoundDrawables(null, null, null, null);
            view.getConciseText().setText(R.string.fragment_eoto_promo_dms_start_dms);
        }

        //
        // Done Button
        //
        view.setDoneButtonText(R.string.play_now);
        // Final copy of tower so the click listener can capture it.
        final TowerController controller = tower;
        // The game is taken once at setup, while the challenge status is read again on each click.
        final DiceGame game = tower.getCurrentGame();
        view.setDoneButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is dismissed before either screen is opened.
                promoViewListener.onDismissView();

                // Only a challenge in progress with a known game opens that game directly; every
                // other case opens the tower screen for this tower's id.
                if (controller.getTowerStatus().getMasterChallengeStatus() == MasterChallengeStatus.InProgress && game != null) {
                    view.getContext().startActivity(
                            new Intents.Builder("game.VIEW")
                                    .add("game.id", game.getGameId())
                                    .toIntent());
                } else {
                    view.getContext().startActivity(
                            new Intents.Builder("diceMasterTower.VIEW")
                                    .add("DMS_TOWER_ID", controller.getTowerDto().getId())
                                    .toIntent());
                }
            }
        });

        view.setTag(view.getId(), promoItem);
        view.addHolderView(contentHolder);
    }

    /**
     * Fills the fast-play card, which needs no live data, so unlike the other setup methods it has
     * no path that removes the item.
     */
    private static void setupFastPlay(final EotoPromoView view, final LayoutInflater inflater, final PromoItem promoItem) {
        view.setTitle(R.string.fragment_eoto_promo_fastplay_title);

        final View contentHolder = inflater.inflate(PromoType.FAST_PLAY.layoutResId, view, false);

        // Set the contents
        RoundedCornerImageView image = (RoundedCornerImageView) contentHolder.findViewById(R.id.left_image);
        // The selector drawable is set as the image's background, not its image content.
        image.setBackgroundResource(R.drawable.selector_fast_play_icon);

        //
        // Concise Text
        //
        view.getConciseText().setText(R.string.fragment_dms_tutorial_2_title);


        //
        // Done Button
        //
        view.setDoneButtonText(R.string.enter_now_excl);
        // Logs the tournament lobby as shown from this card's context before opening the
        // tournament submenu.
        view.setDoneButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.sitAndGoEndOfTurn));
                view.getContext().startActivity(new Intents.Builder("tournamentSubmenu.VIEW").toIntent());
            }
        });

        view.setTag(view.getId(), promoItem);
        view.addHolderView(contentHolder);
    }

    /**
     * Fills the Match of the Day card from the manager's current match user, showing the player
     * against that user. A missing match user or device user removes the card.
     */
    private static void setupMotd(final EotoPromoView view, final LayoutInflater inflater, final EotoView.PromoViewListener promoViewListener, final PromoItem promoItem) {
        final SuggestedUser motdUser = SuggestedUsersManager.getInstance().getMotd();
        // This reads getMotd() rather than scanning the suggested list as isShowable does, so the
        // card is removed if it returns null.
        if (motdUser == null) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }

        view.setTitle(R.string.fragment_eoto_promo_motd_title);

        final View contentHolder = inflater.inflate(PromoType.MATCH_OF_THE_DAY.layoutResId, view, false);
        final TextView playerName = (TextView) contentHolder.findViewById(R.id.player_name);
        final ViewGroup playerAvatarContainer = (ViewGroup) contentHolder.findViewById(R.id.player_avatar_container);
        final TextView opponentName = (TextView) contentHolder.findViewById(R.id.opponent_name);
        final ViewGroup opponentAvatarContainer = (ViewGroup) contentHolder.findViewById(R.id.opponent_avatar_container);

        final ImageView avatarView = (ImageView) playerAvatarContainer.findViewById(R.id.avatar);
        final ImageView opponentAvatarView = (ImageView) opponentAvatarContainer.findViewById(R.id.opponent_avatar);

        final User player = Preferences.getInstance().getDeviceUser();
        if (player == null) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }

        playerName.setText(R.string.you);
        avatarView.setImageDrawable(new AvatarDrawable.Builder(avatarView.getContext(), true)
                .withAvatarImageUri(player.getPictureUrlLarge())
                .withPlayerId(player.getUserId())
                .withLevelBadge(AchievementManager.getInstance().getLevel())
                .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames))
                .build());
        opponentName.setText(motdUser.getDisplayName());
        // The opponent avatar adds one weighted behaviour and the frame the suggested user has
        // equipped.
        opponentAvatarView.setImageDrawable(new AvatarDrawable.Builder(opponentAvatarView.getContext(), true)
                .withAvatarImageUri(motdUser.getPictureLarge())
                .withPlayerId(motdUser.getId())
                .withLevelBadge(motdUser.getLevel())
                .withBehaviorsList(motdUser.getWeightedBehaviors(1))
                .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForSuggestedUser(motdUser, VanityDomain.VanityFrames))
                .build());

        //
        // Concise Text
        //
        view.getConciseText().setText(getMotdText(motdUser));

        //
        // Done Button
        //
        view.setDoneButtonText(R.string.play_now);
        // Starts a Match of the Day game against the shown user and opens it once the game id
        // arrives.
        view.setDoneButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is disabled while the game request is pending so repeated taps can't
                // start several games; only onFailure enables it again.
                v.setClickable(false);
                // The manager is told the match started before the game request is sent, and the
                // failure path does not undo this.
                SuggestedUsersManager.getInstance().onMatchOfTheDayStarted(motdUser);
                GameManager.createMotdGame(motdUser.getId(), Enums.StartContext.MatchOfTheDay,
                        new LoadGameListener() {
                            @Override
                            public void onGame(String gameId) {
                                // On success the card is removed before the game screen opens.
                                promoViewListener.onRemoveView(promoItem);
                                Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
                                intentBuilder.add("game.id", gameId);
                                view.getContext().startActivity(intentBuilder.toIntent());
                            }

                            @Override
                            public void onFailure(FailureReason reason) {
                                // On failure the button is enabled again for a retry and a short
                                // toast is shown.
                                v.setClickable(true);
                                Timber.d(reason.toString());
                                SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
                            }
                        });
            }
        });

        view.setTag(view.getId(), promoItem);
        view.addHolderView(contentHolder);
    }

    /**
     * Fills a rematch card for one random candidate from the non-promoted suggested users,
     * excluding Match of the Day users and promoted buddies. An empty candidate list or a missing
     * device user removes the card.
     */
    private static void setupRematch(final EotoPromoView view, final LayoutInflater inflater, final EotoView.PromoViewListener promoViewListener, final PromoItem promoItem) {
        List<SuggestedUser> rematchCandidates = SuggestedUsersManager.getInstance().getNonPromotedUsers();
        final List<SuggestedUser> filteredRematchCandidates = new ArrayList<>();
        // Same filter as the REMATCH case in isShowable.
        for (SuggestedUser user : rematchCandidates) {
            if (!user.getType().equals(SuggestedUser.SuggestedUserType.MatchOfTheDay) && !user.getType().equals(SuggestedUser.SuggestedUserType.PromotedBuddy)) {
                filteredRematchCandidates.add(user);
            }
        }

        if (filteredRematchCandidates.isEmpty()) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }

        // For example, with 3 candidates and Math.random() returning 0.7, 0.7 × 3 = 2.1 floors to
        // index 2; since random is below 1, the index can never equal the size.
        int pos = (int) Math.floor(Math.random() * filteredRematchCandidates.size()); // [0, size - 1]
        final SuggestedUser rematchBuddy = filteredRematchCandidates.get(pos);

        view.setTitle(R.string.fragment_eoto_promo_rematch_title);

        final View contentHolder = inflater.inflate(PromoType.REMATCH.layoutResId, view, false);
        final TextView playerName = (TextView) contentHolder.findViewById(R.id.player_name);
        final ViewGroup playerAvatarContainer = (ViewGroup) contentHolder.findViewById(R.id.player_avatar_container);
        final ImageView avatarView = (ImageView) playerAvatarContainer.findViewById(R.id.avatar);

        final TextView opponentName = (TextView) contentHolder.findViewById(R.id.opponent_name);
        final ViewGroup opponentAvatarContainer = (ViewGroup) contentHolder.findViewById(R.id.opponent_avatar_container);
        final ImageView opponentAvatarView = (ImageView) opponentAvatarContainer.findViewById(R.id.opponent_avatar);

        final User player = Preferences.getInstance().getDeviceUser();
        if (player == null) {
            promoViewListener.onRemoveView(promoItem);
            return;
        }

        playerName.setText(R.string.you);
        avatarView.setImageDrawable(new AvatarDrawable.Builder(avatarView.getContext(), true)
                .withAvatarImageUri(player.getPictureUrlLarge())
                .withPlayerId(player.getUserId())
                .withLevelBadge(AchievementManager.getInstance().getLevel())
                .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames))
                .build());
        opponentName.setText(rematchBuddy.getDisplayName());
        opponentAvatarView.setImageDrawable(new AvatarDrawable.Builder(opponentAvatarView.getContext(), true)
                .withAvatarImageUri(rematchBuddy.getPictureLarge())
                .withPlayerId(rematchBuddy.getId())
                .withLevelBadge(rematchBuddy.getLevel())
                .withBehaviorsList(rematchBuddy.getWeightedBehaviors(1))
                .withVanityItem(VanityItemManager.getInstance().getEquippedVanityItemForSuggestedUser(rematchBuddy, VanityDomain.VanityFrames))
                .build());

        //
        // Concise Text
        //
        view.getConciseText().setText(R.string.fragment_eoto_promo_rematch_concise_text);

        //
        // Done Button
        //
        view.setDoneButtonText(R.string.play_now);
        view.setDoneButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled during the request and enabled again only on failure, as on the Match
                // of the Day card.
                v.setClickable(false);
                // The buddy is taken off the suggested list before the game is created, and the
                // failure path does not put them back.
                SuggestedUsersManager.getInstance().removeSuggestedUser(rematchBuddy);
                GameManager.createGame(rematchBuddy.getId(), Enums.StartContext.RematchList,
                        new LoadGameListener() {
                            @Override
                            public void onGame(String gameId) {
                                // Success removes this card and opens the new game.
                                promoViewListener.onRemoveView(promoItem);
                                Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
                                intentBuilder.add("game.id", gameId);
                                view.getContext().startActivity(intentBuilder.toIntent());
                            }

                            @Override
                            public void onFailure(FailureReason reason) {
                                // Failure enables the button, logs the reason and shows a retry
                                // toast.
                                v.setClickable(true);
                                Timber.d(reason.toString());
                                SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
                            }
                        });
            }
        });

        view.setTag(view.getId(), promoItem);
        view.addHolderView(contentHolder);
    }

    /**
     * Sends the card to the setup method for its type; each setup method either fills the view or
     * removes the item through the listener, so callers should not expect the view to be filled
     * after this returns.
     */
    public static void setContent(final EotoPromoView view, final PromoItem item, final Context context, final EotoView.PromoViewListener promoViewListener) {
        // One inflater from the given context is shared by whichever setup method runs.
        final LayoutInflater inflater = LayoutInflater.from(context);
        switch (item.type) {
            case MATCH_OF_THE_DAY:
                setupMotd(view, inflater, promoViewListener, item);
                break;
            case REMATCH:
                setupRematch(view, inflater, promoViewListener, item);
                break;
            case FAST_PLAY:
                // Fast play takes no listener because it never removes itself.
                setupFastPlay(view, inflater, item);
                break;
            case DMS:
                setupDMS(view, inflater, promoViewListener, item);
                break;
            case DAILY_TOURNAMENT:
                setupDailyTournament(view, inflater, promoViewListener, item);
                break;
            case RANKED:
                // The active season is read here and passed in, so setupRanked handles a null
                // season itself.
                setupRanked(view, inflater, RankedPlayManager.getInstance().getActiveSeason(), promoViewListener, item);
                break;
        }
    }

    /**
     * Fills the ranked card for the given season, showing the hours left and the win rewards for
     * the player's current tier. A null season removes the card.
     */
    private static void setupRanked(final EotoPromoView view, final LayoutInflater inflater, final SeasonWrapper season, final EotoView.PromoViewListener promoViewListener, final PromoItem item) {
        if (season == null) {
            promoViewListener.onRemoveView(item);
            return;
        }

        // Milliseconds from now until the season end; a past end date gives a negative value.
        long timeLeft = season.getSeason().getEndDate().getTime() - System.currentTimeMillis();
        long hours = TimeUnit.MILLISECONDS.toHours(timeLeft);
        // toHours truncates, so 90 minutes left gives 1 hour, while 59 minutes or a passed end
        // gives 0 and no concise text is set at all.
        if (hours > 0) {
            view.setConciseText(Res.phrase(R.string.x_left_to_enter)
                    .put("time", Res.pluralPhrase(R.plurals.x_hour, (int) hours).format())
                    .format());
        }

        view.setDoneButtonText(R.string.play_now);
        // Opens the ranked hub for this season's key.
        view.setDoneButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.getContext().startActivity(new Intents.Builder("rankedPlayHub.VIEW")
                .add(RankedPlayHubFragment.KEY, season.getSeason().getSeasonKey())
                .toIntent());
            }
        });

        view.setTitle(R.string.dice_duels);

        // Inflated with no parent, so the root's layout parameters from the XML are not applied,
        // unlike the other cards.
        View group = inflater.inflate(R.layout.eoto_promo_ranked, null);
        TextView prize = (TextView) group.findViewById(R.id.grand_prize);

        // Rewards come from the tier matching the player's rank in this season, joined with " + "
        // and tinted with the prize text's own colour.
        CharSequence commoditySequence = CommoditySequenceBuilder.getSharedInstance()
                .withCommodities(season.getSeason().getTier(season.getPlayer().getRank()).getWinRewards())
                .withDefaultDrawableColor(prize.getCurrentTextColor())
                .withSeparator(" + ")
                .build();

        // Both spans are applied to the prize sequence so it shows 1.8 times larger and bold.
        CharacterStyle[] styles = {
                new RelativeSizeSpan(1.8f),
                new StyleSpan(Typeface.BOLD),
        };

        prize.setText(
                Res.phrase(R.string.winner_gets_newline_x)
                .put("prize", Res.spanString(commoditySequence, styles))
                .format()
        );


        // The item is tagged on the card and the content added last, as in the other setup
        // methods.
        view.setTag(view.getId(), item);
        view.addHolderView(group);
    }


    /**
     * A promo request made of a card type and an optional id naming the tournament or tower it
     * refers to; the id is null for types that need none.
     */
    public static class PromoItem {
        public final PromoType type;
        public final String id;

        public PromoItem(PromoType type, String id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            boolean isEqual = false;
            if (o instanceof PromoItem) {
                PromoItem other = (PromoItem) o;
                // A null id on this item matches any id of the same type, so a null-id item equals
                // one with id "a" but the reverse is false, because "a".equals(null) is false.
                isEqual = this.type == other.type && (this.id == null || this.id.equals(other.id));
            }
            return isEqual;
        }
    }

    /**
     * Card types, each tied to the layout its content is inflated from and to a key used to look
     * up its weight in settings.
     */
    public static enum PromoType {
        DAILY_TOURNAMENT(R.layout.eoto_promo_daily_tournament, "DailyTournament"),
        DMS(R.layout.eoto_promo_dms, "DiceMasterShowdown"),
        FAST_PLAY(R.layout.eoto_promo_fastplay, "FastPlay"),
        MATCH_OF_THE_DAY(R.layout.eoto_promo_motd, "MatchOfTheDay"),
        REMATCH(R.layout.eoto_promo_rematch, "Rematch"),
        RANKED(R.layout.eoto_promo_ranked, "Ranked");

        /**
         * Inflated by the setup methods, except the ranked card, which names its layout directly.
         */
        public final int layoutResId;
        private final String key;
        /**
         * Shared by all constants: the first getWeight call on any type loads the weights for
         * every type.
         */
        private static EOTPromoWeights weights;
        private static boolean isDeserialized = false;

        PromoType(int layoutResId, String key) {
            this.layoutResId = layoutResId;
            this.key = key;
        }

        /**
         * Loads the weight map from settings on first use and returns this type's entry.
         */
        public int getWeight() {
            if (!isDeserialized) {
                weights = Settings.getMutableObject(R.string.EOTPromoWeights, EOTPromoWeights.class);
                isDeserialized = true;
            }
            // A type with no entry in the settings gets weight 0.
            return weights.containsKey(key) ? weights.get(key) : 0;
        }
    }

    /**
     * Builds the Match of the Day concise text from the user's first incentive, set in bold. It
     * returns null when the user is not a Match of the Day user or has no incentives, and that
     * null is passed straight to setText.
     */
    private static CharSequence getMotdText(SuggestedUser suggestedUser) {
        CharSequence motdText = null;
        // Both conditions must hold; in any other case motdText stays null.
        if (suggestedUser.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay && !suggestedUser.getIncentives().isEmpty()) {
            Prize firstIncentive = suggestedUser.getIncentives().get(0);
            // Only the first incentive is used; its commodities are joined with " + ".
            CharSequence commoditySequence = CommoditySequenceBuilder.getSharedInstance().withCommodities(firstIncentive).withSeparator(" + ").build();
            motdText = Res.phrase(R.string.fragment_eoto_promo_motd_concise_text)
                    .put("commodity", Res.spanString(commoditySequence, new StyleSpan(Typeface.BOLD)))
                    .format();
        }
        return motdText;
    }

}
