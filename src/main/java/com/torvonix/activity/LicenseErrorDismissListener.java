/*
 * Button on the license error dialog that finishes the license callback's currentActivity once the
 * error is acknowledged.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class LicenseErrorDismissListener implements DialogInterface.OnClickListener {
	private final LicenseErrorRunnable owner;
	
	LicenseErrorDismissListener(LicenseErrorRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.currentActivity.finish();
		
	}

}
