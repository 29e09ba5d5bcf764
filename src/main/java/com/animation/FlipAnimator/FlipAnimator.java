package com.animation.FlipAnimator;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical axis from the front view to the back view, or after reverse()
 * from the back view to the front view; the two swap visibility half-way through.
 */
public class FlipAnimator extends Animation {

	private View fromView;
	private View toView;
	private int centerX;
	private int centerY;
	private boolean forward = true;
	private boolean swapped;
	private Camera camera = new Camera();

	public FlipAnimator(View fromView, View toView, int centerX, int centerY) {
		this.fromView = fromView;
		this.toView = toView;
		this.centerX = centerX;
		this.centerY = centerY;
		setDuration(500);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		forward = false;
		View temp = toView;
		toView = fromView;
		fromView = temp;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			// the second half shows the other side, turned so it is not mirrored
			degrees -= 180;
			if (!swapped) {
				swapped = true;
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
			}
		}
		if (!forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
