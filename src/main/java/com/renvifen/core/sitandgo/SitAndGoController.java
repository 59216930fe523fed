/*
 * Drives entry into one sit-and-go tier. Each step reads the tier model fresh from the manager's
 * storage, decides whether entry is unavailable, free or paid, can confirm a paid spend in a
 * popup, then creates a game and opens the game screen with the returned id. The flow runs through
 * callbacks: enterSitAndGoTier builds a handler, canEnterSitAndGoTier calls exactly one of its
 * branches, and every path that starts a game shows the spinner before startSitAndGoGame. On
 * success that method deducts the entry cost locally (unless entry is free) and asks the manager
 * to refresh player entries.
 */
package com.renvifen.core.sitandgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.sitandgo.api.models.RankReward;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierMetadataModel;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.sitandgo.interfaces.CanEnterSitAndGoTierHandler;
import com.renvifen.core.sitandgo.interfaces.SitAndGoListener;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.dice.free.R;

import java.util.List;

public class SitAndGoController {

    /**
     * Tier this controller is bound to; the model is looked up by this id on each call rather than
     * cached, so a refresh done by the manager is seen by later steps.
     */
    private int tierId;

    public SitAndGoController(int tierId){
        this.tierId = tierId;
    }

    /**
     * Returns null when storage holds no model for the tier, for example after a tier refresh
     * dropped it; each caller here checks for that.
     */
    public SitAndGoTierModel getTierModel(){
        return SitAndGoManager.getInstance().getModelForTierId(tierId);
    }

    /**
     * Every sit-and-go game is opened on the game screen flagged as single-player.
     */
    private Intents.Builder getIntentsBuilder(String gameId) {
        Intents.Builder builder = new Intents.Builder("game.VIEW");
        builder.add("game.id", gameId);
        builder.add("game.isSinglePlayer", true);
        return builder;
    }

    /**
     * promptToSpend only matters for paid entry with metadata: when true the user confirms in a
     * popup, otherwise the game starts at once; free tiers never prompt.
     */
    public void enterSitAndGoTier(final Activity activity, final Enums.StartContext startContext, final boolean promptToSpend) {
        // Snapshot shared by the paid branch and the confirmation dialog; canEnterSitAndGoTier and
        // startSitAndGoGame each read the model again.
        final SitAndGoTierModel currentSitAndGoTier = getTierModel();

        CanEnterSitAndGoTierHandler canEnterSitAndGoTierHandler = new CanEnterSitAndGoTierHandler() {
            @Override
            public void onNoTournamentAvailable() {
                // Refetches tiers without posting the player-entries change events, since storage
                // had no model for this tier.
                SitAndGoManager.getInstance().update(false);
                AlertDialog.Builder builder = new AlertDialogBuilder(activity);
                builder.setTitle(R.string.dialog_tournament_unavailable_title)
                        .setMessage(R.string.dialog_tournament_unavailable_message);
                builder.show();
            }

            @Override
            public void onTournamentFree() {
                // Free tiers skip the inventory check entirely and go straight to game creation.
                SpinnerHelper.showSpinner(activity);
                SitAndGoController.this.startSitAndGoGame(startContext, new SitAndGoListener() {
                    @Override
                    public void onSitAndGoGameCreated(String gameId) {
                        // This listener leaves the spinner alone because startSitAndGoGame hides
                        // it before calling onSitAndGoGameCreated.
                        activity.startActivity(getIntentsBuilder(gameId).toIntent());
                    }
                });
            }

            @Override
            public void onTournamentAvailableAndNotFree(List<RankReward> rankRewards) {
                final SitAndGoListener sitAndGoListener = new SitAndGoListener() {
                    @Override
                    public void onSitAndGoGameCreated(String gameId) {
                        SpinnerHelper.hideSpinner();
                        activity.startActivity(getIntentsBuilder(gameId).toIntent());
                    }
                };

                final SitAndGoTierMetadataModel sitAndGoTierMetadataModel = currentSitAndGoTier.getTierMetadata();
                // Without metadata there is no entry commodity or quantity to check, so the game
                // is started directly.
                if (sitAndGoTierMetadataModel == null) {
                    SpinnerHelper.showSpinner(activity);
                    SitAndGoController.this.startSitAndGoGame(startContext, sitAndGoListener);
                } else {
                    // Only onCommodityAvailable is overridden here, so this class reacts just to
                    // the case where the balance covers the entry.
                    InventoryManager.spendCommodityIfAvailable(
                            sitAndGoTierMetadataModel.getEntryCommodityKey(),
                            sitAndGoTierMetadataModel.getEntryCommodityQuantity(),
                            activity,
                            Enums.IapContext.TOURNAMENT,
                            Enums.InsufficientCurrencyContext.TOURNAMENT,
                            StoreFront.SitAndGoEnterStorefront,
                            new InventoryManager.SpendListener() {
                                @Override
                                public void onCommodityAvailable(CommodityKey commodityKey, int quantity) {
                                    // The key and quantity handed back by the callback are what
                                    // the dialog shows as the cost.
                                    if (promptToSpend) {
                                        showSnGConfirmationDialog(activity, commodityKey, quantity, startContext, currentSitAndGoTier, sitAndGoListener);
                                    } else {
                                        SpinnerHelper.showSpinner(activity);
                                        SitAndGoController.this.startSitAndGoGame(startContext, sitAndGoListener);
                                    }
                                }
                            }
                    );
                }
            }
        };

        // The branch is chosen synchronously from stored data; no network call decides it.
        canEnterSitAndGoTier(canEnterSitAndGoTierHandler);
    }

    /**
     * Null model means no tournament, free entry wins next, and otherwise rank rewards are passed
     * on, or null when the tier has no metadata.
     */
    private void canEnterSitAndGoTier(CanEnterSitAndGoTierHandler canEnterSitAndGoTierHandler)
    {
        final SitAndGoTierModel currentSitAndGoTier = getTierModel();
        if (currentSitAndGoTier == null) {
            canEnterSitAndGoTierHandler.onNoTournamentAvailable();
        } else if (currentSitAndGoTier.hasFreeEntry()) { // Tournament available, and entry is free
            canEnterSitAndGoTierHandler.onTournamentFree();
        } else {
            final SitAndGoTierMetadataModel tierMetadata = currentSitAndGoTier.getTierMetadata();
            canEnterSitAndGoTierHandler.onTournamentAvailableAndNotFree(tierMetadata == null ? null : tierMetadata.getRankRewards());
        }
    }

    /**
     * Only the positive button is wired; closing the dialog any other way starts no game and shows
     * no spinner. The cost text comes from the commodity key's quantity string, e.g. quantity 5 of
     * the entry commodity.
     */
    public void showSnGConfirmationDialog(final Activity activity, CommodityKey commodityKey, int quantity, final Enums.StartContext startContext, final SitAndGoTierModel sitAndGoTierModel, final SitAndGoListener sitAndGoListener) {
        PopupDialogBuilder builder = new PopupDialogBuilder(activity);
        builder.withTitle(R.string.dialog_tournament_confirmation_title);
        builder.withMessageLine1(Res.phrase(R.string.dialog_tournament_confirmation_message).put("prize", Res.capsString(R.string.tournament_prize_general, FontViewUtils.CAPS_WORDS)).put("cost", commodityKey.getQuantString(quantity)).format());
        builder.withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SpinnerHelper.showSpinner(activity);
                SitAndGoController.this.startSitAndGoGame(startContext, sitAndGoListener);
            }
        });

        builder.show();
    }

    /**
     * Callers must already show the spinner: if the tier or its metadata is missing, this only
     * hides it and no listener is called.
     */
    private void startSitAndGoGame(final Enums.StartContext startContext, final SitAndGoListener sitAndGoListener) {
        final SitAndGoTierModel currentSitAndGoTier = getTierModel();
        if (currentSitAndGoTier == null) {
            SpinnerHelper.hideSpinner();
        } else {
            final SitAndGoTierMetadataModel tierMetadataModel = currentSitAndGoTier.getTierMetadata();
            if (tierMetadataModel == null) {
                SpinnerHelper.hideSpinner();
            } else {
                CommodityKey commodityKey;
                if (tierMetadataModel.getEntryCommodityKey() == null) {
                    // fall back to bonus rolls when the tier has no entry commodity
                    commodityKey = CommodityKey.BonusRolls;
                } else {
                    commodityKey = tierMetadataModel.getEntryCommodityKey();
                }
                // Effectively final copy so the anonymous LoadGameListener can capture the chosen
                // key.
                final CommodityKey commodityKeyCopy = commodityKey;
                // Free entry sends cost 0 and no commodity; paid entry sends the metadata's
                // quantity and key, e.g. 3 and the entry commodity.
                SitAndGoManager.createSitAndGoGame(tierMetadataModel.getTierId(),
                        (currentSitAndGoTier.hasFreeEntry()) ? 0 : tierMetadataModel.getEntryCommodityQuantity(),
                        (currentSitAndGoTier.hasFreeEntry()) ? null : commodityKeyCopy,
                        startContext,
                        new LoadGameListener() {
                            @Override
                            public void onGame(String gameId) {
                                SpinnerHelper.hideSpinner();
                                // Uses the same snapshot as the request, so the local deduction
                                // matches what was sent: a quantity of 3 adjusts the balance by -3
                                // before the inventory refresh.
                                if (!currentSitAndGoTier.hasFreeEntry()) {
                                    InventoryManager.adjust(commodityKeyCopy, null, -1 * tierMetadataModel.getEntryCommodityQuantity());
                                    InventoryManager.update();
                                }
                                // To force a new call, on to Get player entries
                                SitAndGoManager.getInstance().update(true);
                                // The refreshes above run asynchronously, so the game screen may
                                // open before they complete.
                                sitAndGoListener.onSitAndGoGameCreated(gameId);
                                Application.getAnalytics().log(new LeanPlumEvents.FastplayEnter());
                            }

                            @Override
                            public void onFailure(FailureReason reason) {
                                SpinnerHelper.hideSpinner();
                                // On failure nothing is deducted and the listener is not called;
                                // the user only sees a short toast.
                                SafeToast.show(R.string.error_tournament_could_not_enter, Toast.LENGTH_SHORT);
                            }
                        }
                );
            }
        }
    }
}
