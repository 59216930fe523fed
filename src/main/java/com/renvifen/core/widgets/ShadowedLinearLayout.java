package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvifen.core.util.shadow.Shadow;

/**
 * Linear layout that draws a fading shadow outside its bottom and right edges. Subclasses turn it off by returning false from drawShadow.
 */
public class ShadowedLinearLayout extends LinearLayout {
	public ShadowedLinearLayout(Context context) {
		super(context);
		// ViewGroups skip onDraw by default, and the shadow would never appear without this.
		setWillNotDraw(false);
	}

	public ShadowedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public ShadowedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (drawShadow()) {
			onDrawShadow(canvas);
		}
	}

	protected boolean drawShadow() {
		return true;
	}

	/**
	 * Draws the shadow itself; ShadowedLinearLayoutTop draws it along the top edge instead.
	 */
	protected void onDrawShadow(Canvas canvas) {
		Shadow.onDraw(this, canvas);
	}
}
