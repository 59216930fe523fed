/*
 * Draws a 13-by-5 grid of dots whose look depends on a DrawState: a full green grid when empty, a
 * small green, red or orange glyph for the up, down and neutral states, and a timed ripple for the
 * pulse. Each public show or pulse method clears the per-dot animation data, sets the state and
 * requests a redraw, and onDraw then picks the drawing routine. During a pulse each frame
 * schedules the next until every dot reports completion, then the view returns to the empty grid
 * and notifies the listener. The fade methods animate the whole view's alpha separately from the
 * state.
 */
package com.renvifen.dice.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Date;

public class ThinkingMachine extends View {

	/**
	 * drawDefault uses index 3, green, for every dot of the empty grid.
	 */
	public static final int[] COLORS = new int[] { Color.YELLOW, 0xFFFF7F00, Color.RED, Color.GREEN };
	public enum DrawState { EMPTY, UP_ARROW, DOWN_ARROW, NEUTRAL, PULSE };

	/**
	 * Dot radius is the cell size divided by this; a 20-pixel cell gives a radius of about 7.14,
	 * leaving a gap between neighbouring dots.
	 */
	private static final float RADIUS_RATIO = 2.8f;
	
	private static final int ORANGE = 0xFFFF7F00;
	private static final int COLS = 13;
	private static final int ROWS = 5;
	
	/**
	 * Each entry is a {column, row} cell; these four form a caret with its point in row 2, the
	 * upper of the two rows used.
	 */
	private static final int[][] UP_ARROW = new int[][] {
		new int [] { 1, 3 }, new int [] { 2, 3 }, new int [] { 2, 2 }, new int [] { 3, 3 }
	};
	
	/**
	 * Mirror of UP_ARROW: three dots across row 2 and the point below them in row 3.
	 */
	private static final int[][] DOWN_ARROW = new int[][] {
		new int [] { 1, 2 }, new int [] { 2, 2 }, new int [] { 2, 3 }, new int [] { 3, 2 }
	};
	
	/**
	 * Six cells filling columns 1 to 3 of rows 2 and 3 as a solid block.
	 */
	private static final int[][] NEUTRAL = new int[][] {
		new int [] { 1, 2 }, new int [] { 1, 3 }, new int [] { 2, 2 }, new int [] { 2, 3 }, new int [] { 3, 2 }, new int [] { 3, 3 }
	};

	private DrawState state;
	private Rect bounds;
	/**
	 * Per-cell pulse data indexed [column][row]; cells start null and are filled in on the first
	 * pulse frame.
	 */
	private Dot[][] dots;
	/**
	 * Wall-clock time of the first pulse frame, or 0 before that frame has been drawn.
	 */
	private long pulseStart;
	/**
	 * Called once a pulse ends; reset does not clear it.
	 */
	private OnCompleteListener listener;
	/**
	 * Set while a fade-out runs so that repeated fadeOut calls do not restart it.
	 */
	private boolean isFading;

	public ThinkingMachine(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = DrawState.EMPTY;
		dots = new Dot[COLS][ROWS];
		isFading = false;
	}
	
	public void showUpArrow() {
		reset();
		state = DrawState.UP_ARROW;
		invalidate();
	}

	public void showDownArrow() {
		reset();
		state = DrawState.DOWN_ARROW;
		invalidate();
	}	

	public void showNeutral() {
		reset();
		state = DrawState.NEUTRAL;
		invalidate();
	}
	
	public void pulseWithCompletion(OnCompleteListener listener) {
		reset();
		this.listener = listener;
		state = DrawState.PULSE;
		invalidate();
	}
	
	/**
	 * Discards every Dot so the next pulse rebuilds them with fresh timing, and marks the pulse as
	 * not started.
	 */
	private void reset() {
		dots = new Dot[COLS][ROWS];
		pulseStart = 0L;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		bounds = new Rect();
		canvas.getClipBounds(bounds);
		int h = bounds.height();
		int w = bounds.width();
		// Cell size is the smaller fit so the whole grid stays inside the view; a 260 by 140 clip
		// gives 20 and 28, so r is 20 and the grid covers 260 by 100.
		int r1 = w / COLS;
		int r2 = h / ROWS;
		int r = Math.min(r1, r2);
		switch (state) {
		case PULSE:
			drawPulse(canvas, r);
			break;
		case UP_ARROW:
		case DOWN_ARROW:
		case NEUTRAL:
			drawArrow(canvas, r);
			break;
		default:
			drawDefault(canvas, r);
			break;
		}
	}
	
	private void drawEmpty(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
	}
	
	private void drawDefault(Canvas canvas, int r) {
		drawEmpty(canvas);
		float radius = r / RADIUS_RATIO;
		for (int i = 0; i < COLS; i++)
		for (int j = 0; j < ROWS; j++) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.FILL);
			p.setColor(COLORS[3]);
			canvas.drawCircle((i + 0.5f) * r, (j + 0.5f) * r, radius, p);
		}
	}
	
	private void drawArrow(Canvas canvas, int r) {
		drawEmpty(canvas);
		Paint p = getArrowPaint();
		int[][] points = getArrowTemplate();
		for (int[] point : points) {
			float radius = r / RADIUS_RATIO;
			// Each dot sits at the center of its square cell, so column 1, row 3 with r of 20
			// lands at (30, 70).
			canvas.drawCircle((point[0] + 0.5f) * r, (point[1] + 0.5f) * r, radius, p);
		}
	}
	
	private void drawPulse(Canvas canvas, int r){
		drawEmpty(canvas);
		long now = new Date().getTime();
		// Elapsed milliseconds since the first frame; the first frame itself uses 0 and records
		// the start time.
		long delay = pulseStart != 0L ? now - pulseStart : 0L;
		float radius = r / RADIUS_RATIO;
		if (pulseStart == 0L)
			pulseStart = now;
		boolean complete = true;
		for (int i = 0; i < COLS; i++)
		for (int j = 0; j < ROWS; j++) {
			Dot dot = dots[i][j];
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.FILL);
			if (dot == null) {
				dot = new Dot();
				// Delay grows with the distance from the center dot
				double x = Math.pow(6 - i, 2.0);
				double y = Math.pow(2 - j, 2.0);
				dot.setDelay(Math.sqrt(x + y));
				dot.setIterations(3);
				p.setColor(dot.getColor((int) delay));
				canvas.drawCircle((i + 0.5f) * r, (j + 0.5f) * r, radius, p);
				dots[i][j] = dot;
				if (!dot.isAnimationComplete()) {
					complete = false;
				}
			} else {
				p.setColor(dot.getColor((int) delay));
				canvas.drawCircle((i + 0.5f) * r, (j + 0.5f) * r, radius, p);
				if (!dot.isAnimationComplete()) {
					complete = false;
				}
			}
		}
		// Once all 65 dots are done the view falls back to the EMPTY grid before the listener
		// runs, so a state the listener sets is not overwritten.
		if (complete) {
			reset();
			state = DrawState.EMPTY;
			invalidate();
			if (listener != null) {
				listener.onComplete();
			}
		} else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			};
			// Requests the next frame about 16 ms later, near 60 frames per second, until every
			// dot is complete.
			postDelayed(runnable, 16L);
		}
	}
	
	private int[][] getArrowTemplate() {
		switch (state) {
		case UP_ARROW:
			return UP_ARROW;
		case DOWN_ARROW:
			return DOWN_ARROW;
		case NEUTRAL:
			return NEUTRAL;
		default:
			break;
		}
		// drawArrow only runs for the three arrow states, so this empty result would simply draw
		// nothing.
		return new int[0][];
	}
	
	private Paint getArrowPaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		switch (state) {
		case UP_ARROW:
			p.setColor(Color.GREEN);
			break;
		case DOWN_ARROW:
			p.setColor(Color.RED);
			break;
		case NEUTRAL:
			p.setColor(ORANGE);
			break;
		default:
			break;
		}
		return p;
	}
	
	/**
	 * Fill-after keeps the view at full alpha once the 200 ms animation ends.
	 */
	public void fadeIn() {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setFillAfter(true);
		animation.setDuration(200L);
		startAnimation(animation);
	}	
	
	public void fadeOut() {
		if (!isFading) {
			AlphaAnimation animation = new AlphaAnimation(1f, 0f);
			animation.setFillAfter(true);
			animation.setDuration(100L);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					isFading = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			isFading = true;
			startAnimation(animation);
		}
	}
	
	public interface OnCompleteListener {
		public void onComplete();
	}
	
	public DrawState getState() {
		return state;
	}
}
