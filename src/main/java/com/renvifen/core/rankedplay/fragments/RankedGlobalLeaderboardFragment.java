/*
 * Global ranked leaderboard page that adds the season's top-rank frame image and a live countdown
 * to the season's end. When the inherited code sets a season id, the override loads the frame
 * thumbnail. For a season not yet expired, it also starts a one-second CountDownTimer that
 * rewrites the countdown text on each tick and hides it at the end. The two views are looked up in
 * onRootCreated and setSeasonId writes to them, so it relies on that having happened first.
 * onDestroyView cancels the timer so ticks stop touching the views.
 */
package com.renvifen.core.rankedplay.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.squareup.phrase.Phrase;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Res;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class RankedGlobalLeaderboardFragment extends RankedLeaderboardFragment {
    CountDownTimer seasonTimer;
    private ImageView legendaryFrame;
    private TextView seasonCountdownText;

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        legendaryFrame = (ImageView) root.findViewById(R.id.legendary_frame);
        seasonCountdownText = (TextView) root.findViewById(R.id.countdown_text);
    }

    @Override
    protected void setSeasonId(String seasonId) {
        super.setSeasonId(seasonId);
        // The looked-up season is dereferenced directly below with no null check, so this path
        // expects the manager to know the id.
        final SeasonWrapper season = RankedPlayManager.getInstance().getSeason(seasonId);
        ContentDto content = Content.getContentDto(ContentType.VanityItems, season.getSeason().getTopRankFrameCommodityKey());
        // When no content entry exists, null is loaded and the view keeps the default frame
        // placeholder.
        Picasso.with(getActivity()).load(content != null ? content.getThumbnailMediumUrl() : null).placeholder(R.drawable.vanity_frame_default_regular).into(legendaryFrame);
        // An expired season gets no timer, and the countdown text keeps its layout visibility.
        if (!season.hasExpired()) {
            seasonCountdownText.setVisibility(View.VISIBLE);
            final Phrase phrase = Res.phrase(R.string.ends_in_x);
            // The duration is the end time minus now in milliseconds, ticking every 1000 ms; for
            // example, an end 90,000 ms away gives ticks of about 90, 89, 88 seconds and so on.
            seasonTimer = new CountDownTimer(season.getSeason().getEndDate().getTime() - System.currentTimeMillis(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates to whole seconds before formatting, so 59,999 ms
                    // shows as 59 seconds; the same Phrase is reused, with its time key replaced
                    // on each tick.
                    seasonCountdownText.setText(phrase.put("time", Utils.formatElapsedTime(millisUntilFinished / 1000)).format());
                }

                @Override
                public void onFinish() {
                    // INVISIBLE hides the text but keeps its layout space, so the surrounding
                    // views do not shift.
                    seasonCountdownText.setVisibility(View.INVISIBLE);
                }
            };
            seasonTimer.start();
        }

    }

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.GLOBAL;
    }

    @Override
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(boolean showChallenge) {
        // showChallenge is forced to false, whatever the caller passes.
        return super.getProvider(false);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_ranked_global_leaderboard;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer exists only once a non-expired season has been set, so it can be null here;
        // cancelling stops further writes to the destroyed view.
        if (seasonTimer != null) {
            seasonTimer.cancel();
        }
    }
}
