/*
 * Builds the end-of-game screen for one tier of a tower: the tier name, header image and rewards
 * are taken from the tier recorded in `oldStatus`, then the views animate in. `setOldStatus` must
 * be called before `show` or `setGame`, because `setupViews` and `setupPrizes` read `oldStatus`
 * without a null check. Pressing continue hides this view and goes on to one of two places. After
 * the last master challenge of the last tier it adds and shows a `FinalBossDmsEogoView`. In every
 * other case it opens the tower screen.
 */
package com.renvifen.core.game.eoto;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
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

public class DmsEogoTierView extends AbsEogoView {
    protected TextView tierTitle, tierSubtitle;
    protected ImageView tierImage;
    protected TextView rewardsTitle, rewards;
    protected View rewardsLayout, vanityRewards, rewardsSeparator;

    /**
     * Both flags are only ever set to true in this class and never reset, so a reused view keeps
     * earlier values.
     */
    protected boolean hasCurrencyRewards = false, hasVanityRewards = false;
    private View tierRewardsLayout;
    private ImageView vanityDice, vanityFrame;

    private TowerController towerController;
    private DmsEogoTierAnimator dmsEogoTierAnimator = new DmsEogoTierAnimator(this);
    /**
     * Holds the tier index and master challenge index the player was on; it picks the tier shown
     * and decides where `advance` goes.
     */
    private TowerStatus oldStatus;

    public DmsEogoTierView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_eogo_tier_dms;
    }

    /**
     * On devices that are not large tablets, this returns without doing anything when there is no
     * base activity. A call made while `animating` is already true is ignored, so `setGame` and
     * the animation do not run twice; nothing in this class sets `animating` back to false.
     */
    @Override
    public void show(DiceGame game, Fragment backgroundFragment) {
        if(!Config.isLargeTablet()) {
            if (getBaseActivity() == null) {
                return;
            }

            getBaseActivity().showActionBar(false);
        }

        if(animating) {
            return;
        }
        else {
            animating = true;
        }

        setGame(game);

        animateViews();
    }

    @Override
    protected void initialize() {
        super.initialize();

        tierTitle = (TextView) findViewById(R.id.dms_eogo_tier_title);
        tierSubtitle = (TextView) findViewById(R.id.dms_eogo_tier_subtitle);
        tierImage = (ImageView) findViewById(R.id.dms_eogo_tier_image);
        // `tierRewardsLayout` and `rewardsLayout` look up the same id, so both fields refer to one
        // view.
        tierRewardsLayout = findViewById(R.id.dms_eogo_tier_rewards_layout);
        rewardsTitle = (TextView) findViewById(R.id.dms_eogo_tier_rewards_title);
        rewards = (TextView) findViewById(R.id.dms_tier_rewards);
        rewardsLayout = findViewById(R.id.dms_eogo_tier_rewards_layout);
        vanityRewards = findViewById(R.id.dms_eogo_tier_vanity_layout);
        rewardsSeparator = findViewById(R.id.dms_tier_rewards_plus);
        vanityDice = (ImageView) findViewById(R.id.dms_eogo_tier_vanity_dice);
        vanityFrame = (ImageView) findViewById(R.id.dms_eogo_tier_vanity_frame);
    }

    @Override
    protected void setGame(DiceGame game){
        super.setGame(game);
        
        // `setupViews` and `setupPrizes` read the tower through this field, so it must be assigned
        // before `setupViews` runs below.
        towerController = DiceMasterManager.getInstance().getTower(game.getTowerId());

        continueButton.setVisibility(View.VISIBLE);
        continueButton.setText(R.string.got_it);

        setupViews();
    }

    private void setupViews() {
        tierSubtitle.setText(Res.phrase(R.string.x_tier).put("tier",towerController.getTowerDto().getTier(oldStatus.getTierIndex()).getName()).format());

        Picasso.with(getContext())
                .load(towerController.getTowerDto().getTier(oldStatus.getTierIndex()).getHeaderPathLarge())
                .into(tierImage);

        rewardsTitle.setText(Res.phrase(R.string.fragment_dms_tier_prizes).put("tier",towerController.getTowerDto().getTier(oldStatus.getTierIndex()).getName()).format());

        setupPrizes();

        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                advance();
            }
        });
    }

    public void setOldStatus(TowerStatus status) {
        oldStatus = status;
    }

    /**
     * Rewards whose category is `VanityDice` or `VanityFrames` are shown as images; every other
     * prize goes into the text line. A null reward list leaves both lists empty, so no text is set
     * and both vanity images stay hidden.
     */
    private void setupPrizes() {
        List<Prize> vanityPrizes= new ArrayList<Prize>();
        List<Prize> currencyPrizes = new ArrayList<Prize>();

        List<Prize> prizes = towerController.getTowerDto().getTier(oldStatus.getTierIndex()).getRewards();
        if (prizes != null) {
            for (Prize prize : prizes) {
                if (prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityDice) ||
                        prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityFrames)){
                    vanityPrizes.add(prize);
                } else {
                    currencyPrizes.add(prize);
                }
            }
        }

        if (currencyPrizes != null && !currencyPrizes.isEmpty()) {
            // The currency prizes are joined with " + " between them, so two prizes render as
            // "first + second".
            rewards.setText(CommoditySequenceBuilder.getSharedInstance().withCommodities(currencyPrizes).withSeparator(" + ").build());
            hasCurrencyRewards = true;
        }

        // These views are hidden first and shown again only for the vanity categories present, so
        // leftover visibility from an earlier call does not persist.
        vanityDice.setVisibility(View.GONE);
        vanityFrame.setVisibility(View.GONE);
        rewardsSeparator.setVisibility(View.GONE);

        for (Prize prize : vanityPrizes){
            if (prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityDice)) {
                // The image view becomes visible even when no content entry is found, but
                // `hasVanityRewards` is set only when an image is actually requested. With several
                // dice prizes, each later Picasso load into the same view takes the place of the
                // earlier one.
                vanityDice.setVisibility(View.VISIBLE);
                ContentDto content = Content.getContentDto(ContentType.VanityItems, prize.getCommodityKey());
                if (content != null) {
                    Picasso.with(getContext()).load(content.getThumbnailLargeUrl()).into(vanityDice);
                    hasVanityRewards = true;
                }
            }

            if (prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityFrames)) {
                vanityFrame.setVisibility(View.VISIBLE);
                ContentDto content = Content.getContentDto(ContentType.VanityItems, prize.getCommodityKey());
                if (content != null) {
                    Picasso.with(getContext()).load(content.getThumbnailLargeUrl()).into(vanityFrame);
                    hasVanityRewards = true;
                }
            }
        }
    }

    @Override
    protected void setResultText(DiceGame game, DicePlayer user, DicePlayer opponent) {
        // Do nothing.
    }

    /**
     * The last tier index is the tier count minus one, and the last stage is that tier's master
     * challenge count minus one. For example, a tower with 3 tiers whose last tier has 5
     * challenges gives 2 and 4. An `oldStatus` of tier 2, challenge 4 with a game status of 4 then
     * leads to the final boss view.
     */
    private void advance() {
        TowerController tower = DiceMasterManager.getInstance().getTower(game.getTowerId());
        int lastTierId = tower.getTowerDto().getTiers().size() - 1;
        int lastTierStage = tower.getTowerDto().getTier(lastTierId).getMasterChallenges().size() - 1;

        hide();

        // Last master challenge of the last tier: show the final boss view instead of the tower
        if ((oldStatus != null && oldStatus.getTierIndex() == lastTierId &&
                oldStatus.getMasterChallengeIndex() == lastTierStage) && game.getStatus() == 4) {
            // The new view gets `oldStatus` before `setGame`, following the same order this class
            // needs. It is added to this view's parent so that it fills the same container.
            FinalBossDmsEogoView finalBossDmsEogoView = new FinalBossDmsEogoView(getContext());
            finalBossDmsEogoView.setOldStatus(oldStatus);
            finalBossDmsEogoView.setGame(game);

            finalBossDmsEogoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) getParent()).addView(finalBossDmsEogoView);

            finalBossDmsEogoView.show(game, null);
        }
        else {
            showTower();
        }
    }

    @Override
    protected void animateViews() {
        // When the view already has a width, the animation starts at once with 0. Otherwise it
        // waits for a layout pass that gives a positive width, removes the listener so it runs
        // only once, and passes 600.
        if (getWidth() > 0) {
            dmsEogoTierAnimator.animateIn(0);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getWidth() > 0) {
                        Utils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                        dmsEogoTierAnimator.animateIn(600);
                    }
                }
            });
        }
    }

    /**
     * The clear-top and single-top flags reuse an existing tower activity for this tower id and
     * close the activities above it. On devices that are not large tablets, the current activity
     * is also finished.
     */
    protected void showTower(){
        startActivity(
            new Intents.Builder("diceMasterTower.VIEW")
                .add("DMS_TOWER_ID", game.getTowerId())
                .toIntent()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP)
        );

        if(!Config.isLargeTablet() && getActivity() != null) {
            getActivity().finish();
        }
    }
}
