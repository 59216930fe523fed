/*
 * Shows the info screen for one sit-and-go tier and lets the player enter it. setupUI reads the
 * tier id argument, looks up the tier model, registers on the application event bus, and builds
 * one row per rank reward in middleContainer, each with a place label, its prizes and a trophy
 * chosen by row position. The first row also shows lifetime wins for the tier, taken from cached
 * stats or filled in when a StatsLoadedEvent later reaches the main-thread handler. onResume
 * leaves the screen when no tier was found, and onDestroyView unregisters from the bus.
 */
package com.renvifen.core.sitandgo.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.RankReward;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.stats.managers.StatsManager;
import com.renvifen.core.tournaments.BaseTournamentInfoFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class SngTournamentInfoFragment extends BaseTournamentInfoFragment
{
    private static final String TAG = SngTournamentInfoFragment.class.getCanonicalName();

    /**
     * Null when no model exists for the tier id argument; setupUI then builds nothing and onResume
     * backs out of the screen.
     */
    private SitAndGoTierModel currentSitAndGoTier;

    /**
     * The handler reads currentSitAndGoTier when clicked, not when it is set, and casts the
     * context to Activity.
     */
    protected void setOnClickListeners()
    {
        enterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                SitAndGoManager.getInstance().startSitAndGoGame((Activity) getContext(),
                        currentSitAndGoTier.getTierMetadata().getTierId(),
                        Enums.StartContext.SitAndGoEventLobby,
                        false);
            }
        });
    }

    protected void setupUI()
    {
        // The id is -1 when the argument is missing, and the manager's lookup for it decides
        // whether anything is built.
        int id = getArguments().getInt("fast.play.tier.id", -1);
        currentSitAndGoTier = SitAndGoManager.getInstance().getModelForTierId(id);

        if (currentSitAndGoTier != null)
        {
            // Stats events are only received once a tier exists. registerForEvents checks
            // isRegistered first, so repeated setupUI calls do not register twice.
            registerForEvents();

            myScoreTextview.setVisibility(View.GONE);
            leaderboardsButton.setVisibility(View.GONE);

            // The header puts the community icon, sized to the header's line height, and the
            // tier's max player count into the players phrase.
            CharSequence header = Res.phrase(R.string.fragment_tournament_info_header_x_players)
                    .put("icon", Utils.getSpannableStringWithQuantity(0, R.drawable.fast_play_icon_community, tournamentHeaderView.getLineHeight(), R.color.fragment_tournament_info_header_text_color))
                    .put("players", currentSitAndGoTier.getTierMetadata().getMaxPlayers())
                    .format();

            tournamentHeaderView.setTextColor(Res.getColor(R.color.fragment_tournament_info_header_text_color));
            tournamentHeaderView.setText(header);

            tournamentTitleTextView.setText(Res.getString(R.string.sng_post_game_title) + " " + currentSitAndGoTier.getTierMetadata().getTierName());
            tournamentDescriptionTextView.setText(currentSitAndGoTier.getTierMetadata().getTierDescription());

            // currentRank counts rows from 1 and selects the trophy, while lastRank holds the
            // previous row's reward.
            RankReward lastRank = null;
            int currentRank = 0;

            middleContainer.removeAllViews();

            for (RankReward rankReward : currentSitAndGoTier.getTierMetadata().getRankRewards())
            {
                currentRank++;

                if (lastRank != null)
                {
                    int topRank = (lastRank.getRankMethod() == Enums.LeaderboardRankMethod.PERCENTAGE ? lastRank.getRankThreshold() / 100 * currentSitAndGoTier.getTierMetadata().getMaxPlayers() : lastRank.getRankThreshold()) + 1;
                }
                // For fixed rewards this is the threshold itself, and it is used only by the first
                // row's fixed place label below.
                int lowerRank = rankReward.getRankMethod() == Enums.LeaderboardRankMethod.PERCENTAGE ? rankReward.getRankThreshold() / 100 * currentSitAndGoTier.getTierMetadata().getMaxPlayers() : rankReward.getRankThreshold();

                // The row is inflated without a parent, so its layout params are set explicitly
                // before it is added.
                View infoTier = getActivity().getLayoutInflater().inflate(R.layout.fragment_tournament_info_tier, null, false);

                TextView prizeTextView = (TextView)infoTier.findViewById(R.id.tournamentInfoTierPrizeText);
                TextView innerTextView = (TextView)infoTier.findViewById(R.id.tournamentInfoTierPlaceText);
                ImageView trophyImage = (ImageView)infoTier.findViewById(R.id.tournamentInfoTierTrophyImage);

                // Each row is full width and 95 dp tall, and every row after the first gets a 5 dp
                // top margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.pixelsFromDp(95));

                // Rows after the first label their place from the raw threshold, as top x players
                // for fixed rewards or top x percent otherwise.
                if (middleContainer.getChildCount() > 0)
                {
                    params.setMargins(0, Utils.pixelsFromDp(5), 0, 0);
                    int headerResource = rankReward.getRankMethod() == Enums.LeaderboardRankMethod.FIXED ? R.string.fragment_tournament_info_header_top_x_players : R.string.fragment_tournament_info_header_top_x_percent_players;

                    innerTextView.setText(Res.phrase(headerResource).put("quantity", rankReward.getRankThreshold()).format());
                }
                else
                {
                    TextView scoreToBeatTextView = (TextView) infoTier.findViewById(R.id.scoreToBeat);

                    // With cached stats, the wins show at once. Otherwise a fetch starts for a
                    // positive user id, and the StatsLoadedEvent handler fills the text later;
                    // with no positive id, the text stays as inflated.
                    if (StatsManager.getInstance().getCachedStats(Preferences.getInstance().getUserId()) != null)
                    {
                        setupLifetimeWins(scoreToBeatTextView);
                    }
                    else
                    {
                        long userId = Preferences.getInstance().getUserId();
                        if (userId > 0)
                        {
                            StatsManager.getInstance().fetchStatsAndXp(userId);
                        }
                    }

                    if (rankReward.getRankMethod() == Enums.LeaderboardRankMethod.FIXED)
                    {
                        // A fixed first row uses a plural phrase chosen by lowerRank.
                        innerTextView.setText(Res.pluralPhrase(R.plurals.top_x_place, lowerRank).format());
                    }
                    else
                    {
                        innerTextView.setText(Res.phrase(R.string.fragment_tournament_info_header_top_x_percent_players).put("quantity", rankReward.getRankThreshold()).format());
                    }
                }

                infoTier.setLayoutParams(params);

                setUpPrizes(prizeTextView, rankReward.getRewards());

                // The trophy follows row position, not the reward's rank: rows 1 to 3 get gold,
                // silver and bronze, and every later row gets honorable mention.
                switch (currentRank)
                {
                    case 1:
                        trophyImage.setImageResource(R.drawable.tournament_trophy_gold);
                        break;
                    case 2:
                        trophyImage.setImageResource(R.drawable.tournament_trophy_silver);
                        break;
                    case 3:
                        trophyImage.setImageResource(R.drawable.tournament_trophy_bronze);
                        break;
                    default:
                        trophyImage.setImageResource(R.drawable.tournament_trophy_honorable_mention);
                        break;
                }

                middleContainer.addView(infoTier);

                lastRank = rankReward;
            }

            // The enter button shows the tier's next-entry commodity and quantity after the rows
            // are built.
            enterButton.setCost(R.string.fragment_tournament_info_enter_button_text, currentSitAndGoTier.getNextEntryCommodityKey(), currentSitAndGoTier.getNextEntryCommodityQuantity(), true);
        }
    }

    /**
     * Picks the win count by lower-cased tier name, and any name other than bronze, silver or gold
     * shows 0 wins. It does nothing when no stats are cached for the user.
     */
    private void setupLifetimeWins(TextView scoreToBeatTextView)
    {
        if ( StatsManager.getInstance().getCachedStats(Preferences.getInstance().getUserId()) != null)
        {
            int wins = 0;
            switch (currentSitAndGoTier.getTierMetadata().getTierName().toLowerCase())
            {
                case "bronze":
                    wins = StatsManager.getInstance().getCachedStats(Preferences.getInstance().getUserId()).getStats().getWinFastPlayBronze();
                    break;
                case "silver":
                    wins = StatsManager.getInstance().getCachedStats(Preferences.getInstance().getUserId()).getStats().getWinFastPlaySilver();
                    break;
                case "gold":
                    wins = StatsManager.getInstance().getCachedStats(Preferences.getInstance().getUserId()).getStats().getWinFastPlayGold();
                    break;
            }

            scoreToBeatTextView.setText(Res.phrase(R.string.fragment_tournament_info_lifetime_wins).put("wins", wins).format());
        }
    }

    /**
     * Called on the main thread for stats events. It refreshes only when the first child of
     * middleContainer holds the score-to-beat TextView.
     */
    public void onEventMainThread(StatsManager.StatsLoadedEvent statsLoadedEvent)
    {
        if (middleContainer != null && middleContainer.getChildCount() > 0 && middleContainer.getChildAt(0) != null && middleContainer.getChildAt(0).findViewById(R.id.scoreToBeat) instanceof TextView)
        {
            setupLifetimeWins((TextView)middleContainer.getChildAt(0).findViewById(R.id.scoreToBeat));
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the registration made in setupUI, and the isRegistered check makes this a
        // no-op when no tier was found.
        unregisterForEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    private void registerForEvents()
    {
        if (!Application.getEventBus().isRegistered(this))
        {
            Application.getEventBus().register(this);
        }
    }

    private void unregisterForEvents()
    {
        if (Application.getEventBus().isRegistered(this))
        {
            Application.getEventBus().unregister(this);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (currentSitAndGoTier == null)
        {
            // The tier couldn't be loaded, so leave this screen.
            getActivity().onBackPressed();
        }
    }
}
