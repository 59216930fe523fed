/*
 * Shows one die, built from a RelativeLayout's first three children: holder, highlight and
 * clickable die. Clicks toggle selection only while enabled, and the highlight follows the
 * selected state. A roll blanks the face in prepareRoll, then animate restores it 100 ms after
 * starting.
 */
package com.renvifen.dice.game;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvifen.core.util.Media;
import com.renvifen.dice.R;

public class DiceButton extends AbstractDiceButton {

	@SuppressWarnings("unused")
	private static final String TAG = DiceButton.class.getCanonicalName();
	
	private final int[] backgrounds = new int[] { R.drawable.dice1_states, 
			  									  R.drawable.dice2_states, 
			  									  R.drawable.dice3_states,
			  									  R.drawable.dice4_states, 
			  									  R.drawable.dice5_states, 
			  									  R.drawable.dice6_states };
	
	private ImageView holder;
	private ImageView hilight;
	private ImageButton dice;
	
	public DiceButton(RelativeLayout rl) {
		// Child order matters: indexes 0, 1 and 2 must be an ImageView, an ImageView and an
		// ImageButton, or these casts throw ClassCastException.
		this.holder = (ImageView) rl.getChildAt(0);
		this.hilight = (ImageView) rl.getChildAt(1);
		this.dice = (ImageButton) rl.getChildAt(2);
		dice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled) {
					Media.play(R.raw.dice_click);
					toggle();
				}
			}
		});
	}

	@Override
	public void setValue(int value) {
		// Out-of-range values such as 0 or 7 are ignored, so neither the image nor the stored
		// value changes; value 1 uses index 0 and value 6 uses index 5.
		if (1 <= value && value <= 6) {
			this.dice.setImageResource(this.backgrounds[value-1]);
			super.setValue(value);
		}
	}

	@Override
	public void toggle() {
		super.toggle();
		if (selected) {
			this.hilight.setVisibility(View.VISIBLE);
		} else {
			this.hilight.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void select() {
		super.select();
		this.hilight.setVisibility(View.VISIBLE);
	}

	@Override
	public void unselect() {
		super.unselect();
		this.hilight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			// Don't fade
			this.dice.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
			this.hilight.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
		} else {
			// Fade
			this.dice.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
			this.hilight.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
		}
	}
	
	@Override
	public void show() {
		if (selected) {
			this.hilight.setVisibility(View.VISIBLE);
		}
		this.dice.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hide() {
		this.hilight.setVisibility(View.INVISIBLE);
		this.dice.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void prepareRoll() {
		this.dice.setImageResource(R.drawable.transparent);
		this.show();
	}

	@Override
	public void animate(Animation animation) {
		this.dice.startAnimation(animation);
		this.dice.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reads diceValue when the delay ends, not when animate is called, so a setValue
				// in between changes the face shown.
				dice.setImageResource(backgrounds[diceValue-1]);
			}
		}, 100);
	}
}
