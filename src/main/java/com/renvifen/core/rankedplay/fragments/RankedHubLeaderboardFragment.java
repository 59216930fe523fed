/*
 * Hub card showing ranked-season rewards: community progress counts, the master-tier goal text
 * with inline tier icons, the two reward frame images and names, and a button that opens the
 * season's leaderboards. The season comes from the target fragment, which must be a
 * RankedPlayHubFragment set through withTargetFragment before the root is created. setViewFields
 * binds all views first, and then setSeason fills them. onSeasonExpired calls setSeason again with
 * the next season, refilling the same views.
 */
package com.renvifen.core.rankedplay.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanityframes.VanityFramesMetadata;
import com.renvifen.dice.free.R;

public class RankedHubLeaderboardFragment extends BaseFragment implements SeasonExpirationListener {

    private ImageView monthlyFrameView;
    private ImageView legendaryFrameView;
    private TextView monthlyTitleView;
    private TextView legendaryTitleView;

    private TextView communityProgressView;

    private TextView monthlyDescView;
    private TextView legendaryDescView;
    private Button leaderboardButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout params from the container are not
        // applied to the root.
        return inflater.inflate(R.layout.fragment_ranked_leaderboard, null);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        // A target of another type throws ClassCastException here, and a missing target fails with
        // a NullPointerException on getSeason.
        SeasonWrapper season = ((RankedPlayHubFragment)getTargetFragment()).getSeason();
        setViewFields(root);
        // Without a season, the views keep their layout defaults until onSeasonExpired supplies
        // one.
        if (season != null) {
            setSeason(season);
        }
    }

    private void setSeason(final SeasonWrapper season) {
        // Both counts are turned into strings by concatenating with an empty string, then bolded
        // before going into the phrase.
        int totalMatchesPlayed =  season.getCommunity().getTotalMatchesPlayed();
        int numMasters =  season.getCommunity().getNumMasters();
        CharSequence matchCount = Res.boldString(totalMatchesPlayed + "");
        CharSequence masterCount = Res.boldString(numMasters + "");
        communityProgressView.setText(Res.phrase(R.string.fragment_ranked_community_progress).put("matches", matchCount).put("players", masterCount).format());

        //get ranked play tier graphic (master)
        Drawable masterDrawable = Res.getDrawable(R.drawable.ranked_play_tier_master);
        ScalingImageSpan masterImageSpan = new ScalingImageSpan(masterDrawable, 1);
        // A single space is the text that the image span is attached to, so the icon sits inline
        // within the phrase.
        CharSequence master = Res.spanString(" ", new CharacterStyle[]{masterImageSpan});

        //get ranked play tier graphic
        Drawable drawable = Res.getDrawable(Season.getIconResId(season.getSeason().getTiers().size() - 2, season.getSeason().getLastNonMasterTier().getLevels().size()-1));
        ScalingImageSpan levelImageSpan = new ScalingImageSpan(drawable, 1);
        CharSequence levelImage = Res.spanString(" ", new CharacterStyle[]{levelImageSpan});

        // The win count is the win streak in the master tier's reward threshold, placed under the
        // matches key beside the two icon strings.
        monthlyDescView.setText(Res.phrase(R.string.reach_master_tier_by_winning).
                put("master", master).put("matches",  season.getSeason().getMasterTier().getTierThresholdReward().getThreshold().getWinStreak()).put("level", levelImage).format());

        // Each setSeason call replaces the listener, so the button always targets the most
        // recently set season.
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra key season.id matches the key that RankedLeaderboardFragment.onBundle
                // reads to choose its season.
                startActivity(new Intents.Builder("rankedPlayLeaderboards.VIEW").add("season.id", season.getSeason().getSeasonKey()).toIntent());
            }
        });

        // When the content is unknown, null is loaded and the default frame placeholder stays.
        ContentDto content = Content.getContentDto(ContentType.VanityItems, season.getSeason().getTopRankFrameCommodityKey());
        Picasso.with(getActivity()).load(content != null ? content.getThumbnailMediumUrl() : null).placeholder(R.drawable.vanity_frame_default_regular).into(legendaryFrameView);

        // The frame's name is looked up among all vanity frames by the same commodity key; if the
        // item, its metadata or the name is missing, the title keeps whatever text it already had.
        VanityItem vanityLegendaryReward = VanityItemManager.getInstance().getAllVanityItems(VanityDomain.VanityFrames).get(season.getSeason().getTopRankFrameCommodityKey());
        if (vanityLegendaryReward != null) {
            VanityFramesMetadata vanityFrameRewardMetaData = vanityLegendaryReward.getMetadataAs(VanityFramesMetadata.class);
            if (vanityFrameRewardMetaData != null && vanityFrameRewardMetaData.getFrameName() != null) {
                legendaryTitleView.setText(vanityFrameRewardMetaData.getFrameName());
            }
        }

        // The content variable is reused for the master frame, which fills the monthly image and
        // title by the same steps.
        content = Content.getContentDto(ContentType.VanityItems, season.getSeason().getMasterFrameCommodityKey());
        Picasso.with(getActivity()).load(content != null ? content.getThumbnailMediumUrl() : null).placeholder(R.drawable.vanity_frame_default_regular).into(monthlyFrameView);

        VanityItem vanityMonthlyReward = VanityItemManager.getInstance().getAllVanityItems(VanityDomain.VanityFrames).get(season.getSeason().getMasterFrameCommodityKey());
        if (vanityMonthlyReward != null) {
            VanityFramesMetadata vanityFrameRewardMetaData = vanityMonthlyReward.getMetadataAs(VanityFramesMetadata.class);
            if (vanityFrameRewardMetaData != null && vanityFrameRewardMetaData.getFrameName() != null) {
                monthlyTitleView.setText(vanityFrameRewardMetaData.getFrameName());
            }
        }
    }

    /**
     * Must run before setSeason, which writes to these fields with no null checks.
     */
    private void setViewFields(View v) {
        communityProgressView = (TextView)v.findViewById(R.id.community_progress);
        monthlyFrameView = (ImageView)v.findViewById(R.id.monthlyFrame);
        legendaryFrameView = (ImageView)v.findViewById(R.id.legendaryFrame);
        monthlyTitleView = (TextView)v.findViewById(R.id.monthlyFrameTitle);
        legendaryTitleView = (TextView)v.findViewById(R.id.legendaryFrameTitle);
        monthlyDescView = (TextView)v.findViewById(R.id.monthlyFrameDesc);
        legendaryDescView = (TextView)v.findViewById(R.id.legendaryFrameDesc);
        leaderboardButton = (Button)v.findViewById(R.id.leaderboard);
    }


    /**
     * Uses request code 0 and returns this so that creation and target assignment can be chained;
     * onRootCreated reads this target.
     */
    public RankedHubLeaderboardFragment withTargetFragment(Fragment fragment) {
        setTargetFragment(fragment, 0);
        return this;
    }

    @Override
    public void onSeasonExpired(SeasonWrapper oldSeason, SeasonWrapper newSeason) {
        // A null next season leaves the current one on screen.
        if (newSeason != null) {
            setSeason(newSeason );
        }
    }

}
