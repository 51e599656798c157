package com.drarilio.clickandeat.android.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The shop list's layout: its first child is the drawer (the cuisine filter), shown beside the
 * rest when opened and hidden when closed. It starts closed.
 */
public class SlideHolder extends LinearLayout {

	public interface OnSlideListener {
		void onSlideCompleted(boolean opened);
	}

	private OnSlideListener listener;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.GONE);
	}

	public boolean isOpened() {
		return getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens a closed drawer or closes an open one, then tells the listener.
	 */
	public void toggle() {
		getChildAt(0).setVisibility(isOpened() ? View.GONE : View.VISIBLE);
		if (listener != null) {
			listener.onSlideCompleted(isOpened());
		}
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}
}
