/*
 * Builds four horizontal slide animations once and hands the same objects out through getters.
 * getInstance returns the instance kept in InstanceHolder, so every caller shares these Animation
 * objects.
 */
package com.galvalia.screenshare.premium.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slides used when the browser changes tabs: the next tab comes in from the right, the
 * previous one from the left.
 */
public class TabAnimations
{
	private static final long DURATION = 300L;

	/**
	 * RELATIVE_TO_PARENT values are fractions of the parent's width: 1.0 starts one full width to
	 * the right, and 0.0 ends at the view's normal place.
	 */
	private final Animation nextIn = slide(1.0F, 0.0F);
	private final Animation nextOut = slide(0.0F, -1.0F);
	private final Animation prevIn = slide(-1.0F, 0.0F);
	private final Animation prevOut = slide(0.0F, 1.0F);

	/**
	 * The constructor is package-private, so outside code goes through getInstance.
	 */
	TabAnimations() {
	}

	public static TabAnimations getInstance() {
		return InstanceHolder.instance;
	}

	private static Animation slide(float fromX, float toX) {
		// Only X moves; both Y values are 0.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		animation.setDuration(DURATION);
		return animation;
	}

	public Animation getNextInAnimation() {
		return nextIn;
	}

	public Animation getNextOutAnimation() {
		return nextOut;
	}

	public Animation getPrevInAnimation() {
		return prevIn;
	}

	public Animation getPrevOutAnimation() {
		return prevOut;
	}
}
