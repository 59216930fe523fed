/*
 * Shows a full-screen level-up overlay for one achievement above the activity's content. show adds
 * a shaded RelativeLayout to the content root before the base WinMoment show, and dismiss removes
 * it afterwards; onViewCreated looks up the inflated views, and onDisplay blocks touches on the
 * shade and fills the views through setupView. setupView scans the achievement's rewards for a
 * vanity frame, picks one of four title texts from it, draws the player's avatar with that frame
 * or the equipped one, and lists the other rewards after a plus sign.
 */
package com.renvifen.core.achievements;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementRewardDto;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.invite.widgets.ArcedBannerTextDrawable;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanityframes.VanityFramesMetadata;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class LevelUpWinMoment extends WinMoment {

    public static String TAG = LevelUpWinMoment.class.getCanonicalName();
    private TextView levelTextView;
    private TextView rewardTextView;
    private TextView frameNameTextView;
    private View gotItButton;
    private ImageView congratsBanner;
    /**
     * True from just before the base show until after the base dismiss has finished.
     */
    private boolean isShowing;
    private RelativeLayout screen;
    private ImageView frameImageView;
    private final AchievementWithProgressDto achievement;
    private ImageView frameIconCheckImageView;

    public LevelUpWinMoment(AchievementWithProgressDto achievement, Activity activity) {
        super(activity, R.layout.level_up_win_moment);
        this.achievement = achievement;
    }

    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    protected void onViewCreated() {
        // Looked up through the activity, not a root view, so these ids must not also appear
        // elsewhere in the activity's layout.
        levelTextView = (TextView) activity.findViewById(R.id.levelTextView);
        rewardTextView = (TextView) activity.findViewById(R.id.rewardTextView);
        gotItButton = activity.findViewById(R.id.gotItButton);
        congratsBanner = (ImageView) activity.findViewById(R.id.banner);
        frameImageView = (ImageView) activity.findViewById(R.id.frameImageView);
        frameNameTextView = (TextView) activity.findViewById(R.id.frameNameTextView);
        frameIconCheckImageView = (ImageView) activity.findViewById(R.id.frameIconCheck);
    }

    @Override
    public void show() {
        screen = new RelativeLayout(activity);
        screen.setBackgroundResource(R.color.theme_shade_dark);

        // android.R.id.content is the activity's content frame; the shade fills it on both axes.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.addView(screen, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set before super.show, so anything reached from the base show already sees the moment as
        // showing.
        isShowing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        // The shade is hidden and removed before the base dismiss runs.
        screen.setVisibility(View.GONE);
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.removeView(screen);
        super.dismiss();
        isShowing = false;
    }

    @Override
    protected void onDisplay() {
        // Consuming every touch keeps the views under the shade from reacting while the moment is
        // up.
        screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //no-op to block interaction
                return true;
            }
        });
        setupView();
    }

    private void setupView() {
        ArcedBannerTextDrawable arcedBannerTextDrawable = new ArcedBannerTextDrawable(activity);
        arcedBannerTextDrawable.setBackground(Res.getDrawable(R.drawable.win_streak_popup_banner));

        congratsBanner.setImageDrawable(arcedBannerTextDrawable);

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 0: level up only, 1: new frame unlocked, 2: frame upgraded, 3: equipped frame upgraded
        int titleTextMode = 0;
        // Ends up as the last reward in the list that resolves to a frame, with its metadata in
        // vanityFrameRewardMetaData.
        VanityItem vanityFrameReward = null;
        VanityFramesMetadata vanityFrameRewardMetaData = null;
        VanityItemManager vanityItemManager = VanityItemManager.getInstance();
        final VanityItem equippedVanityFrame = vanityItemManager.getEquippedVanityItemForCurrentPlayer(VanityDomain.VanityFrames);
        final VanityFramesMetadata equippedMetaData = equippedVanityFrame.getMetadataAs(VanityFramesMetadata.class);
        final List<AchievementRewardDto> displayedRewards = new ArrayList<>();

        if (achievement != null) {
            // Each reward key is looked up in the frame map: a hit becomes the frame reward and is
            // not listed, a miss goes to displayedRewards. Example: rewards [coins, frame F] give
            // displayedRewards [coins] and vanityFrameReward F.
            for (AchievementRewardDto reward : achievement.getAchievementRewards()) {
                if (reward != null) {
                    // loop through each reward and look for a frame commodity reward
                    VanityItem temp = VanityItemManager.getInstance().getAllVanityItems(VanityDomain.VanityFrames).get(reward.getCommodityKey());

                    if (temp != null) {
                        vanityFrameReward = temp;
                    } else {
                        // add to list that shows the rewards
                        displayedRewards.add(reward);
                    }

                    // Once both frame names are known, a match with the equipped frame sets the
                    // mode to 3; a different frame sets 1 or 2 from its level.
                    // When the equipped metadata or the reward frame name is missing, the level
                    // alone picks mode 1 or 2, with level 1 meaning newly unlocked.
                    if (vanityFrameReward != null) {

                        vanityFrameRewardMetaData = vanityFrameReward.getMetadataAs(VanityFramesMetadata.class);

                        if (vanityFrameRewardMetaData != null) {
                            // Example: equipped frame "Gold" with reward frame "Gold" gives mode
                            // 3; reward frame "Silver" at level 1 gives 1, at level 2 gives 2.
                            if (equippedMetaData != null && vanityFrameRewardMetaData.getFrameName() != null) {
                                if (vanityFrameRewardMetaData.getFrameName().equals(equippedMetaData.getFrameName())) {
                                    titleTextMode = 3;
                                } else if (vanityFrameRewardMetaData.getFrameLevel() == 1) {
                                    titleTextMode = 1;
                                } else {
                                    titleTextMode = 2;
                                }

                            } else {
                                if (vanityFrameRewardMetaData.getFrameLevel() == 1) {
                                    titleTextMode = 1;
                                } else {
                                    titleTextMode = 2;
                                }

                            }

                        }

                    }

                }
            }
        }

        // Every mode puts the bold achievement title in the same "level" placeholder; only the
        // template string differs.
        switch (titleTextMode) {
            case 0:
                levelTextView.setText(
                        Res.phrase(R.string.fragment_achievement_level_up)
                                .put("level", Res.boldString(achievement.getTitle()))
                                .format()
                );
                break;
            case 1:
                levelTextView.setText(
                        Res.phrase(R.string.fragment_achievement_level_up_and_unlocked)
                                .put("level", Res.boldString(achievement.getTitle()))
                                .format()
                );
                break;
            case 2:
                levelTextView.setText(
                        Res.phrase(R.string.fragment_achievement_level_up_and_upgraded)
                                .put("level", Res.boldString(achievement.getTitle()))
                                .format()
                );
                break;
            case 3:
                levelTextView.setText(
                        Res.phrase(R.string.fragment_achievement_level_up_and_upgraded_equipped)
                                .put("level", Res.boldString(achievement.getTitle()))
                                .format()
                );
                break;
            default:
                break;
        }

        // set the avatar to an avatar drawable which uses the vanity item manager to grab the right frame
        if (vanityFrameReward != null) {

            boolean isEquipped = false;
            // Only mode 3 shows the avatar picture inside the rewarded frame; a frame that is new
            // or upgraded but not equipped is drawn without it.
            if (titleTextMode == 3) {
                isEquipped = true;
            }

            frameImageView.setImageDrawable(new AvatarDrawable.Builder(activity, true)
                    .withAvatarImageUri(Preferences.getInstance().getLargeUrl())
                    .withPlayerId(Preferences.getInstance().getUserId())
                    .withLevelBadge(AchievementManager.getInstance().getLevel())
                    .withVanityItem(vanityFrameReward)
                    .build().setShowAvatar(
                            isEquipped
                    ));

            // Prefers the frame name from the metadata and falls back to the item's own name.
            if (vanityFrameRewardMetaData != null && vanityFrameRewardMetaData.getFrameName() != null) {
                frameNameTextView.setText(vanityFrameRewardMetaData.getFrameName());
            } else {
                frameNameTextView.setText(vanityFrameReward.getName());
            }
            if (isEquipped) {
                // The check icon is only ever made visible here, so when the frame is not equipped
                // its visibility is whatever the layout sets.
                frameIconCheckImageView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a frame reward the avatar uses the currently equipped frame, and the frame
            // name label is hidden.
            frameImageView.setImageDrawable(new AvatarDrawable.Builder(activity, true)
                    .withAvatarImageUri(Preferences.getInstance().getLargeUrl())
                    .withPlayerId(Preferences.getInstance().getUserId())
                    .withLevelBadge(AchievementManager.getInstance().getLevel())
                    .withVanityItem(equippedVanityFrame)
                    .build());
            frameNameTextView.setVisibility(View.GONE);
        }

        // The text always starts with "+"; the listed rewards follow joined by " + ", so two
        // rewards read as "+A + B", with icons defaulting to the text colour.
        SpannableStringBuilder builder = new SpannableStringBuilder("+");
        builder.append(CommoditySequenceBuilder.getSharedInstance().withCommodities(displayedRewards)
                .withDefaultDrawableColor(rewardTextView.getCurrentTextColor())
                .withSeparator(" + ").build());

        rewardTextView.setText(builder);
    }

    public boolean isShowing() {
        return isShowing;
    }

}
