/*
 * Confirm button handler that first sets RESULT_OK and flags the activity as leaving, then either
 * starts the configured main activity class or finishes the hosting context.
 */
package com.torvonix.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	private final MobirooActivity activity;
	
	ConfirmClickListener(MobirooActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.setLeaving(true);
		// Both outcomes keep the RESULT_OK and leaving flag set above, since those steps run
		// before the check.
		if (activity.verifyLibrary() == true) {
			activity.appContext.startActivity(new Intent(activity.appContext, MobirooActivity.mainActivityClass));
		} else {
			activity.appContext.finish();
		}
	}

}
