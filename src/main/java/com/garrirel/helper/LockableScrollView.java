package com.garrirel.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling by touch can be switched off, e.g. while the user scrolls a text
 * box inside it. It scrolls by default.
 */
public class LockableScrollView extends ScrollView {

	private boolean scrollable = true;

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollable = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While locked the touch is left to the views inside
		return scrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}
}
