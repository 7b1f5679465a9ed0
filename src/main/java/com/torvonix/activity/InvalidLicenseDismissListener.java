/*
 * Button on the invalid-license dialog that finishes the license callback's currentActivity, so
 * acknowledging the notice also closes that activity.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class InvalidLicenseDismissListener implements DialogInterface.OnClickListener {
	
	private final InvalidLicenseRunnable owner;
	InvalidLicenseDismissListener(InvalidLicenseRunnable invalidLicenseRunnable) {
		owner = invalidLicenseRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.currentActivity.finish();
	}

}
