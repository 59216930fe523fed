/*
 * Horizontal scroll view that draws Shadow.onDrawTop over its content after the normal drawing,
 * fixed to the visible area.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.renvifen.core.util.shadow.Shadow;

public class ShadowedHorizontalScrollViewTop extends HorizontalScrollView {
	public ShadowedHorizontalScrollViewTop(Context context) {
		super(context);
		// A ViewGroup skips onDraw by default, and then the shadow would never be drawn.
		setWillNotDraw(false);
	}

	public ShadowedHorizontalScrollViewTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public ShadowedHorizontalScrollViewTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (drawShadow()) {
			canvas.save();
			// Shifting by the scroll offset keeps the shadow on the visible area instead of moving
			// it with the content.
			canvas.translate(getScrollX(), 0);
			Shadow.onDrawTop(this, canvas);
			canvas.restore();
		}
	}

	protected boolean drawShadow() {
		return true;
	}
}
