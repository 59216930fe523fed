/*
 * Fills a card that describes one ranked tier: a title naming the tier and its threshold reward, a
 * subtitle saying how to reach it, a line of possible win prizes, and a badge image. initialize,
 * called from onFinishInflate, binds the child views. One of the two setupCard overloads then
 * fills them. The two-argument form is for tiers reached by total wins, and the three-argument
 * form is for the master tier, which is reached by a win streak.
 */
package com.renvifen.core.rankedplay.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.Tier;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

public class RankedTierCardView extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;
    private TextView possiblePrizesView;
    private ImageView tierBadgeView;


    public RankedTierCardView(Context context) {
        super(context);
    }

    public RankedTierCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankedTierCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    /**
     * Public so the views can be bound again. Both setupCard overloads rely on these fields being
     * set first.
     */
    public void initialize() {
        this.titleView = (TextView) findViewById(R.id.title);
        this.subtitleView = (TextView) findViewById(com.renvifen.dice.free.R.id.subtitle);
        this.possiblePrizesView = (TextView) findViewById(com.renvifen.dice.free.R.id.possible_prizes);
        this.tierBadgeView = (ImageView) findViewById(com.renvifen.dice.free.R.id.tier_badge);
    }

    /**
     * Shared by both setupCard overloads. Threshold rewards use the primary dark text color, while
     * win prizes use the prize view's own current text color and are bolded.
     */
    private void setupTitleAndPrizes(final Tier tier) {
        this.titleView.setText(Res.phrase(com.renvifen.dice.free.R.string.reach_x_to_win_x)
                .put("tier", tier.getName())
                .put("prize",
                        CommoditySequenceBuilder.getSharedInstance()
                                .withCommodities(tier.getTierThresholdReward().getRewards())
                                .withDefaultDrawableColor(Res.getColor(com.renvifen.dice.free.R.color.theme_text_primary_dark))
                                .withSeparator(" + ")
                                .build())
                .format());
        CharSequence prizes = CommoditySequenceBuilder.getSharedInstance()
                .withCommodities(tier.getWinRewards())
                .withDefaultDrawableColor(possiblePrizesView.getCurrentTextColor())
                .withSeparator(" + ")
                .build();
        this.possiblePrizesView.setText(
                Res.phrase(com.renvifen.dice.free.R.string.earn_up_to_x_prizes)
                        .put("prizes", Res.boldString(prizes))
                        .format()
        );
    }

    //Set up card for non-master tiers
    public void setupCard(final Tier tier, final int tierIndex) {
        setupTitleAndPrizes(tier);
        this.subtitleView.setText(
                Res.phrase(com.renvifen.dice.free.R.string.starts_at_x_total_wins)
                        .put("total_wins", tier.getTierThresholdReward().getThreshold().getWins())
                        .format()
        );
        // The badge is level 0 of the given tier index, so each non-master card shows its tier's
        // first-level icon.
        int tierBadgeId = Season.getIconResId(tierIndex, 0);
        tierBadgeView.setImageResource(tierBadgeId);
    }

    //Set up card for the master tier
    public void setupCard(final Tier masterTier, final Tier lastNonMasterTier, final int tierIndex) {
        setupTitleAndPrizes(masterTier);
        // The master card shows the last level of the previous tier. For example, tierIndex 3 with
        // a previous tier of 4 levels gives Season.getIconResId(2, 3).
        Drawable drawable = Res.getDrawable(Season.getIconResId(tierIndex - 1, lastNonMasterTier.getLevels().size() - 1));
        ScalingImageSpan imageSpan = new ScalingImageSpan(drawable, 1);
        // A single space carries the image span, so the badge appears inline in the subtitle where
        // the level placeholder goes.
        CharSequence levelText = Res.spanString(" ", new CharacterStyle[]{imageSpan});
        this.subtitleView.setText(
                Res.phrase(com.renvifen.dice.free.R.string.win_x_games_at_x_level)
                        .put("matches", masterTier.getTierThresholdReward().getThreshold().getWinStreak())
                        .put("level", levelText)
                        .format()
        );
        this.tierBadgeView.setImageResource(com.renvifen.dice.free.R.drawable.ranked_play_tier_master);
    }
}
