/*
 * Collapses the sliding panel: the constructor sets the panel's left margin to 0 and starts itself
 * on the panel at once, so the translation runs from the caller's start offset to the caller's end
 * offset over 150 ms. When it ends, the listener removes the animation and sets the margin to 0
 * again, so the panel stays where the animation finished.
 */
package com.cyvavo.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Slides the panel from its expanded offset back to the left edge as soon as it is made.
 */
public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {
	private LinearLayout slidingPanel;

	/**
	 * The arguments after width are those of TranslateAnimation; their start offset is relative to
	 * margin 0, so the margin is reset before the animation starts (width itself is not needed).
	 * The duration stays below the 185 ms after which SlidingMenu hides the menu views.
	 */
	public CollapseAnimation(LinearLayout layout, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType,
			float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.slidingPanel = layout;
		setDuration(150);
		setAnimationListener(this);
		setMarginZero();
		slidingPanel.startAnimation(this);
	}

	private void setMarginZero() {
		// The cast requires the panel's parent to be a FrameLayout; any other kind of layout
		// params throws ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		params.leftMargin = 0;
		slidingPanel.setLayoutParams(params);
	}

	/**
	 * Leaves the panel at margin 0 with no animation on it.
	 */
	public void onAnimationEnd(Animation animation) {
		slidingPanel.clearAnimation();
		setMarginZero();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
