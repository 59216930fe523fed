/*
 * Shows a full-screen moment after the player reaches a new ranked tier. It displays the player's
 * avatar with a ranked badge, the new tier's badge inline in a message, the rewards earned, and a
 * continue button. The prizes and the badge resource are taken in the constructor, and the layout
 * id is passed to WinMoment. onViewCreated binds the child views from the activity, and onDisplay
 * fills them. onDisplay relies on those fields, so onViewCreated has to run before it.
 */
package com.renvifen.core.rankedplay.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydero.fontain.views.FontButton;
import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.invite.widgets.ArcedBannerTextDrawable;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.free.R;

import java.util.List;

public class RankedTierUpWinMoment extends WinMoment {
    public static String TAG = RankedTierUpWinMoment.class.getCanonicalName();

    private List<Prize> winReward;
    private int tierBadgeResId;

    private ImageView avatarImageView;

    private FontTextView rankedTierAchievedView;
    private FontTextView prizesView;
    private FontButton continueButton;
    private ImageView congratsBanner;


    public RankedTierUpWinMoment(List<Prize> winRewards, int tierBadgeResId, Activity activity) {
        super(activity, R.layout.ranked_tier_up_moment);
        this.winReward = winRewards;
        this.tierBadgeResId = tierBadgeResId;
    }


    @Override
    protected ViewGroup.MarginLayoutParams getLayoutParams() {
        // The params match the parent in both directions and center the moment, so it covers the
        // whole area it is added to.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    protected void onViewCreated() {
        // Views are looked up on the whole activity rather than inside the moment, so these ids
        // must not clash with other views in the activity.
        this.avatarImageView = (ImageView) activity.findViewById(R.id.ranked_avatar);
        this.rankedTierAchievedView = (FontTextView) activity.findViewById(R.id.ranked_tier_achieved);
        this.prizesView = (FontTextView) activity.findViewById(R.id.ranked_tier_prizes);
        this.continueButton = (FontButton) activity.findViewById(R.id.continue_button);
        this.congratsBanner = (ImageView) activity.findViewById(R.id.banner);
    }

    @Override
    protected void onDisplay() {
        //Filter out touch events to keep users from triggering clicks on views underneath this one
        moment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        VanityItem vanityItem = VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityFrames);
        // Uses the large avatar URL and falls back to the medium one when the large URL is null.
        String avatarUrl = (Preferences.getInstance().getLargeUrl() != null) ? Preferences.getInstance().getLargeUrl() :Preferences.getInstance().getMediumUrl();
        avatarImageView.setImageDrawable(
                (new AvatarDrawable.Builder(activity, true))
                        .withAvatarImageUri(avatarUrl)
                        .withPlayerId(Preferences.getInstance().getUserId())
                        .withVanityItem(vanityItem)
                        .withRankedLevelBadge(Preferences.getInstance().getDeviceUser().getRankedPlayRank())
                        .build());

        // The new tier's badge is placed as an inline image in the level placeholder, carried by a
        // one-space string.
        Drawable drawable = Res.getDrawable(tierBadgeResId);
        ScalingImageSpan imageSpan = new ScalingImageSpan(drawable, 1);
        this.rankedTierAchievedView.setText(Res.phrase(R.string.ranked_tier_achieved)
                .put("level", Res.spanString(" ", new CharacterStyle[]{imageSpan}))
                .format()
        );

        // The prizes are joined with " + " and then bolded inside the you_win_prizes phrase.
        CharSequence prizes = CommoditySequenceBuilder.getSharedInstance()
                .withCommodities(winReward)
                .withDefaultDrawableColor(Res.getColor(R.color.theme_text_primary_dark))
                .withSeparator(" + ")
                .build();
        this.prizesView.setText(Res.phrase(R.string.you_win_prizes).put("prizes", Res.boldString(prizes)).format());

        // The continue button is the only control here that closes the moment. Other touches on
        // the moment are consumed by the touch listener above.
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.congratsBanner.setImageDrawable(new ArcedBannerTextDrawable(activity));
    }
}
