/*
 * Shows the invalid-license notice when run, using the callback's activity to build the dialog.
 * Its only button closes the current activity through InvalidLicenseDismissListener.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torvonix.voice_changer.R;

final class InvalidLicenseRunnable implements Runnable {
	final LicenseCheckCallback owner;
	
	InvalidLicenseRunnable(LicenseCheckCallback owner) {
		this.owner = owner; 
	}

	@Override
	public final void run() {
		DialogInterface.OnClickListener listener2 = new InvalidLicenseDismissListener(this);
		AlertDialog dlg = owner.activity.createInfoDialog("The Android Marketplace License Server has indicated that you do not have a valid license.\n"
				+ "If you have a valid license for this application, contact the author for assistance.", listener2, "LICENSE ERROR", 0);
		// The alert icon is applied to the created dialog here, because 0 is passed as the last
		// argument to createInfoDialog.
		dlg.setIcon(R.drawable.ic_dialog_alert);
		dlg.show();		
	}

}
