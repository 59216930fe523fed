package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.renvifen.core.util.shadow.Shadow;

/**
 * Linear layout that draws a shadow along its top edge. Subclasses turn it off by returning false from drawShadow.
 */
public class ShadowedLinearLayoutTop extends ShadowedLinearLayout {
	public ShadowedLinearLayoutTop(Context context) {
		super(context);
	}

	public ShadowedLinearLayoutTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadowedLinearLayoutTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDrawShadow(Canvas canvas) {
		Shadow.onDrawTop(this, canvas);
	}
}
