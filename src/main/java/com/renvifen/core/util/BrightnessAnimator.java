/*
 * Animates the brightness of an ImageView by applying a color-matrix filter whose red, green and
 * blue offsets follow a float animation. The view is held through a WeakReference. The animation
 * is not started if the view is already gone, and it cancels itself on the first frame after the
 * view has been collected.
 */
package com.renvifen.core.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BrightnessAnimator {
	/**
	 * Identity 4x5 color matrix. Indices 4, 9 and 14 are the additive offsets of the red, green
	 * and blue rows; they are overwritten on every frame while alpha is left unchanged.
	 */
	final float[] brightness = {
			1, 0, 0, 0, 0,
			0, 1, 0, 0, 0,
			0, 0, 1, 0, 0,
			0, 0, 0, 1, 0
	};

	final WeakReference<ImageView> imageView;
	final ColorMatrix colorMatrix;
	final ColorMatrix brightnessColorMatrix;
	final Interpolator interpolator;

	public BrightnessAnimator(ImageView view) {
		this.imageView = new WeakReference<ImageView>(view);
		this.colorMatrix = new ColorMatrix();
		this.brightnessColorMatrix = new ColorMatrix();
		this.interpolator = new LinearInterpolator();
	}

	public void start(int duration, Animator.AnimatorListener l,
					  float... vals) {
		// The values are animated in the order given, so (0f, 0.3f, 0f) brightens and then returns
		// to normal. Any supplied listener is attached before start() so it receives every
		// callback.
		final ValueAnimator brightnessValueAnimator = ValueAnimator.ofFloat(vals);
		brightnessValueAnimator.setInterpolator(interpolator);
		brightnessValueAnimator.setDuration(duration);
		brightnessValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// offset added to the red, green and blue channels
				float v = (Float) animation.getAnimatedValue() * 255f;
				// An animated value of 0.5 becomes an offset of 127.5 on each color channel. A
				// filter built from brightnessColorMatrix is set on the view on every frame.
				brightness[4] = brightness[9] = brightness[14] = v;
				brightnessColorMatrix.set(brightness);
				colorMatrix.postConcat(brightnessColorMatrix);
				if (imageView.get() != null) {
					imageView.get().setColorFilter(new ColorMatrixColorFilter(brightnessColorMatrix));
				} else {
					brightnessValueAnimator.cancel();
				}
			}
		});
		if (l != null) {
			brightnessValueAnimator.addListener(l);
		}
		if (imageView.get() != null) {
			brightnessValueAnimator.start();
		}
	}
}
