/*
 * Builds the end-of-game screen shown after a final-boss tower game, with a streak chest trophy,
 * the skinned tower title and the streak rewards. show calls setGame, which looks up the tower
 * controller by the game's tower id and reads the streak rewards for the count after oldStatus.
 * setOldStatus must therefore run before show, because setGame and setupViews dereference
 * oldStatus. The continue button leaves for the tower screen, going through an interstitial ad
 * when the game status is 4 and otherwise first copying the tower's pending status into its
 * current status.
 */
package com.renvifen.core.game.eoto;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.ads.AdShowListener;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.util.StreakChestDrawable;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class FinalBossDmsEogoView extends AbsEogoView {
    /**
     * Rewards for the streak count one past oldStatus, filled in setGame.
     */
    protected List<Prize> chestPrizes;

    protected TextView dmsFinalBossRewards;
    protected View dmsTowerPrizeSeparator;
    protected View dmsFinalBossVanityRewardsLayout;

    private ImageView dmsFinalBossVanityDice;
    private ImageView dmsFinalBossVanityFrame;

    protected TextView titleText;
    protected ImageView titleView;
    protected View trophy;

    protected ImageView streakTrophyLid;
    protected ImageView streakTrophyBody;
    protected ImageView streakTrophyRays;

    /**
     * Tower status from before this game; its streak count picks both the reward list and the
     * chest tier.
     */
    protected TowerStatus oldStatus;

    protected TowerController towerController;

    /**
     * Set true by setupChestRewards only when the matching reward is actually filled in; nothing
     * in this class resets them.
     */
    protected boolean hasCurrencyRewards = false;
    protected boolean hasVanityRewards = false;

    /**
     * When true, show sets the game but skips animateViews; no code here assigns it.
     */
    protected boolean wasAnimated = false;

    private FinalBossDmsEogoAnimator dmsEogoAnimator = new FinalBossDmsEogoAnimator(this);

    public FinalBossDmsEogoView(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();

        titleText = (TextView) findViewById(R.id.dms_tower_beaten_title_text);
        titleView = (ImageView) findViewById(R.id.dms_tower_title);
        streakTrophyLid = (ImageView) findViewById(R.id.dms_strek_trophy_lid);
        streakTrophyBody = (ImageView) findViewById(R.id.dms_strek_trophy_body);
        streakTrophyRays = (ImageView) findViewById(R.id.dms_tower_beaten_trophy_rays);
        trophy = findViewById(R.id.dms_tower_beaten_trophy);

        dmsFinalBossRewards = (TextView) findViewById(R.id.dms_tower_beaten_currency_prize);
        dmsTowerPrizeSeparator = findViewById(R.id.dms_tower_beaten_plus);
        dmsFinalBossVanityRewardsLayout = findViewById(R.id.dms_tower_beaten_vanity_layout);

        dmsFinalBossVanityDice = (ImageView) findViewById(R.id.dms_tower_beaten_vanity_dice);
        dmsFinalBossVanityFrame = (ImageView) findViewById(R.id.dms_tower_beaten_vanity_frame);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 4 defers hide and navigation to the ad listener's completion callback, so
                // the tower screen opens only after the interstitial finishes.
                if(game.getStatus() == 4) {
                    AdManager.showInterstitialAd(AdPlacement.DmsWon, new AdShowListener() {
                        @Override
                        public void onAdShowComplete() {
                            FinalBossDmsEogoView.this.hide();
                            FinalBossDmsEogoView.this.showTower();
                        }
                    });
                } else {
                    DiceMasterManager dmm = DiceMasterManager.getInstance();
                    // Commits the pending status so the tower screen reads the updated state; the
                    // tower is fetched twice with the same id.
                    dmm.getTower(game.getTowerId()).setStatus(dmm.getTower(game.getTowerId()).getPendingStatus());
                    FinalBossDmsEogoView.this.hide();
                    FinalBossDmsEogoView.this.showTower();
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_eogo_dms_final;
    }

    @Override
    public void show(DiceGame game, Fragment activeFragment) {
            // On phones the action bar is hidden first; with no base activity, show returns before
            // the game is set or anything animates.
            if (!Config.isLargeTablet()) {
                if (getBaseActivity() == null) {
                    return;
                }
                getBaseActivity().showActionBar(false);
            }
            // The animating flag blocks repeat show calls from resetting the game or restarting
            // the animation; it is not cleared in this class.
            if (!animating) {
                animating = true;
                setGame(game);
                if (!wasAnimated) {
                    animateViews();
                }
            }
    }

    /**
     * Left empty, so the hide calls in the continue handler change nothing on this view.
     */
    @Override
    public void hide() {
    }

    @Override
    protected void setGame(DiceGame game) {
        super.setGame(game);
        this.towerController = DiceMasterManager.getInstance().getTower(game.getTowerId());
        // With an old streak count of 2, for example, this loads the rewards for streak 3.
        this.chestPrizes = towerController.getTowerDto().getStreakRewards(oldStatus.getStreakCount() + 1);
        setupViews();
    }

    public void setOldStatus(TowerStatus oldStatus) {
        this.oldStatus = oldStatus;
    }

    @Override
    protected void setResultText(DiceGame game, DicePlayer user, DicePlayer opponent) {

    }

    @Override
    protected void animateViews() {
        // A width of zero means layout hasn't run yet, so the animator would work with empty
        // dimensions.
        if (getWidth()>0) {
            dmsEogoAnimator.animateIn(600);
        } else {
            // Wait for the first layout pass so the animator has real dimensions
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener can fire several times before the view has a width; it is
                    // removed only once the width is positive, so animateIn runs a single time.
                    if (getWidth()>0) {
                        Utils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                        dmsEogoAnimator.animateIn(600);
                    }
                }
            });

        }

    }

    protected void setupViews() {
        // The chest images use the tier one above the old streak count's tier: a tier value of 1
        // shows the lid and body for StreakChestTier.fromInt(2).
        streakTrophyLid.setImageResource(StreakChestDrawable.getStreakChestLid(Enums.StreakChestTier.fromInt(towerController.getStreakChestTier(oldStatus.getStreakCount()).getValue() + 1)));
        streakTrophyBody.setImageResource(StreakChestDrawable.getStreakChestBody(Enums.StreakChestTier.fromInt(towerController.getStreakChestTier(oldStatus.getStreakCount()).getValue() + 1)));
        applySkin(towerController.getTowerSkin());
    }

    public void applySkin(TowerSkin skin)
    {
        // fit() waits until titleView is measured, then scales the header image to those bounds,
        // and centerInside keeps its aspect ratio.
        Picasso.with(getContext()).load(skin.getHeaderTitleLargeImagePath()).centerInside().fit().into(titleView);
    }

    protected void showTower() {
        // CLEAR_TOP with SINGLE_TOP brings an existing tower activity forward and drops the
        // activities above it, instead of stacking a new tower screen.
        startActivity(new Intents.Builder("diceMasterTower.VIEW")
                .add("DMS_TOWER_ID", game.getTowerId())
                .toIntent()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
        );

        // Only phones finish the host activity after leaving; large tablets keep it.
        if (!Config.isLargeTablet() && getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void setupChestRewards() {
        titleView.setVisibility(View.VISIBLE);
        trophy.setVisibility(View.VISIBLE);

        this.applySkin(towerController.getTowerSkin());

        // INVISIBLE rather than GONE keeps the reward views' space in the layout while they are
        // empty.
        dmsFinalBossRewards.setVisibility(View.INVISIBLE);
        dmsFinalBossVanityRewardsLayout.setVisibility(View.INVISIBLE);

        titleText.setText(R.string.dms_eogo_tower_beaten_title);

        ArrayList<Prize> vanityPrizes = new ArrayList<Prize>();
        ArrayList<Prize> currencyPrizes = new ArrayList<Prize>();

        // Fetches the same streak count's rewards as setGame, so this list matches chestPrizes.
        List<Prize> prizes = towerController.getTowerDto().getStreakRewards(oldStatus.getStreakCount() + 1);

        if (prizes != null)
        {
            for (Prize prize : prizes) {

                // Every prize that isn't a vanity dice or a vanity frame is treated as currency.
                if (!prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityDice)
                        && !prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityFrames)) {
                    currencyPrizes.add(prize);

                } else {
                    vanityPrizes.add(prize);
                }
            }
        }

        if (currencyPrizes != null && !currencyPrizes.isEmpty()) {
            // Currency prizes are joined into one string with " + " between them, e.g. two prizes
            // become "A + B".
            dmsFinalBossRewards.setText(CommoditySequenceBuilder.getSharedInstance()
                    .withCommodities(currencyPrizes)
                    .withSeparator(" + ").build());
            hasCurrencyRewards = true;
        }

        // The separator between currency and vanity rewards is always hidden here, whatever the
        // prizes are.
        this.dmsTowerPrizeSeparator.setVisibility(View.GONE);

        dmsFinalBossVanityDice.setVisibility(View.GONE);
        dmsFinalBossVanityFrame.setVisibility(View.GONE);

        for (Prize prize : vanityPrizes) {

            if (prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityDice)) {
                // The image view becomes visible even when no content entry is found;
                // hasVanityRewards is set only when one is found and its thumbnail is loaded.
                dmsFinalBossVanityDice.setVisibility(View.VISIBLE);
                ContentDto contentDto = Content.getContentDto(ContentType.VanityItems, prize.getCommodityKey());

                if (contentDto != null) {
                    Picasso.with(getContext()).load(contentDto.getThumbnailLargeUrl()).into(dmsFinalBossVanityDice);
                   hasVanityRewards = true;
                }
            }

            if (prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityFrames)) {
                dmsFinalBossVanityFrame.setVisibility(View.VISIBLE);
                ContentDto contentDto = Content.getContentDto(ContentType.VanityItems, prize.getCommodityKey());

                if (contentDto != null) {
                    Picasso.with(getContext()).load(contentDto.getThumbnailLargeUrl()).into(dmsFinalBossVanityFrame);
                   hasVanityRewards = true;
                }
            }
        }
    }
}
