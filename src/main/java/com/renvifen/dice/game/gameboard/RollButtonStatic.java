package com.renvifen.dice.game.gameboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RollButton whose layout weight is never changed by its state.
 */
public class RollButtonStatic extends RollButton {
	public static String TAG = RollButtonStatic.class.getCanonicalName();

	public RollButtonStatic(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	}

	public RollButtonStatic(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
	}

	public RollButtonStatic(Context context)
    {
		super(context);
	}

    /**
     * Keeps whatever weight the layout gives, so state changes never animate the width.
     */
    @Override
    protected void setWeight(float v)
    {
        // no op
	}
}
