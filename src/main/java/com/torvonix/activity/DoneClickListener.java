/*
 * Done button handler that finishes the hosting activity's appContext without setting a result of
 * its own.
 */
package com.torvonix.activity;

import android.view.View;

final class DoneClickListener implements View.OnClickListener {
	private final MobirooActivity activity;
	
	DoneClickListener(MobirooActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.appContext.finish();
	}

}
