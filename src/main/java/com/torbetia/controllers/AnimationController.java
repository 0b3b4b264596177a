/*
 * Plays the R.anim.alpha animation on a view, loading it afresh from the view's context.
 */
package com.torbetia.controllers;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.torbetia.R;

public class AnimationController {

	public static void vAnimationClick(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha));
	}
}
