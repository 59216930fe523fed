/*
 * Draws a horizontal rounded bar whose filled part covers the progress fraction of its width, cut
 * into equal segments by narrow gaps at evenly spaced marks. setCount creates the mark rectangles,
 * and onSizeChanged rebuilds barBounds from size and padding before laying the marks out again.
 * Subclasses draw around the bar using barBounds, getBarY and getXCenterOfMark. animateProgress
 * returns an unstarted animator that drives setProgress and redraws.
 */
package com.renvifen.core.community.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.renvifen.core.util.Utils;

public abstract class AbstractProgressView extends View {
	/**
	 * Colors for the bar background, the fill and the enabled and disabled benchmark states;
	 * setConfig here applies only the two bar colors.
	 */
	public static class Config {
		final int enabledColor, disabledColor;
		final int barColor, fillBarColor;

		public Config(int enabled, int disabled, int bar, int barfill) {
			enabledColor = enabled;
			disabledColor = disabled;
			barColor = bar;
			fillBarColor = barfill;
		}
	}

	protected static final int BAR_THICKNESS;
	protected static final int BAR_THICKNESS_HALF;

	static {
		BAR_THICKNESS = Utils.pixelsFromDp(8);
		BAR_THICKNESS_HALF = BAR_THICKNESS / 2;
	}

	protected static final int GAP_WIDTH;
	protected static final int GAP_WIDTH_HALF;

	static {
		GAP_WIDTH = Utils.pixelsFromDp(1.7f);
		GAP_WIDTH_HALF = GAP_WIDTH / 2;
	}

	/**
	 * Share of the bar width drawn in the fill color; nothing here clamps it to the range 0 to 1.
	 */
	private float progress;
	/**
	 * Starts empty so onDraw and layoutMarks work before setCount is called.
	 */
	private Rect[] marks = new Rect[0];
	protected final RectF barBounds = new RectF();
	private final Paint barPaint = new Paint();
	private final Paint fillBarPaint;

	protected void setConfig(Config config) {
		barPaint.setColor(config.barColor);
		fillBarPaint.setColor(config.fillBarColor);

		invalidate();
	}

	/**
	 * Each constructor sets the paint defaults and creates fillBarPaint, which is final and so
	 * must be assigned in every constructor; setConfig later replaces both colors.
	 */
	public AbstractProgressView(Context context) {
		super(context);

		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setColor(Color.parseColor("#1A659F"));
		barPaint.setAntiAlias(true);

		fillBarPaint = new Paint();
		fillBarPaint.setStyle(Paint.Style.FILL);
		fillBarPaint.setColor(Color.parseColor("#93DA53"));
		fillBarPaint.setAntiAlias(true);
	}

	public AbstractProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setColor(Color.parseColor("#1A659F"));
		barPaint.setAntiAlias(true);

		fillBarPaint = new Paint();
		fillBarPaint.setStyle(Paint.Style.FILL);
		fillBarPaint.setColor(Color.parseColor("#93DA53"));
		fillBarPaint.setAntiAlias(true);
	}

	public AbstractProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setColor(Color.parseColor("#1A659F"));
		barPaint.setAntiAlias(true);

		fillBarPaint = new Paint();
		fillBarPaint.setStyle(Paint.Style.FILL);
		fillBarPaint.setColor(Color.parseColor("#93DA53"));
		fillBarPaint.setAntiAlias(true);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AbstractProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setColor(Color.parseColor("#1A659F"));
		barPaint.setAntiAlias(true);

		fillBarPaint = new Paint();
		fillBarPaint.setStyle(Paint.Style.FILL);
		fillBarPaint.setColor(Color.parseColor("#93DA53"));
		fillBarPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();

		for(Rect mark : marks) {
			// Clipping out each mark leaves a gap in both the bar and the fill drawn after it.
			canvas.clipRect(mark, Region.Op.DIFFERENCE);
		}
		//draw bar
		canvas.drawRoundRect(barBounds, BAR_THICKNESS_HALF, BAR_THICKNESS_HALF, barPaint);

		//draw fill bar
		canvas.save();
		// Narrows the clip to the left progress share, so the fill keeps the bar's rounded left
		// end while its right edge is cut straight.
		canvas.clipRect(barBounds.left, barBounds.top, barBounds.left + barBounds.width() * progress, barBounds.bottom);
		canvas.drawRoundRect(barBounds, BAR_THICKNESS_HALF, BAR_THICKNESS_HALF, fillBarPaint);
		canvas.restore();

		// Undoes the mark clipping saved at the start.
		canvas.restore();
	}

	/**
	 * Marks are placed against the current barBounds; if the view has no size yet, onSizeChanged
	 * places them again.
	 */
	public void setCount(int count) {
		marks = new Rect[count];
		for(int i = 0; i < count; i++) {
			marks[i] = new Rect();
		}

		layoutMarks(marks);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int width = w - getPaddingLeft() - getPaddingRight();
		// getBarY receives the height inside the padding; adding the top padding turns its result
		// into a view coordinate.
		int y = getBarY(h - getPaddingBottom() - getPaddingTop()) + getPaddingTop();
		int top = y - BAR_THICKNESS_HALF;
		int bottom = y + BAR_THICKNESS_HALF;
		barBounds.set(getPaddingLeft(), top,
				getPaddingLeft() + width, bottom);

		layoutMarks(marks);
	}

	protected void layoutMarks(Rect[] marksToMove) {
		// Splits the bar into count equal segments and centers mark i at left + (2i+1) * width /
		// (2*count): a 400 px bar with 4 marks gets centers at 50, 150, 250 and 350.
		float markWidthFraction = barBounds.width() / marksToMove.length / 2f;

		for(int i = 0; i < marksToMove.length; i++) {
			Rect rect = marksToMove[i];
			int center = (int) (barBounds.left + markWidthFraction + i * 2 * markWidthFraction);
			rect.set(center - GAP_WIDTH_HALF, (int) barBounds.top,
					center + GAP_WIDTH_HALF, (int) barBounds.bottom);
		}
	}

	protected int getBarY(int contentHeight) {
		return contentHeight / 2;
	}

	/**
	 * Valid only for an index below the count last passed to setCount.
	 */
	protected int getXCenterOfMark(int index) {
		return marks[index].centerX();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int preferredWidth = getSuggestedMinimumWidth();
		// The bar needs at least its own thickness plus padding in height.
		int preferredHeight = Math.max(getSuggestedMinimumHeight(),
				BAR_THICKNESS + getPaddingTop() + getPaddingBottom());

		preferredWidth = getDefaultSize(preferredWidth, widthMeasureSpec);
		preferredHeight = resolveSize(preferredHeight, heightMeasureSpec);

		setMeasuredDimension(preferredWidth, preferredHeight);
	}

	protected void setProgress(float progress) {
		this.progress = progress;
	}

	protected float getProgress() {
		return progress;
	}

	/**
	 * Starts from the current progress and is returned unstarted with no duration set, so callers
	 * configure and start it.
	 */
	protected ValueAnimator animateProgress(float targetProgress) {
		ValueAnimator animator = ValueAnimator.ofFloat(getProgress(), targetProgress);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Float value = (Float) valueAnimator.getAnimatedValue();
				setProgress(value);
				invalidate();
			}
		});

		return animator;
	}
}
