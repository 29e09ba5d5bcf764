/*
 * Checks how FlipAnimator swaps the visibility of two views, at a quarter of the animation and at
 * its end. A forward flip keeps front shown early and ends with front gone and back visible. A
 * reversed animator over the same views, starting from that swapped state, brings front back and
 * hides back.
 */
package com.animation.FlipAnimator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlipAnimatorTest {

	@Test
	public void flipShowsBackAndReverseShowsFrontAgain() {
		Context context = RuntimeEnvironment.getApplication();
		View front = new View(context);
		View back = new View(context);
		back.setVisibility(View.INVISIBLE);

		FlipAnimator flip = new FlipAnimator(front, back, 50, 50);
		// At a quarter of the way the front side is still the one shown.
		flip.applyTransformation(0.25f, new Transformation());
		assertEquals(View.VISIBLE, front.getVisibility());
		flip.applyTransformation(1f, new Transformation());
		assertEquals(View.GONE, front.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());

		FlipAnimator flipBack = new FlipAnimator(front, back, 50, 50);
		// Reversed, the back view is the side turning away, so it stays visible until the end.
		flipBack.reverse();
		flipBack.applyTransformation(0.25f, new Transformation());
		assertEquals(View.VISIBLE, back.getVisibility());
		flipBack.applyTransformation(1f, new Transformation());
		assertEquals(View.VISIBLE, front.getVisibility());
		assertEquals(View.GONE, back.getVisibility());
	}
}
