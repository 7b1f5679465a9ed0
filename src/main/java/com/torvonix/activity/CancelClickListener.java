/*
 * Button handler that marks the hosting activity's appContext with RESULT_CANCELED and then
 * finishes it, so the caller receives a cancelled result.
 */
package com.torvonix.activity;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private final MobirooActivity activity;
	
	CancelClickListener(MobirooActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.appContext.setResult(Activity.RESULT_CANCELED);
		activity.appContext.finish();
	}

}
