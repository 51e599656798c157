/*
 * Lays its children out in a row and slides the first one in or out along the x axis, keeping it
 * GONE while it is closed. The closed state holds from inflation, when onFinishInflate hides the
 * drawer. Each toggle flips the flag, makes the drawer visible, animates its translationX and,
 * once the animation ends, hides a closed drawer and tells the listener. The listener is optional
 * and hears only of finished slides.
 */
package com.drarilio.clickandeat.android.user.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The shop list's layout: its first child is the drawer (the cuisine filter), which slides in
 * beside the rest when opened and out when closed. It starts closed.
 */
public class SlideHolder extends LinearLayout {

	public interface OnSlideListener {
		void onSlideCompleted(boolean opened);
	}

	/**
	 * Length of each slide, in milliseconds, in both directions.
	 */
	private static final int SLIDE_MS = 250;
	private OnSlideListener listener;
	private boolean opened = false;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs at least one child; getChildAt(0) is null otherwise.
		getChildAt(0).setVisibility(View.GONE);
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Slides a closed drawer in or an open one out; the listener hears of it when the slide ends.
	 */
	public void toggle() {
		final View drawer = getChildAt(0);
		// The flag flips before the slide starts, so isOpened reports the target state while the
		// animation runs.
		opened = !opened;
		// The drawer must be VISIBLE for the closing slide to be seen too; GONE is set only once
		// the slide ends.
		drawer.setVisibility(View.VISIBLE);
		// Off-screen to the left by its own width: a 200 px wide drawer slides between -200 and 0.
		float hidden = -drawer.getWidth();
		// Opening runs from hidden to 0, closing from 0 to hidden.
		ObjectAnimator slide = ObjectAnimator.ofFloat(drawer, "translationX", opened ? hidden : 0, opened ? 0 : hidden);
		slide.setDuration(SLIDE_MS);
		slide.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				drawer.setVisibility(opened ? View.VISIBLE : View.GONE);
				if (listener != null) {
					listener.onSlideCompleted(opened);
				}
			}
		});
		slide.start();
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}
}
