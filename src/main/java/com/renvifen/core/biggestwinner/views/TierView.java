/*
 * Card for one tier: setModel fills the tier title, the prize list joined with " & ", the unlock
 * threshold text and the small tier image from a Tier. The card can be dimmed: setNext(false) sets
 * darkened and redraws, and dispatchDraw then paints a translucent rectangle over all of the
 * children.
 */
package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.Prize;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

import java.util.List;

public class TierView extends ShadowedLinearLayout implements Populatable<Tier> {
    /**
     * Shared by every TierView and configured once in the static block below.
     */
    private static Paint darkPaint = new Paint();

    static {
        darkPaint.setColor(Res.getColor(R.color.fragment_biggest_winner_tier_lightbox));
        // The alpha is set after setColor because setColor replaces the whole ARGB value. 154 out
        // of 255 is about 60 percent opaque.
        darkPaint.setAlpha(154);
        darkPaint.setStyle(Paint.Style.FILL);
    }

    private boolean darkened;
    private int seasonProgress;
    private TextView thresholdTextView;
    private TextView prizesLabelTextView;
    private TextView prizesTextView;
    private ImageView seasonLevelView;

    public TierView(Context context) {
        super(context);
    }

    public TierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        thresholdTextView = (TextView) findViewById(R.id.threshold);
        prizesLabelTextView = (TextView) findViewById(R.id.prizeLabel);
        prizesTextView = (TextView) findViewById(R.id.prizes);
        seasonLevelView = (ImageView) findViewById(R.id.seasonLevelView);
    }

    @Override
    public void setModel(Tier tier) {
        setName(tier.getTierName());
        setPrizes(tier.getPrizes());
        setThreshold(tier.getThreshold());
        seasonLevelView.setImageDrawable(Tier.getSmallImgResId(seasonLevelView.getContext(), tier));
    }

    private void setThreshold(int threshold) {
        // The threshold serves both as the plural count and as the formatted number.
        thresholdTextView.setText(Res.pluralPhrase(R.plurals.fragment_biggest_winner_unlocked_at, threshold).format());
    }

    private void setPrizes(List<Prize> prizes) {
        prizesTextView.setText(BiggestWinner.getPrizeSequence(prizes, " & ", null, null));
    }

    private void setName(String name) {
        prizesLabelTextView.setText(Res.phrase(R.string.fragment_biggestwinner_tier_title).put("tier", name).format());
    }

    public void setSeasonProgress(int seasonProgress) {
        this.seasonProgress = seasonProgress;
    }

    /**
     * Passing true removes the overlay, and false adds it. invalidate is needed for the change to
     * be redrawn.
     */
    public void setNext(boolean next) {
        darkened = !next;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children, so it covers them across the whole canvas.
        super.dispatchDraw(canvas);
        if (darkened) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), darkPaint);
        }
    }
}
