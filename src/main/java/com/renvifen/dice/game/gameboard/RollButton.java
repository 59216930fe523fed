/*
 * Footer roll control that changes its labels, click target, background and layout weight to match
 * a RollButtonState. setState chooses what is visible and which of five click listeners runs, and
 * each listener forwards to the matching RollButtonListener method. setMove shows the remaining
 * rolls with a flip animation, and the text it shows is worked out from the state current at that
 * moment. setDoOverCost must be called before setState(doOver), whose label embeds doOverDrawable.
 * The listener must be set before any tap, because the click handlers call it without a null
 * check.
 */
package com.renvifen.dice.game.gameboard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.adapper.utils.ViewUtils;
import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.ui.views.EntryCostDrawable;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

/**
 * RollButton is a LinearLayout holding a label, a roll count and a do-over button,
 * whose visibility and click behaviour depend on the state.
 */
public class RollButton extends LinearLayout {
	public static String TAG = RollButton.class.getCanonicalName();

	/**
	 * Each value maps to one setState branch. roll, freeBonusRoll, bonusRoll, buyMore and doOver
	 * each install a listener calling the RollButtonListener method of the same name, and noAction
	 * removes the click listener.
	 */
	public enum RollButtonState {
		roll, freeBonusRoll, bonusRoll, noAction, buyMore, doOver
	}

	public interface RollButtonListener {
		void onRoll();
		void onFreeBonusRoll();
		void onBonusRoll();
		void onBuyMore();
		void onDoOver();
	}

	TextView button;
    TextView rollText;
    TextView doOverButton;
    /**
     * Dereferenced directly by every click handler below.
     */
    public RollButtonListener listener;

    private EntryCostDrawable doOverDrawable;
    private CommodityKey doOverCommodityKey;

	public RollButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RollButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		button = (TextView) findViewById(R.id.button);
		rollText = (TextView) findViewById(com.renvifen.dice.free.R.id.rollText);
        doOverButton = (TextView) findViewById(com.renvifen.dice.free.R.id.doOverButton);
	}

	public RollButton(Context context) {
		super(context);
	}

	public void setListener(RollButtonListener listener) {
		this.listener = listener;
	}

    /**
     * This must be sent before state==doOver
     */
    public void setDoOverCost(CommodityKey commodityKey, int cost) {
        doOverCommodityKey = commodityKey;
        // The key is compared by reference. A new drawable is built when none exists or the
        // commodity changed; otherwise the existing one is reused with the new cost. In both cases
        // the text size is set to 90% of the do-over button's text size.
        if (doOverDrawable == null || doOverDrawable.getCommodityKey() != commodityKey) {
            doOverDrawable = new EntryCostDrawable(doOverCommodityKey, doOverButton.getCurrentTextColor()).withCost(cost).withTextSize(0.9f * doOverButton.getTextSize()).bold(true);
        } else {
            doOverDrawable = doOverDrawable.withCost(cost).withTextSize(0.9f * doOverButton.getTextSize()).bold(true);
        }
    }

    /**
     * -1 means no count has been shown yet, so the first setMove always runs the flip animation.
     */
    private int currentRoll = -1;

    @SuppressLint("NewApi")
	public void setState(RollButtonState state) {
		// The state is stored before the switch because setRollTextWithoutAnimation reads it to
		// choose the count text.
		this.state = state;
		switch (state) {
		// noAction leaves the button label, background and weight unchanged. It only hides the
		// count and the do-over button and stops taps.
		case noAction:
			rollText.setVisibility(GONE);
            doOverButton.setVisibility(GONE);
			setOnClickListener(null);
			break;
		case roll:
			setWeight(0.5f);
			doOverButton.setVisibility(GONE);
			rollText.setVisibility(VISIBLE);
			button.setVisibility(VISIBLE);
			button.setText(com.renvifen.dice.free.R.string.roll);
			setOnClickListener(rollListener);
			rollText.setTextColor(getResources().getColor(com.renvifen.dice.free.R.color.fragment_gameboard_footer_button_roll));
			setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_button_roll);
			break;
		case freeBonusRoll:
			setWeight(0.65f);
			doOverButton.setVisibility(GONE);
			rollText.setVisibility(VISIBLE);
			button.setVisibility(VISIBLE);
			button.setText(com.renvifen.dice.free.R.string.bonus_roll);
			setOnClickListener(freeBonusRollListener);
			rollText.setTextColor(getResources().getColor(com.renvifen.dice.free.R.color.fragment_gameboard_footer_button_roll));
			setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_button_roll);
			break;
		case bonusRoll:
			setWeight(0.65f);
			doOverButton.setVisibility(GONE);
			rollText.setVisibility(VISIBLE);
			button.setVisibility(VISIBLE);
			button.setText(com.renvifen.dice.free.R.string.bonus_roll);
			setOnClickListener(bonusRollListener);
			rollText.setTextColor(getResources().getColor(com.renvifen.dice.free.R.color.fragment_gameboard_footer_button_roll));
            setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_button_roll);
			break;
		case buyMore:
			setWeight(0.5f);
			rollText.setVisibility(GONE);
			doOverButton.setVisibility(GONE);
			button.setVisibility(VISIBLE);
			String style = Res.getString(com.renvifen.dice.free.R.string.get_more);
			// Appends the bonus-roll icon to the "get more" label.
			button.setText(CommoditySequenceBuilder.appendCommodity(style, Res.getDrawable(com.renvifen.dice.free.R.drawable.icon_bonus_roll_primary)));
			setOnClickListener(buyMoreListener);
			rollText.setTextColor(getResources().getColor(com.renvifen.dice.free.R.color.fragment_gameboard_footer_button_roll));
			setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_button_roll_do_over);
			break;
		case doOver:
			rollText.setVisibility(GONE);
			button.setVisibility(GONE);
			doOverButton.setVisibility(VISIBLE);
			setOnClickListener(doOverListener);
            // The cost placeholder is filled with a single space. A ScalingImageSpan spans that
            // space and draws doOverDrawable in its place.
            doOverButton.setText(Res.phrase(com.renvifen.dice.free.R.string.triple_replay_x)
                    .put("cost", Res.spanString(" ", new CharacterStyle[]{new ScalingImageSpan(doOverDrawable)}))
                    .format());
			setBackgroundResource(com.renvifen.dice.free.R.drawable.selector_widget_button_roll_do_over);
			break;
		}
	}

    /**
     * v is the fraction of the parent's total weight this button should take, animated from its
     * current weight. It only acts when the parent is a LinearLayout.
     */
    protected void setWeight(float v) {
		ViewParent parentView = getParent();
		if (parentView instanceof LinearLayout) {
			LinearLayout parent = (LinearLayout) parentView;
			float sum = 0;
			// In a LinearLayout a weight sum of zero or less means the sum of the children's
			// weights is used instead, so the ratio below decides the final share.
			parent.setWeightSum(sum);
			for (View child : ViewUtils.getChildren(parent)) {
				// Both this button and the incentivized button are left out, so the fraction is
				// measured against the remaining siblings only.
				if (child != this && child.getId() != com.renvifen.dice.free.R.id.incentivizedButton) {
					LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) child.getLayoutParams();
					sum += childParams.weight;
				}
			}
			// Solves self / (sum + self) = v. With the other weights summing to 1.0, v = 0.5 gives
			// 1.0 (half), and v = 0.65 gives about 1.857, which is 65% of the total of 2.857.
			float selfWeight = sum * v / (1f - v);

			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();

			ValueAnimator weightAnimation = ValueAnimator.ofFloat(params.weight, selfWeight);
			weightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
					// The layout params are reassigned on every frame so the parent re-lays out
					// with the new weight. The bounce interpolator makes the weight overshoot and
					// settle over the 500 ms run.
					params.weight = (Float) animation.getAnimatedValue();
					setLayoutParams(params);
				}
			});
			weightAnimation.setInterpolator(new BounceInterpolator());
			weightAnimation.setDuration(500);
			weightAnimation.start();
		}
	}

	public void setMove(int move) {
		// Moves count up from 0 out of three rolls, so move 0 shows 3 and move 2 shows 1.
		setRollText(3 - move);
	}

	private RollButtonState state = RollButtonState.roll;

	private OnClickListener rollListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onRoll();
		}
	};

	private OnClickListener freeBonusRollListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onFreeBonusRoll();
		}
	};

	private OnClickListener bonusRollListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onBonusRoll();
		}
	};

	private OnClickListener buyMoreListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onBuyMore();
		}
	};

	private OnClickListener doOverListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.onDoOver();
		}
	};

    private void setRollText(final int roll) {
		if (currentRoll != roll) {
			currentRoll = roll;
			// Squashes the text vertically to zero and back, 100 ms each way (one reversed
			// repeat). The new text is set at the repeat, while the text is flat, so the change is
			// hidden. Cancel also sets it, so the count never stays stale.
			ObjectAnimator rollButtonFlip = ObjectAnimator.ofFloat(rollText, "scaleY", 1.0f, 0.0f);
			rollButtonFlip.setRepeatMode(ObjectAnimator.REVERSE);
			rollButtonFlip.setDuration(100);
			rollButtonFlip.setRepeatCount(1);
			rollButtonFlip.addListener(new EmptyAnimatorListener() {
				@Override
				public void onAnimationRepeat(Animator animation) {
					setRollTextWithoutAnimation(roll);
				}

                @Override
                public void onAnimationCancel(Animator animation) {
                    setRollTextWithoutAnimation(roll);
                }
            });
			rollButtonFlip.start();
		} else {
			// The count is unchanged, but the text is still refreshed because the state may have
			// changed what should be shown.
			setRollTextWithoutAnimation(roll);
		}
	}

    private void setRollTextWithoutAnimation(int roll) {
        String text;
        // Only the roll state shows the roll argument. freeBonusRoll shows the capitalised "free"
        // string, bonusRoll shows the inventory quantity of BonusRolls, and every other state
        // shows empty text.
        switch (state) {
            case roll:
                text = "" + roll;
                break;
            case freeBonusRoll:
                text = Res.capsString(com.renvifen.dice.free.R.string.free_excl, FontViewUtils.CAPS_WORDS);
                break;
            case bonusRoll:
                text = "" + InventoryManager.getQuantity(CommodityKey.BonusRolls);
                break;
            default:
                text = "";
                break;
        }
        rollText.setText(text);
    }
}
