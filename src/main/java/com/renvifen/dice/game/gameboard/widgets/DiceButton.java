/*
 * Player die drawn as a checkable image button. setValue picks one of six dot images. A click
 * toggles a held/selected state, which swaps the background between selected and unselected looks,
 * plays a click sound and reports to a ToggleListener. When a vanity dice item is equipped, the
 * overridden setImageResource and setBackgroundResource route every image change through it: the
 * dot layer is cleared and one background is drawn for the current value and checked state.
 * Disabling greys the die with a tint and shows the unselected background.
 */
package com.renvifen.dice.game.gameboard.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

import com.renvifen.core.util.Media;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.vanitydice.VanityDiceContent;
import com.renvifen.core.vanity.vanitydice.VanityDiceContentManager;
import com.renvifen.dice.free.R;

public class DiceButton extends ImageButton implements Checkable {
    private static final String TAG = DiceButton.class.getCanonicalName();
    private ToggleListener onToggleListener;

    /**
     * Dot images indexed by face value minus one, so value 1 maps to index 0 and value 6 to index
     * 5.
     */
    private final int[] backgrounds = {
            R.drawable.dice_dots1,
            R.drawable.dice_dots2,
            R.drawable.dice_dots3,
            R.drawable.dice_dots4,
            R.drawable.dice_dots5,
            R.drawable.dice_dots6};

    /**
     * Starts at 1, but no image is set until setValue is called.
     */
    private int diceValue = 1;

    public DiceButton(Context context) {
        super(context);
    }

    public DiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setToggleListener(ToggleListener listener) {
        onToggleListener = listener;
    }

    /**
     * Values outside 1 to 6 are ignored and keep the old value and image, which also keeps the
     * lookup in getImageResource inside the array.
     */
    public void setValue(int value) {
        if(value < 1 || value > 6) {
            return;
        }
        diceValue = value;
        setImage(value);
    }

    public int getValue() {
        return diceValue;
    }

    private void setImage(int value) {
        setBackgroundResource(R.drawable.dice_unselected);
        setImageResource(getImageResource(value));
    }

    private int getImageResource(int value) {
        return backgrounds[value - 1];
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled) {
            // A zero filter colour removes the tint, and reapplying the current checked state
            // restores the selected background that the disabled branch replaced.
            this.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            this.setChecked(this.isChecked());
        } else {
            // Translucent black tint over the die. The selected look is dropped while disabled,
            // but mChecked itself is left unchanged.
            this.setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
            setBackgroundResource(R.drawable.dice_unselected);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    private boolean mChecked;

    @Override
    public void setChecked(boolean checked) {
        // The field is set before the background call because the vanity path reads isChecked() to
        // pick its drawable.
        mChecked = checked;
        if(mChecked) {
            setBackgroundResource(R.drawable.dice_selected);
        } else {
            setBackgroundResource(R.drawable.dice_unselected);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
        Media.play(R.raw.dice_click);
        if(onToggleListener != null) {
            onToggleListener.onToggle(isChecked());
        }
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means any OnClickListener already sees the new
        // checked state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setImageResource(int resId) {
        VanityDiceContent item = getVainContent();
        // With vanity content the dots are part of its background drawable, so the foreground
        // image is cleared with 0.
        super.setImageResource(item != null ? 0 : resId);
    }

    @Override
    public void setBackgroundResource(int resId) {
        VanityDiceContent item = getVainContent();
        if (item != null) {
            // resId is ignored here; the drawable comes from the equipped content for the current
            // value and checked state.
            super.setBackgroundDrawable(item.getDrawable(diceValue, isChecked()));
        } else {
            super.setBackgroundResource(resId);
        }
    }

    private VanityDiceContent getVainContent() {
        return VanityDiceContentManager.getInstance()
                .getContent(VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityDice));
    }

    public interface ToggleListener {
        void onToggle(boolean isChecked);
    }
}
