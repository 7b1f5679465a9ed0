/*
 * Button handler that finishes the hosting activity's appContext without setting a result, so any
 * result set earlier stands.
 */
package com.torvonix.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	
	private final MobirooActivity activity;
	
	CloseClickListener(MobirooActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.appContext.finish();
	}

}
