/*
 * Forwards each click on the view it is attached to straight into MainActivity.handleActionClick,
 * which does the actual work.
 */
package com.torvonix.activity;

import android.view.View;

final class ActivityActionClickListener implements View.OnClickListener {

	private final MainActivity activity;
	
	ActivityActionClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.handleActionClick();

	}

}
