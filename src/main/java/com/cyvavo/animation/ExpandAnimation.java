/*
 * Expands the sliding panel: the constructor starts itself on the panel with the caller's
 * TranslateAnimation offsets over 150 ms, without touching the margin first. Only when the
 * animation ends does the listener clear it and move the real layout, by setting the left margin
 * to the width given at construction.
 */
package com.cyvavo.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Slides the panel left by panelWidth (a negative offset) as soon as it is made, and leaves it there.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {
	private LinearLayout slidingPanel;
	private int panelWidth;

	/**
	 * The arguments after width are those of TranslateAnimation. The duration stays below the
	 * 185 ms after which SlidingMenu hides the menu views on collapse.
	 */
	public ExpandAnimation(LinearLayout layout, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.slidingPanel = layout;
		this.panelWidth = width;
		setDuration(150);
		setAnimationListener(this);
		slidingPanel.startAnimation(this);
	}

	/**
	 * Moves the panel itself to where the animation left it: its left margin becomes width.
	 * Its width is fixed by SlidingMenu, so it keeps that width.
	 */
	public void onAnimationEnd(Animation animation) {
		// This is the same FrameLayout.LayoutParams cast as in CollapseAnimation, so the panel
		// must sit in a FrameLayout. For example, a width of 250 leaves leftMargin at 250.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		params.leftMargin = panelWidth;
		slidingPanel.clearAnimation();
		slidingPanel.setLayoutParams(params);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
