/*
 * Shows one community event, picked by a key passed in the fragment arguments: a countdown, the
 * player's own progress toward a qualifying threshold and later reward benchmarks, and the
 * community's progress through shared tiers. If the event's downloaded content is not ready, it is
 * fetched first with a spinner, and a failure leaves the screen. Once content exists, getConfig
 * turns its metadata into a Config theme, which setFromConfig applies to the views looked up by
 * setFields. On each resume the timer restarts and both bars animate from the last-seen values,
 * which are saved at once. The community bar moves only after the personal animation, through a
 * delayed Runnable.
 */
package com.renvifen.core.community.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.community.content.CommunityEventContent;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.community.models.CommunityTier;
import com.renvifen.core.community.view.AbstractPersonalProgressView;
import com.renvifen.core.community.view.AbstractProgressView;
import com.renvifen.core.community.view.CommunityProgressView;
import com.renvifen.core.community.view.MoneyDrawable;
import com.renvifen.core.community.view.PersonalProgressView;
import com.renvifen.core.community.view.RewardDrawable;
import com.renvifen.core.community.view.SingleProgressView;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentManager;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.inventory.InlineIconContent;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.vanity.vanitydice.VanityDiceContent;
import com.renvifen.core.widgets.DiamondDivider;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.core.widgets.toaster.ToasterCentral;
import com.renvifen.core.widgets.toaster.views.EventRewardToast;
import com.renvifen.core.widgets.toaster.views.SlideInView;
import com.renvifen.dice.free.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CommunityEventFragment extends BaseFragment {
    /**
     * Serves as the argument name that carries the event key into this fragment, and as the extra
     * that passes the same key on to the leaderboard screen.
     */
    public static final String KEY = CommunityEventFragment.class.getName() + ".key";

    private CommunityEventManager communityEventManager;
    /**
     * Stays null when the arguments lack KEY, and onRootCreated then leaves the screen instead of
     * loading anything.
     */
    private String eventKey;

    /**
     * Immutable theme for the screen, built only by getConfig from the event content's metadata.
     * It is read by setFromConfig for colors and backgrounds and by getQuantityAndIcon for the
     * inline currency icon and its tint.
     */
    public static class Config {
        final AbstractProgressView.Config personalConfig;
        final CommunityProgressView.Config communityConfig;
        final int textColor;
        final int inlineCommodityColor;
        final int timerBackgroundColor;
        final int timerTextColor;
        final int backgroundColor;
        final int cellBackgroundColor;
        final int dividerColor;
        final int headerTextColor;
        final Drawable headerBackgroundDrawable;
        final int sectionHeaderTextColor;
        final Drawable sectionHeaderBackgroundDrawable;
        final Drawable topBannerBackgroundDrawable;
        final Drawable topBannerTextDrawable;
        /**
         * Marker drawn at each reward benchmark on both the personal and the single progress view.
         */
        final Drawable personalRewardDrawable;
        /**
         * Icon appended after every formatted quantity; getQuantityAndIcon mutates it before each
         * use.
         */
        final Drawable currencyDrawable;
        final Drawable leaderboardButtonBackground;
        final ColorStateList leaderboardButtonText;
        final int topBannerBackgroundColor;
        final int rewardBlockColor;
        final int rewardBlockTextColor;
        final int bottomCommunityIconColor;

        /**
         * Stores its arguments unchanged. The arguments are positional and many are plain ints, so
         * two swapped colors still compile; the order must match the call in getConfig.
         */
        public Config(AbstractProgressView.Config personalConfig,
                      CommunityProgressView.Config communityConfig,
                      int textColor,
                      int inlineCommodityColor,
                      int timerBackgroundColor,
                      int timerTextColor,
                      int backgroundColor,
                      int cellBackgroundColor,
                      int dividerColor,
                      int headerTextColor,
                      Drawable headerBackgroundDrawable,
                      int sectionHeaderTextColor,
                      Drawable sectionHeaderBackgroundDrawable,
                      Drawable topBannerBackgroundDrawable,
                      Drawable topBannerTextDrawable,
                      Drawable personalRewardDrawable,
                      Drawable currencyDrawable,
                      Drawable leaderboardButtonBackground,
                      ColorStateList leaderboardButtonText, int topBannerBackgroundColor, int rewardBlockColor, int rewardBlockTextColor, int bottomCommunityIconColor) {
            this.personalConfig = personalConfig;
            this.communityConfig = communityConfig;
            this.textColor = textColor;
            this.inlineCommodityColor = inlineCommodityColor;
            this.timerBackgroundColor = timerBackgroundColor;
            this.timerTextColor = timerTextColor;
            this.backgroundColor = backgroundColor;
            this.cellBackgroundColor = cellBackgroundColor;
            this.dividerColor = dividerColor;
            this.headerTextColor = headerTextColor;
            this.headerBackgroundDrawable = headerBackgroundDrawable;
            this.sectionHeaderTextColor = sectionHeaderTextColor;
            this.sectionHeaderBackgroundDrawable = sectionHeaderBackgroundDrawable;
            this.topBannerBackgroundDrawable = topBannerBackgroundDrawable;
            this.topBannerTextDrawable = topBannerTextDrawable;
            this.personalRewardDrawable = personalRewardDrawable;
            this.currencyDrawable = currencyDrawable;
            this.leaderboardButtonBackground = leaderboardButtonBackground;
            this.leaderboardButtonText = leaderboardButtonText;
            this.topBannerBackgroundColor = topBannerBackgroundColor;
            this.rewardBlockColor = rewardBlockColor;
            this.rewardBlockTextColor = rewardBlockTextColor;
            this.bottomCommunityIconColor = bottomCommunityIconColor;
        }

    }

    /**
     * Null until onRootCreated looks it up, and it can stay null, so every user checks it first.
     */
    CommunityEvent event;
    /**
     * Set in onContentLoaded; until then setCommunityAndPersonalProgress does nothing, which keeps
     * the quantity helpers from running without a currency icon.
     */
    private Config config;
    /**
     * At most one countdown is live: setTimer cancels the old one before it makes a new one.
     */
    CountDownTimer timer;
    /**
     * Formats quantities with grouping separators in the default locale, so 12345 becomes "12,345"
     * in an English locale.
     */
    DecimalFormat format;

    TextView headerTextView;
    TextView timerTextView;
    CommunityProgressView communityProgressView;
    SingleProgressView singleProgressView;
    PersonalProgressView personalProgressView;
    TextView communityGoalTextView;
    TextView communityTotalTextView;
    TextView qualifyForTextView;
    TextView nextRewardTextView;
    TextView totalCollectedTextView;
    ViewGroup upperCell;
    ViewGroup lowerCell;
    /**
     * Personal section shown while the player is below the qualifying threshold; highView replaces
     * it once the threshold is reached.
     */
    View lowView;
    View highView;
    DiamondDivider diamondDivider;
    Button leaderboardButton;
    TextView youveCollectedTextView;
    View topBannerBackgroundView;
    ImageView topBannerView;
    private TextView communityRewardTextView;
    View communityRewardSection;
    ViewGroup diceContainer;
    View divider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the info action.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(KEY)) {
            eventKey = arguments.getString(KEY);
        }

        // Created here so the formatter exists before any quantity text is built, whichever path
        // loads the content.
        format = new DecimalFormat();
        format.setGroupingUsed(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout attributes on the layout's root element are
        // not applied to it.
        return inflater.inflate(R.layout.fragment_community_event, null);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        // Runs before either branch, because both the ready path and the content callbacks write
        // to these view fields.
        setFields(root);
        if(eventKey == null) {
            // The back press is posted so that it runs after this lifecycle callback has returned,
            // not in the middle of view creation.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        } else {
            communityEventManager = CommunityEventManager.getInstance();
            event = communityEventManager.getEvent(eventKey);
            // Content is fetched when the key matches no event or the event's content is not yet
            // ready; otherwise it is used straight away.
            if (event == null || !communityEventManager.isEventReady(event)) {
                communityEventManager.fetchContentForEvent(event, new ContentManager.ContentListener() {
                    @Override
                    public void onFailure(ContentManager.Reason reason) {
                        // The callback can arrive after the view is gone, so no work is posted
                        // then and the screen is left as it is.
                        if (getView() != null) {
                            // Posting to the view runs the toast, spinner and back press on the UI
                            // thread, whatever thread reports the failure.
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    SafeToast.showShort(R.string.error_connection_unavailable);
                                    hideSpinner();
                                    onBackPressed();
                                }
                            });
                        }
                    }

                    @Override
                    public void onDownloading() {
                        showSpinner();
                    }

                    @Override
                    public void onReceived(File directory) {
                        if (getView() != null) {
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again inside the Runnable, because the view can be
                                    // destroyed between posting and running, and the event must
                                    // now report ready.
                                    if (getView() != null && communityEventManager.isEventReady(event)) {
                                        hideSpinner();
                                        onContentLoaded();
                                        // Timer and progress are started here because an earlier
                                        // onResume skipped the progress while config was still
                                        // null. setTimer cancels any earlier countdown, so this
                                        // call replaces one rather than adding a second.
                                        setTimer();
                                        setCommunityAndPersonalProgress();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Content is already on hand, so the theme is applied at once; this branch starts
                // neither the timer nor the progress, which come from onResume.
                onContentLoaded();
            }
        }
    }

    /**
     * Builds the theme, applies it, and wires up the progress views and the leaderboard button. A
     * null event leaves the screen unthemed and unwired.
     */
    private void onContentLoaded() {
        if(event != null) {
            config = getConfig(event);
            setFromConfig(config, getView());
            headerTextView.setText(event.getName());
            // Maps a raw community total to the tier last passed and to the next tier. Each tier
            // becomes a Tuple of donation amount, currency quantity and rewards, and a missing
            // tier becomes null.
            communityProgressView.setProvider(new CommunityProgressView.Provider() {
                @Override
                public Tuple getBefore(int progress) {
                    CommunityTier before = event.getCommunityGoalConfig().getLastPassed(progress);
                    return before == null ? null : new Tuple(before.getDonationAmount(), before.getEventCurrencyQuantity(), before.getRewards());
                }

                @Override
                public Tuple getAfter(int progress) {
                    CommunityTier after = event.getCommunityGoalConfig().getNext(progress);
                    return after == null ? null : new Tuple(after.getDonationAmount(), after.getEventCurrencyQuantity(), after.getRewards());
                }
            });
            communityGoalTextView.setText(event.getCommunityGoalConfig().getTitle());
            setCommunityReward(event, config);
            // The personal view gets the full benchmark list. The single view gets the threshold
            // and the step added per later reward, and its sizer asks the goal config for the gap
            // at each benchmark.
            personalProgressView.setBenchmarks(config.personalRewardDrawable, true, event.getPersonalGoalConfig().getBenchmarks());
            singleProgressView.setBenchmarks(config.personalRewardDrawable, event.getPersonalGoalConfig().getThresholdCurrency(), event.getPersonalGoalConfig().getThresholdIncreaseQuantity());
            singleProgressView.setSizer(new SingleProgressView.Sizer() {
                @Override
                public int getSize(int benchmark) {
                    return event.getPersonalGoalConfig().getGap(benchmark);
                }
            });
            // Opens the leaderboard for this same event by passing eventKey under KEY.
            leaderboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intents.Builder("communityEventLeaderboards.VIEW")
                            .add(KEY, eventKey)
                            .toIntent());
                }
            });
        }
    }

    /**
     * Fills the reward block. The top line shows the last community tier's currency quantity. The
     * second line depends on the player: with a threshold of 500 and 320 collected, untilQualified
     * is 180, so it reads as 180 more to qualify. At 500 or more, one of two strings is chosen,
     * depending on whether the community total is still below the last tier's quantity.
     */
    private void setCommunityReward(CommunityEvent event, Config config) {
        CommunityTier lastCommunityTier = event.getCommunityGoalConfig().getLastTier();
        CharSequence reward = Res.phrase(R.string.fragment_community_event_x_earned_so_far)
                .put("amount", getQuantityAndIcon(event.getCommunityGoalConfig().getLastTier().getEventCurrencyQuantity(), event.getCommodityKey()))
                .format();
        int thresholdCurrency = event.getPersonalGoalConfig().getThresholdCurrency();
        CharSequence visibility = null;
        final int untilQualified = thresholdCurrency - event.getPlayerEventCurrency();
        if(untilQualified > 0) {
            visibility = Res.phrase(R.string.fragment_community_event_earn_x_more_to_qualify)
                    .put("quantity", getQuantityAndIcon(untilQualified, event.getCommodityKey()))
                    .format();
        } else {
            if (event.getCommunityEventCurrency() < lastCommunityTier.getEventCurrencyQuantity()) {
                visibility = Res.getString(R.string.fragment_community_event_you_have_qualified_for);
            } else {
                visibility = Res.getString(R.string.fragment_community_event_community_has_qualified_for);
            }
        }
        communityTotalTextView.setText(reward);
        communityRewardTextView.setText(visibility);
        // Puts die faces 1 to 6 into the first six children of diceContainer. The layout must
        // supply at least six children, and each must be an ImageView, or the cast fails.
        VanityDiceContent content = new VanityDiceContent(Content.getContent(ContentType.VanityItems, event.getVanityDieCommodityKey()));
        for(int i = 0; i < 6; i++) {
            ((ImageView)diceContainer.getChildAt(i)).setImageDrawable(content.getDrawable(i + 1, false));
        }
    }

    /**
     * Each cast must match the view type declared for that id in fragment_community_event.
     */
    private void setFields(View root) {
        headerTextView = (TextView) root.findViewById(R.id.header);
        timerTextView = (TextView) root.findViewById(R.id.timer);
        singleProgressView = (SingleProgressView) root.findViewById(R.id.single_progress);
        personalProgressView = (PersonalProgressView) root.findViewById(R.id.personal_progress);
        communityProgressView = (CommunityProgressView) root.findViewById(R.id.community_progress);
        communityGoalTextView = (TextView) root.findViewById(R.id.community_goal);
        communityTotalTextView = (TextView) root.findViewById(R.id.community_total);
        qualifyForTextView = (TextView) root.findViewById(R.id.qualify_for_rewards);
        nextRewardTextView = (TextView) root.findViewById(R.id.next_reward);
        totalCollectedTextView = (TextView) root.findViewById(R.id.total_collected);
        upperCell = (ViewGroup) root.findViewById(R.id.upper_cell);
        lowerCell = (ViewGroup) root.findViewById(R.id.lower_cell);
        lowView = root.findViewById(R.id.low);
        highView = root.findViewById(R.id.high);
        diamondDivider = (DiamondDivider) root.findViewById(R.id.diamond_divider);
        leaderboardButton = (Button) root.findViewById(R.id.leaderboard);
        youveCollectedTextView = (TextView) root.findViewById(R.id.youve_collected);
        topBannerBackgroundView = root.findViewById(R.id.top_banner_background);
        topBannerView = (ImageView) root.findViewById(R.id.top_banner_image);
        communityRewardTextView = (TextView) root.findViewById(R.id.community_reward);
        communityRewardSection = root.findViewById(R.id.community_reward_section);
        diceContainer = (ViewGroup) root.findViewById(R.id.dice_container);
        divider = root.findViewById(R.id.divider);
    }

    /**
     * Order matters for two views. communityRewardTextView and communityTotalTextView first get
     * textColor, then rewardBlockTextColor further down, so the reward block color is the one that
     * shows.
     */
    private void setFromConfig(Config config, View root) {
        root.setBackgroundColor(config.backgroundColor);
        communityGoalTextView.setTextColor(config.sectionHeaderTextColor);
        communityGoalTextView.setBackgroundDrawable(config.sectionHeaderBackgroundDrawable);
        communityProgressView.setConfig(config.communityConfig);
        communityRewardTextView.setTextColor(config.textColor);
        communityTotalTextView.setTextColor(config.textColor);
        diamondDivider.setColor(config.dividerColor);
        divider.setBackgroundColor(config.dividerColor);
        headerTextView.setBackgroundDrawable(config.headerBackgroundDrawable);
        headerTextView.setTextColor(config.headerTextColor);
        leaderboardButton.setBackgroundDrawable(config.leaderboardButtonBackground);
        leaderboardButton.setTextColor(config.leaderboardButtonText);
        lowerCell.setBackgroundColor(config.cellBackgroundColor);
        nextRewardTextView.setTextColor(config.textColor);
        personalProgressView.setConfig(config.personalConfig);
        qualifyForTextView.setTextColor(config.textColor);
        singleProgressView.setConfig(config.personalConfig);
        timerTextView.setBackgroundColor(config.timerBackgroundColor);
        timerTextView.setTextColor(config.timerTextColor);
        topBannerBackgroundView.setBackgroundColor(config.topBannerBackgroundColor);
        topBannerView.setBackgroundDrawable(config.topBannerBackgroundDrawable);
        topBannerView.setImageDrawable(config.topBannerTextDrawable);
        youveCollectedTextView.setTextColor(config.textColor);
        upperCell.setBackgroundColor(config.cellBackgroundColor);
        communityRewardSection.setBackgroundColor(config.rewardBlockColor);
        communityRewardTextView.setTextColor(config.rewardBlockTextColor);
        communityTotalTextView.setTextColor(config.rewardBlockTextColor);
        // mutate gives this screen its own drawable state, so the color filter does not tint other
        // users of the same resource.
        Drawable communityIcon = Res.getDrawable(R.drawable.community_event_icon_community).mutate();
        communityIcon.setColorFilter(new PorterDuffColorFilter(config.bottomCommunityIconColor, PorterDuff.Mode.SRC_IN));
        // The tinted icon sits to the left of the community total text, at its intrinsic size.
        communityTotalTextView.setCompoundDrawablesWithIntrinsicBounds(communityIcon, null, null, null);
    }

    /**
     * Returns null when the manager has no content for the event's key. Otherwise it maps metadata
     * colors and the content's named images onto a Config. The heavy weight of the event's font
     * family is used, or the heavy weight of the default family when the event's family has none.
     * The reward icon comes from the commodity of the first threshold reward, so that list must
     * not be empty.
     */
    private static Config getConfig(CommunityEvent event) {
        InlineIconContent currencyIcons = new InlineIconContent(Content.getContent(ContentType.InlineIcons, event.getCommodityKey()));
        InlineIconContent rewardIcons = new InlineIconContent(Content.getContent(ContentType.InlineIcons, event.getPersonalGoalConfig().getThresholdRewards().get(0).getCommodityKey()));
        CommunityEventContent content = CommunityEventManager.getInstance().getContent(event.getKey());
        if(content == null) {
            return null;
        } else {
            CommunityEventContent.Metadata metadata = content.getMetadata();
            Font font = Fontain.getFontFamily(event.getFontFamily()).getFont(Weight.HEAVY, Width.NORMAL, Slope.NORMAL);
            Typeface typeFace = font != null
                    ? font.getTypeFace()
                    : Fontain.getDefaultFontFamily().getFont(Weight.HEAVY, Width.NORMAL, Slope.NORMAL).getTypeFace();
            Drawable currencyDrawable = currencyIcons.getDrawable(2, true);
            Drawable personalRewardDrawable = rewardIcons.getDrawable(3, true);
            // One instance is shared: it is both the personal config and the base of the community
            // config, so both bars take the same enabled, disabled and fill colors.
            AbstractProgressView.Config personalProgressConfig = new AbstractProgressView.Config(
                    metadata.progressEnabledColor,
                    metadata.progressDisabledColor,
                    metadata.barColor,
                    metadata.barFillColor);
            // Arguments follow the Config constructor's order one by one; each metadata field
            // lands in the Config field in the same position.
            return new Config(
                    personalProgressConfig,
                    new CommunityProgressView.Config(
                            personalProgressConfig,
                            new MoneyDrawable.Config(
                                    metadata.communityBubbleTextColor,
                                    metadata.communityBubbleSubtextColor,
                                    metadata.communityBubbleOutlineColor,
                                    metadata.communityBubbleFillColor,
                                    typeFace),
                            new RewardDrawable.Config(
                                    metadata.communityBubbleSubtextColor,
                                    metadata.commodityInlineColor,
                                    metadata.communityBubbleOutlineColor,
                                    metadata.communityBubbleFillColor,
                                    typeFace),
                            metadata.communityDisabledTextColor,
                            content.getDrawable("community_disabled_image.png"),
                            content.getDrawable("community_enabled_image.png"),
                            currencyDrawable),
                    metadata.textColor,
                    metadata.commodityInlineColor,
                    metadata.timerBackgroundColor,
                    metadata.timerTextColor,
                    metadata.backgroundColor,
                    metadata.cellBackgroundColor,
                    metadata.dividerColor,
                    metadata.headerTextColor,
                    content.getDrawable("header_background_tile.png"),
                    metadata.sectionHeaderTextColor,
                    content.getDrawable("section_header_background_image.png"),
                    content.getDrawable("top_banner_background_image.png"),
                    content.getDrawable("top_banner_text_image.png"),
                    personalRewardDrawable,
                    currencyDrawable,
                    metadata.getLeaderboardButtonDrawable(),
                    metadata.getLeaderboardButtonTextColor(),
                    metadata.topBannerBackgroundColor,
                    metadata.rewardBlockColor, metadata.rewardBlockTextColor, metadata.bottomCommunityIconColor);
        }
    }

    /**
     * A click on an action view does not go through onOptionsItemSelected, so the info dialog is
     * attached to the view here as well.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
        MenuItem infoItem = menu.findItem(R.id.action_info);
        if (null != infoItem) {
            infoItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CommunityEventFtueFragment().withEventKey(eventKey)
                            .show(getChildFragmentManager(), CommunityEventFtueFragment.TAG);
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Covers selection of the info item when it is not shown as an action view, and opens the
        // same dialog for this event.
        if (item.getItemId() == R.id.action_info) {
            new CommunityEventFtueFragment().withEventKey(eventKey)
                    .show(getChildFragmentManager(), CommunityEventFtueFragment.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPause cancels the countdown, so a new one is built here. Progress is replayed here, so
     * gains made while the screen was away animate on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTimer();
        setCommunityAndPersonalProgress();
        FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.COMMUNITY_EVENT);
    }

    /**
     * Skips until the event is ready and a theme exists. With personal last seen at 200 and now
     * 350, and community at 10000 then 12000, the community bar is drawn still at 10000. The
     * personal bar animates 200 to 350, and only when the Runnable runs does the community bar
     * animate from 10000 to 12000.
     */
    private void setCommunityAndPersonalProgress() {
        if(event != null && communityEventManager.isEventReady(event) && config != null) {
            final int lastSeenPersonalProgress = communityEventManager.getLastSeenPersonalProgress(eventKey);
            final int newPersonalProgress = event.getPlayerEventCurrency();
            final int lastSeenCommunityProgress = communityEventManager.getLastSeenCommunityProgress(eventKey);
            final int newCommunityProgress = event.getCommunityEventCurrency();

            // Both arguments are the old value, so this only places the community bar without
            // moving it while the personal animation plays.
            setCommmunityValues(lastSeenCommunityProgress, lastSeenCommunityProgress);
            setPersonalValues(lastSeenPersonalProgress, newPersonalProgress, new Runnable() {
                @Override
                public void run() {
                    setCommmunityValues(lastSeenCommunityProgress, newCommunityProgress);
                }
            });

            // Saved before any animation ends, so leaving the screen mid-animation does not replay
            // the same gain on the next resume.
            communityEventManager.setLastSeenCommunityProgress(eventKey, newCommunityProgress);
            communityEventManager.setLastSeenPersonalProgress(eventKey, newPersonalProgress);
        }
    }

    @Override
    public void onPause() {
        // Cancelled before the fragment pauses, so no ticks update a screen that is not shown;
        // onResume builds a new timer.
        cancelTimer();
        super.onPause();
    }

    /**
     * Animates personal progress in two stages around the threshold. With threshold 500, old 300
     * and new 800, the low view animates toward 800. When it reports the bar filled, the low view
     * fades out and the high view fades in. The method is then called again with old set to 500,
     * and the single view animates from 500 to 800. The labels always show the final progress, not
     * values part way through.
     */
    private void setPersonalValues(final int oldProgress, final int progress, final Runnable listener) {
        setUntilRewardCount(event.getPersonalGoalConfig().getUntilNextReward(progress));
        setTotalCollectedCount(progress);

        final int threshold = event.getPersonalGoalConfig().getThresholdCurrency();
        // Already qualified: only the high view is shown and the single view animates directly.
        // The until-qualified counter is not touched in this case.
        if (oldProgress >= threshold) {
            lowView.setVisibility(View.GONE);
            highView.setVisibility(View.VISIBLE);
            singleProgressView.setCurrencyProgress(oldProgress);
            singleProgressView.animateTo(progress);
        }
        else {
            // Listener for the low bar becoming filled; the fade runs and the second stage starts
            // from there.
            personalProgressView.setProgressFilledListener(new AbstractPersonalProgressView.ProgressFilledListener() {
                @Override
                public void onProgressFilled() {
                    Animator hideLowViewAnimator = ObjectAnimator.ofFloat(lowView, View.ALPHA, 1, 0);
                    Animator showHighViewAnimator = ObjectAnimator.ofFloat(highView, View.ALPHA, 0, 1);
                    showHighViewAnimator.addListener(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Visibility flips when the fade-in starts, so the high view is laid
                            // out while its alpha rises from 0.
                            lowView.setVisibility(View.GONE);
                            highView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Continue from the threshold on the qualified progress view.
                            setPersonalValues(threshold, progress, listener);
                        }
                    });
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(hideLowViewAnimator, showHighViewAnimator);
                    animatorSet.start();
                }
            });
            personalProgressView.setCurrencyProgress(oldProgress);
            personalProgressView.animateTo(progress);

            // Shows the starting gap before the animator's first frame, so the counter does not
            // jump.
            setUntilQualifiedCount(threshold - oldProgress);
            // The end is clamped at 0, so progress past the threshold counts down to zero, not to
            // a negative gap; 300 to 800 with threshold 500 animates 200 to 0.
            ValueAnimator untilQualifiedAnimator = ValueAnimator.ofInt(threshold - oldProgress, Math.max(threshold - progress, 0));
            untilQualifiedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    setUntilQualifiedCount((Integer) animator.getAnimatedValue());
                }
            });
            // Kept equal to the 1500 ms delay used below, so the community bar starts once this
            // counter has finished.
            untilQualifiedAnimator.setDuration(1500);
            untilQualifiedAnimator.start();
        }

        // Set the listener to run
        if(listener != null) {
            // Exactly one branch posts the listener. When old is below the threshold and new is at
            // or above it, none of them match here; the second-stage call, with old equal to the
            // threshold, posts it instead.
            if(oldProgress == progress) {
                // No delay necessary if the personal bar hasn't moved.
                listener.run();
            } else if(progress < threshold) {
                // Still below the threshold: a single delay to give time for the filling of the bar.
                personalProgressView.postDelayed(listener, 1500);
            } else if(oldProgress >= threshold) {
                // If we were already qualified, time it based on the number of jumps.
                int delay = ((progress-threshold)/event.getPersonalGoalConfig().getThresholdIncreaseQuantity()) * 1500;
                // Integer division drops a partial step. With threshold 500, progress 800 and an
                // increase of 100, the delay is 3 * 1500 = 4500 ms. The increase quantity must be
                // non-zero.
                personalProgressView.postDelayed(listener, delay);
            }
        }

        // The number of benchmarks crossed between old and new progress; this becomes the toast
        // quantity. A move across the threshold counts only up to it here, and the call from the
        // threshold counts the rest.
        int untilQualified = event.getPersonalGoalConfig().getBenchmarksPassed(oldProgress,
                oldProgress < threshold ? Math.min(progress, threshold) : progress);
        // For 300 to 800 with threshold 500, this call counts benchmarks from 300 to 500, and the
        // second-stage call counts from 500 to 800.
        displayToast(event, untilQualified);
    }

    /**
     * Shows nothing for zero or negative counts. Otherwise it waits one second, then queues a
     * reward toast for the first threshold reward's commodity. It returns early when the fragment
     * no longer has an activity.
     */
    private void displayToast(final CommunityEvent event, final int quantity) {
        if(quantity > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null) {
                        return;
                    }
                    Prize prize = new Prize.Builder()
                            .withQuantity(quantity)
                            .withCommodityKey(event.getPersonalGoalConfig().getThresholdRewards().get(0).getCommodityKey())
                            .build();
                    new Toaster(SlideInView.newInstance(getActivity()), ToasterCentral.getFragmentController(CommunityEventFragment.this))
                            .enqueue(new EventRewardToast(event, prize, getActivity()))
                            .show();
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Snaps the bar to the old value before animating, so each replay starts from the last-seen
     * total; equal arguments leave the bar still.
     */
    private void setCommmunityValues(int oldProgress, int progress) {
        communityProgressView.setCurrencyProgress(oldProgress);
        communityProgressView.animateTo(progress);
    }

    /**
     * Counts down to the event's end date, ticking once a second. When the countdown ends,
     * onFinish calls onEventTimedOut.
     */
    private void setTimer() {
        if(event != null && timerTextView != null) {
            Date endDate = event.getEndDate();
            cancelTimer();
            timer = new CountDownTimer(endDate.getTime() - System.currentTimeMillis(), TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops leftover milliseconds, so 59999 ms remaining is shown
                    // as 59 seconds.
                    timerTextView.setText(Res.phrase(R.string.fragment_biggest_winner_event_ends_in_x)
                            .put("time", Utils.formatElapsedTime(millisUntilFinished / 1000)).format());
                }

                @Override
                public void onFinish() {
                    onEventTimedOut();
                }
            };
            timer.start();
        }
    }

    private void onEventTimedOut() {
    }

    /**
     * Can be called when no timer exists, and it always leaves the field null so setTimer starts
     * fresh.
     */
    private void cancelTimer() {
        if(timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void setTotalCollectedCount(int count) {
        // Shows the player's current total with the currency icon, for example "1,250" followed by
        // the icon.
        totalCollectedTextView.setText(getQuantityAndIcon(count, event.getCommodityKey()));
    }

    private void setUntilQualifiedCount(int count) {
        // Driven by the until-qualified animator, so this text is rebuilt on every animation
        // frame.
        qualifyForTextView.setText(
                Res.phrase(R.string.fragment_community_event_x_to_qualify_for_community)
                    .put("quantity", getQuantityAndIcon(count, event.getCommodityKey()))
                    .format()
        );
    }

    private void setUntilRewardCount(int untilNextReward) {
        // The amount comes from the goal config's distance to the next reward at the final
        // progress.
        nextRewardTextView.setText(
            Res.phrase(R.string.fragment_community_event_x_commodity_for_reward)
                .put("quantity", getQuantityAndIcon(untilNextReward, event.getCommodityKey()))
                .format()
        );
    }

    /**
     * Needs config to be set; every caller runs after onContentLoaded has built it. For 1234 the
     * result is "1,234", a space, then the icon drawn over the second of two spaces, all under one
     * color span.
     */
    private CharSequence getQuantityAndIcon(int quantity, CommodityKey commodityKey) {
        Drawable drawable = config.currencyDrawable.mutate();
        // Two characters: the first is a gap after the number, and the second is replaced by the
        // icon through the span on range 1 to 2.
        SpannableString span = new SpannableString("  ");
        ImageSpan imageSpan = new ScalingImageSpan(drawable);
        span.setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence charSequence = new SpannableStringBuilder()
                .append(format.format(quantity))
                .append(span);
        ((Spannable) charSequence).setSpan(new ForegroundColorSpan(config.inlineCommodityColor), 0, charSequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return charSequence;
    }
}
