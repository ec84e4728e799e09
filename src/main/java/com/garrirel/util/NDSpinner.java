package com.garrirel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that calls its OnItemSelectedListener again when the item already selected is
 * selected again (a plain Spinner stays silent then), whether by the user or by setSelection.
 * As a plain Spinner does for a new selection, the call is posted and made after the current
 * code returns, so a listener that selects the same item again does not call itself over and over.
 */
public class NDSpinner extends Spinner {

	public NDSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) {
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position);
		if (sameSelected) {
			reselected();
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (sameSelected) {
			reselected();
		}
	}

	private void reselected() {
		post(new Runnable() {
			@Override
			public void run() {
				OnItemSelectedListener listener = getOnItemSelectedListener();
				int position = getSelectedItemPosition();
				if (listener != null && position != INVALID_POSITION) {
					listener.onItemSelected(NDSpinner.this, getSelectedView(), position, getSelectedItemId());
				}
			}
		});
	}
}
