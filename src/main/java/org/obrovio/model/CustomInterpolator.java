/*
 * Parabolic easing: about -0.01 at start, peaks at 1.2 near 0.71, ends at 0.9975.
 */
package org.obrovio.model;

import android.view.animation.Interpolator;

public class CustomInterpolator implements Interpolator{

	@Override
	public float getInterpolation(float input) {
		return 1.2F - ((input * 1.55F - 1.1F) * (input * 1.55F - 1.1F));  
	}

}
