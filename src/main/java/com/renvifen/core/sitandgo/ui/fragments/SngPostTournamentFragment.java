/*
 * Shows a player's result screen after a sit-and-go game. When an intent with the post-game action
 * arrives, onBundle reads the room id, shows a spinner and asks SitAndGoManager for the player's
 * entries. The first entry is stored in playerModel, and setup then runs on the UI thread to fill
 * the views bound in onCreateView. setup picks one of two layouts by status: waiting for players
 * shows the tier's grand prize, and completed shows the player's rank out of the tier's maximum
 * players plus either the first prize won or a did-not-win message. The enter-again and
 * leaderboard click handlers both read playerModel, so they rely on setup having run with it
 * loaded.
 */
package com.renvifen.core.sitandgo.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.ui.views.EntryCostDrawable;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.Reward;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.sitandgo.api.models.SngPlayerEntriesGetResponse;
import com.renvifen.core.sitandgo.interfaces.SitAndGoGetListListener;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

public class SngPostTournamentFragment extends BaseFragment
{
    /**
     * First entry of the fetched player entries. It stays null until a request succeeds with at
     * least one entry, and setup, the enter-again listener and the leaderboard listener all read
     * it.
     */
    private SitAndGoPlayerModel playerModel;
    private ViewGroup root;
    private TextView title;
    private TextView yourScore;
    private TextView grandPrize;
    private CostButton enterAgainButton;
    private TextView rankOfTotal;
    private Button leaderboardButton;

    /**
     * Returns true only for intents whose target action is the post-game view action.
     */
    @Override
    protected boolean handlesIntent(Intent intent)
    {
        return Intents.isTargetAction(intent, "postSngGame.VIEW");
    }

    @Override
    protected void onBundle(Bundle bundle, boolean isNewIntent, String action)
    {

        // Bundle.getString gives null when the extra is absent, and the value is passed to the
        // manager unchanged.
        final String roomId = bundle.getString("sng.roomId");

        showSpinner();

        // On success, setup and hideSpinner run through runOnUiThread, so the views are only
        // touched on the UI thread.
        SitAndGoManager.getInstance().acquirePlayerEntries(roomId, false, new SitAndGoGetListListener()
        {
            @Override
            public void onSuccess(SngPlayerEntriesGetResponse playerEntries)
            {
                // An empty entry list is handled as a failure, so it shows the error toast and may
                // close the activity, and playerModel keeps its previous value.
                if (playerEntries.getEntries().size() > 0)
                {
                    playerModel = playerEntries.getEntries().get(0);

                    // If the fragment is detached when the response arrives, playerModel is still
                    // stored, but setup never runs and the spinner is not hidden here.
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setup();
                                hideSpinner();
                            }
                        });
                    }
                }
                else
                {
                    onFailure();
                }
            }

            @Override
            public void onFailure()
            {
                hideSpinner();

                if (getActivity() != null)
                {
                    Toast.makeText(getActivity(), R.string.tournament_error_loading_tournament, Toast.LENGTH_SHORT).show();

                    // On large tablets the activity stays open after the toast, and on other
                    // devices it is finished.
                    if (!Config.isLargeTablet())
                    {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onError()
            {
                hideSpinner();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sng_post_game, container, false);

        root = (ViewGroup)view.findViewById(R.id.root);
        title = (TextView)root.findViewById(R.id.title);
        yourScore = (TextView)root.findViewById(R.id.yourScore);
        grandPrize = (TextView) root.findViewById(R.id.sngGrandPrize);
        rankOfTotal = (TextView)root.findViewById(R.id.rankOfTotal);
        enterAgainButton = (CostButton)root.findViewById(R.id.enterAgain);

        // The gradient runs from the light start colour at the top to the gray end colour at the
        // bottom.
        final int grayColor = getResources().getColor(R.color.fragment_post_sit_and_go_gradient_end);
        final int lightGrayColor = getResources().getColor(R.color.fragment_post_sit_and_go_gradient_start);
        Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { lightGrayColor, grayColor });

        // The root gets the flat start colour and its first child gets the gradient, so the layout
        // needs at least one child under root; otherwise getChildAt(0) returns null and the next
        // call throws.
        root.setBackgroundColor(lightGrayColor);
        root.getChildAt(0).setBackgroundDrawable(drawable);

        leaderboardButton = (Button)root.findViewById(R.id.leaderboards);

        return view;
    }

    /**
     * Fills the views from playerModel, so it must run after onCreateView has bound them. With no
     * model or no tier it only shows an error toast, and the views and leaderboard button are left
     * unset.
     */
    public void setup()
    {
        if (playerModel == null || playerModel.getSitAndGoTier() == null)
        {
            SafeToast.show(R.string.error_game_load, Toast.LENGTH_SHORT);
        }
        else
        {
            InventoryManager.update();

            // The title joins the post-game title string and the tier name through the x_colon_x
            // phrase, as first and second.
            title.setText(Res.phrase(R.string.x_colon_x).put("first", getResources().getString(R.string.sng_post_game_title)).put("second", playerModel.getSitAndGoTier().getTierName()).format());

            // Concatenating with an empty string turns the score into text before it is set.
            yourScore.setText("" + playerModel.getScore());

            // The tier model is looked up by tier id here and again for each cost value. If the
            // manager has none, the button is disabled and gets no click listener.
            if (SitAndGoManager.getInstance().getModelForTierId(playerModel.getSitAndGoTier().getTierId()) != null)
            {
                int nextEntryCommodityQuantity = SitAndGoManager.getInstance().getModelForTierId(playerModel.getSitAndGoTier().getTierId()).getNextEntryCommodityQuantity();
                CommodityKey nextEntryCommodityKey = SitAndGoManager.getInstance().getModelForTierId(playerModel.getSitAndGoTier().getTierId()).getNextEntryCommodityKey();

                // The label and cost shown come from the tier's next-entry commodity key and
                // quantity.
                enterAgainButton.setCost(R.string.sng_enter_again, nextEntryCommodityKey, nextEntryCommodityQuantity, true);

                enterAgainButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Re-entry starts a new game for the same tier id, with the standings
                        // start context and true as the last flag.
                        SitAndGoManager.getInstance().startSitAndGoGame(getActivity(), playerModel.getSitAndGoTier().getTierId(), Enums.StartContext.SitAndGoStandings, true);
                    }
                });
            }
            else
            {
                enterAgainButton.setEnabled(false);
            }

            // Any status other than waiting or completed changes no visibility or prize views, so
            // only the title, score, enter-again button and leaderboard button are set.
            if (playerModel.getStatus() == Enums.SitAndGoStatus.WAITINGFORPLAYERS)
            {
                root.findViewById(R.id.youDidNotWin).setVisibility(View.GONE);
                root.findViewById(R.id.playAgainToWin).setVisibility(View.GONE);
                root.findViewById(R.id.yourRank).setVisibility(View.GONE);
                root.findViewById(R.id.rankOfTotal).setVisibility(View.GONE);
                root.findViewById(R.id.waitingResults).setVisibility(View.VISIBLE);
                root.findViewById(R.id.viewResults).setVisibility(View.VISIBLE);
                root.findViewById(R.id.sngRewards).setVisibility(View.VISIBLE);

                grandPrize.setText(R.string.sng_grand_prize);
                // When the tier has no grand prize, the drawable falls back to bonus rolls with a
                // cost of 0. Its text is 1.5 times the label's text size, so 20 px text gives 30
                // px.
                grandPrize.setCompoundDrawablesWithIntrinsicBounds(null, null, null, new EntryCostDrawable(
                        playerModel.getSitAndGoTier().getGrandPrize() != null ? playerModel.getSitAndGoTier().getGrandPrize().getCommodityKey() : CommodityKey.BonusRolls,
                        grandPrize.getCurrentTextColor())
                        .withCost(playerModel.getSitAndGoTier().getGrandPrize() != null ? playerModel.getSitAndGoTier().getGrandPrize().getQuantity() : 0)
                        .withTextSize(grandPrize.getTextSize() * 1.5f));

                // Keeps a 10 dp gap between the label and the prize drawable below it.
                grandPrize.setCompoundDrawablePadding(Utils.pixelsFromDp(10));

                setTrophyCup(playerModel.getSitAndGoTier().getTierId());
            }
            else if (playerModel.getStatus() == Enums.SitAndGoStatus.COMPLETED)
            {
                root.findViewById(R.id.waitingResults).setVisibility(View.GONE);
                root.findViewById(R.id.viewResults).setVisibility(View.GONE);

                root.findViewById(R.id.yourRank).setVisibility(View.VISIBLE);
                root.findViewById(R.id.rankOfTotal).setVisibility(View.VISIBLE);

                // The rank and the tier's max players fill first and second in x_of_x, so rank 3
                // of 8 players puts 3 and 8 into the phrase.
                rankOfTotal.setText(Res.phrase(R.string.x_of_x).put("first", playerModel.getRank()).put("second", playerModel.getSitAndGoTier().getMaxPlayers()).format());

                Reward firstPrizeWon = playerModel.getFirstPrizeWon();

                // A null first prize means nothing was won: the rewards and prize info hide, the
                // did-not-win texts show, and no trophy cup is set in this branch.
                if (firstPrizeWon == null)
                {
                    root.findViewById(R.id.sngRewards).setVisibility(View.GONE);
                    root.findViewById(R.id.prizeInfo).setVisibility(View.GONE);

                    root.findViewById(R.id.youDidNotWin).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.playAgainToWin).setVisibility(View.VISIBLE);
                }
                else
                {
                    // You won prizes.
                    root.findViewById(R.id.youDidNotWin).setVisibility(View.GONE);
                    root.findViewById(R.id.playAgainToWin).setVisibility(View.GONE);

                    root.findViewById(R.id.sngRewards).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.prizeInfo).setVisibility(View.VISIBLE);

                    // In the won branch the label reads as a win, and the drawable below it shows
                    // the won commodity and quantity instead of the tier's grand prize.
                    grandPrize.setText(getResources().getString(R.string.sng_you_won));

                    grandPrize.setCompoundDrawablesWithIntrinsicBounds(null, null, null, new EntryCostDrawable(
                            firstPrizeWon.getCommodityKey(),
                            grandPrize.getCurrentTextColor())
                            .withCost(firstPrizeWon.getQuantity())
                            .withTextSize(grandPrize.getTextSize() * 1.5f));

                    grandPrize.setCompoundDrawablePadding(Utils.pixelsFromDp(10));

                    setTrophyCup(playerModel.getSitAndGoTier().getTierId());
                }
            }

            leaderboardButton.setOnClickListener(leaderboardsListener);
        }
    }

    /**
     * Maps the manager's trophy id for the tier to a drawable: 0 gives bronze, 1 gives silver, and
     * any other value, negatives included, gives gold.
     */
    private void setTrophyCup(int tierId)
    {
        int trophyId = SitAndGoManager.getInstance().getTrophyIdForTier(tierId);
        switch(trophyId) {
            case 0:
                root.findViewById(R.id.trophyCup).setBackgroundResource(R.drawable.sng_trophy_bronze);
                break;
            case 1:
                root.findViewById(R.id.trophyCup).setBackgroundResource(R.drawable.sng_trophy_silver);
                break;
            default:
                root.findViewById(R.id.trophyCup).setBackgroundResource(R.drawable.sng_trophy_gold);
                break;
        }
    }

    /**
     * Opens the leaderboards view with room id, tier name and tier id as extras. It is attached
     * only at the end of setup's non-error path, so playerModel and its tier are non-null whenever
     * it can be clicked.
     */
    private final View.OnClickListener leaderboardsListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            Intents.Builder leaderboardsBuilder = new Intents.Builder("sngTournamentLeaderboards.VIEW");

            leaderboardsBuilder.add("sng.roomId", playerModel.getRoomId());
            leaderboardsBuilder.add("sng.tierName", playerModel.getSitAndGoTier().getTierName());
            leaderboardsBuilder.add("sng.tierID", playerModel.getSitAndGoTier().getTierId());

            SngPostTournamentFragment.this.startActivity(leaderboardsBuilder.toIntent());
        }
    };
}
