/*
 * Adds a benchmark icon and indicator tick above the segmented bar and maps event currency totals
 * onto bar progress. Benchmarks are matched to marks by list index, so the list must not be longer
 * than the mark count passed to setCount. setConfig has to run before any Benchmark is built,
 * because the constructor reads its colors. setCurrencyProgress jumps straight to a total, while
 * animateTo fills the bar over time, pops each benchmark as the fill reaches it and reports to the
 * listener after the last pop.
 */
package com.renvifen.core.community.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPersonalProgressView extends AbstractProgressView {
	/**
	 * Half the icon height at scale 1, also reserved by onMeasure above the bar.
	 */
	private static final int ICON_HALF_HEIGHT = Utils.pixelsFromDp(10);

	private Config config;

	/**
	 * One benchmark: the currency total it marks, its icon and tick, colored with the config's
	 * enabled or disabled color.
	 */
	protected class Benchmark {
		private final Paint indicatorPaint;
		protected int currency;
		public boolean enabled, animating;
		private float scale = 1f;
		private final PorterDuffColorFilter enabledCf, disabledCf;
		private final Drawable drawable;
		private final float whRatio;
		private int x;

		public Benchmark(Drawable drawable, int benchmark) {
			currency = benchmark;

			indicatorPaint = new Paint();
			indicatorPaint.setStyle(Paint.Style.FILL);
			indicatorPaint.setColor(config.disabledColor);
			indicatorPaint.setAntiAlias(true);

			enabledCf = new PorterDuffColorFilter(config.enabledColor, PorterDuff.Mode.SRC_IN);
			disabledCf = new PorterDuffColorFilter(config.disabledColor, PorterDuff.Mode.SRC_IN);

			this.drawable = drawable;
			drawable.setColorFilter(disabledCf);
			whRatio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		}

		/**
		 * Draws a tick BAR_THICKNESS tall and GAP_WIDTH wide ending one GAP_WIDTH above the bar's
		 * top edge, then the icon at the bounds last set through setX or setScale.
		 */
		public void onDraw(Canvas canvas) {
			int y = (int) barBounds.centerY();
			canvas.drawRect(x - GAP_WIDTH_HALF, y - BAR_THICKNESS_HALF - BAR_THICKNESS -
					GAP_WIDTH, x + GAP_WIDTH_HALF, y - BAR_THICKNESS_HALF - GAP_WIDTH,
					indicatorPaint);

			drawable.draw(canvas);
		}

		public void setEnabled(boolean value) {
			enabled = value;

			indicatorPaint.setColor(value ? config.enabledColor : config.disabledColor);
			drawable.setColorFilter(value ? enabledCf : disabledCf);
		}

		public Benchmark setX(int xValue) {
			x = xValue;
			setImageBounds(x, scale);
			return this;
		}

		public Benchmark setScale(float scaleValue) {
			scale = scaleValue;
			setImageBounds(x, scale);
			return this;
		}

		private void setImageBounds(int x, float scale) {
			// The icon center sits 2*BAR_THICKNESS plus ICON_HALF_HEIGHT above the bar center, so
			// at scale 1 its bottom lies two bar thicknesses above the center line.
			int y = (int) (barBounds.centerY() - BAR_THICKNESS * 2 - ICON_HALF_HEIGHT);
			int radiusY = (int) (scale * ICON_HALF_HEIGHT);
			// Width follows the intrinsic ratio: a 40x20 drawable has whRatio 0.5, so a
			// half-height of 30 px gives a half-width of 60 px.
			int radiusX = (int) (radiusY / whRatio);
			drawable.setBounds(x - radiusX, y - radiusY, x + radiusX,
					y + radiusY);
		}
	}

	/**
	 * Notified when the last benchmark's pop finishes during an animated fill.
	 */
	public interface ProgressFilledListener {
		void onProgressFilled();
	}

	protected final List<Benchmark> benchmarks = new ArrayList<Benchmark>();
	private ProgressFilledListener progressFilledListener;

	/**
	 * Keeps the config for the Benchmark constructor, so this call must come before benchmarks are
	 * created.
	 */
	@Override
	public void setConfig(Config config) {
		super.setConfig(config);
		this.config = config;
	}

	public AbstractPersonalProgressView(Context context) {
		super(context);
	}

	public AbstractPersonalProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractPersonalProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbstractPersonalProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for(Benchmark b : benchmarks) {
			b.onDraw(canvas);
		}
	}

	protected void onProgressFilled() {
		if(progressFilledListener != null) {
			progressFilledListener.onProgressFilled();
		}
	}

	/**
	 * Shrinks the icon from full size to a tenth over 200 ms, then grows it back with an
	 * overshoot; animating is set when the shrink starts and cleared when the grow ends, and the
	 * enabled colors switch on as the grow begins.
	 */
	private Animator getPopAnimator(final Benchmark benchmark) {
		ValueAnimator outAnimation = ValueAnimator.ofFloat(1, .1f);
		outAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				benchmark.setScale((Float) valueAnimator.getAnimatedValue());
				invalidate();
			}
		});
		outAnimation.addListener(new EmptyAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				benchmark.animating = true;
			}
		});
		outAnimation.setDuration(200);

		ValueAnimator inAnimation = ValueAnimator.ofFloat(.1f, 1);
		inAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				benchmark.setScale((Float) valueAnimator.getAnimatedValue());
				invalidate();
			}
		});
		inAnimation.addListener(new EmptyAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				benchmark.setEnabled(true);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				benchmark.animating = false;
			}
		});
		inAnimation.setInterpolator(new OvershootInterpolator(5));

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(outAnimation, inAnimation);

		return set;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int preferredWidth = getSuggestedMinimumWidth();
		int preferredHeight = Math.max(getSuggestedMinimumHeight(),
				BAR_THICKNESS * 4 + ICON_HALF_HEIGHT * 2 + getPaddingTop() +
						getPaddingBottom());

		preferredWidth = getDefaultSize(preferredWidth, widthMeasureSpec);
		preferredHeight = resolveSize(preferredHeight, heightMeasureSpec);

		setMeasuredDimension(preferredWidth, preferredHeight);
	}

	/**
	 * Puts the bar center one thickness above the content bottom, leaving the space above for
	 * ticks and icons.
	 */
	@Override
	protected int getBarY(int contentHeight) {
		return contentHeight - BAR_THICKNESS;
	}

	public void setProgressFilledListener(ProgressFilledListener progressFilledListener) {
		this.progressFilledListener = progressFilledListener;
	}

	/**
	 * On each frame of the fill, every benchmark whose bar position has been reached and that is
	 * neither enabled nor mid-pop starts a pop. Only the last benchmark's pop calls
	 * onProgressFilled when it ends.
	 */
	protected ValueAnimator animateProgressWithPops(float progressValue) {
		ValueAnimator animator = animateProgress(progressValue);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Float value = (Float) valueAnimator.getAnimatedValue();
				int len = benchmarks.size();
				for(int i = 0; i < len; i++) {
					Benchmark b = benchmarks.get(i);
					if(value >= computeProgress(b.currency) && !b.enabled && !b.animating) {
						final Animator popAnimator = getPopAnimator(b);
						popAnimator.start();

						if(i == len - 1) {
							popAnimator.addListener(new EmptyAnimatorListener() {
								@Override
								public void onAnimationEnd(Animator animator) {
									onProgressFilled();
								}
							});
						}
					}
				}

				invalidate();
			}
		});
		animator.setDuration(1500);

		return animator;
	}

	/**
	 * Benchmark i of len sits at (2i+1)/(2*len) of the bar, matching the mark centers: the first
	 * one reached adds half a segment, each later one a full segment, and reaching the last fills
	 * the whole bar. Below the first benchmark, or with no benchmarks, the result is 0.
	 */
	protected float computeProgress(int currency) {
		float progress = 0f;
		int len = benchmarks.size();

		for(int i = 0; i < benchmarks.size(); i++) {
			Benchmark b = benchmarks.get(i);
			if(currency >= b.currency) {

				if(i == 0) {
					progress += 1.0f / len / 2f;
				} else if(i == len - 1) {
					progress = 1f;
					break;
				} else {
					progress += 1.0f / len;
				}
			} else {
				if(i > 0) {
					// Interpolates inside the segment: with benchmarks 10, 25, 45, 70, currency 35
					// gives 0.125 + 0.25 + (35-25)/(45-25)*0.25 = 0.5, halfway between the second
					// and third marks.
					progress += getMarginalProgress(currency, benchmarks.get(i - 1).currency, b.currency, 1.0f / len);
				}
				break;
			}
		}

		return progress;
	}

	private float getMarginalProgress(int currentCurrency, int minimumCurrency, int maximumCurrency, float scaleFactor) {
		float marginalProgress = (float) currentCurrency - minimumCurrency;
		marginalProgress /= maximumCurrency - minimumCurrency;
		marginalProgress *= scaleFactor;
		return marginalProgress;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Runs first so the marks are laid out at the new size before each benchmark reads its
		// mark's center.
		super.onSizeChanged(w, h, oldw, oldh);
		for(int i = 0; i < benchmarks.size(); i++) {
			Benchmark b = benchmarks.get(i);
			b.setX(getXCenterOfMark(i));
		}
	}

	/**
	 * Sets the fill without animation and enables every benchmark already reached, with no pop;
	 * benchmarks above the total keep their current state.
	 */
	public void setCurrencyProgress(int currency) {
		setProgress(computeProgress(currency));
		for(Benchmark b : benchmarks) {
			if(currency >= b.currency) {
				b.setEnabled(true);
			}
		}

		invalidate();
	}

	/**
	 * Animates from the current fill to this total's position over 1500 ms, popping benchmarks on
	 * the way.
	 */
	public void animateTo(int currency) {
		animateProgressWithPops(computeProgress(currency)).start();
	}
}
