/*
 * Shows the license error dialog with the error code text passed in by LicenseCheckCallback. Its
 * button finishes the current activity through LicenseErrorDismissListener.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torvonix.voice_changer.R;

final class LicenseErrorRunnable implements Runnable {
	private final String message;
	final LicenseCheckCallback owner;
	
	LicenseErrorRunnable(LicenseCheckCallback owner, String message) {
		this.owner = owner;
		this.message = message; 
	}

	@Override
	public final void run() {
		DialogInterface.OnClickListener listener = new LicenseErrorDismissListener(this);

		AlertDialog dlg = owner.activity.createInfoDialog("Android Marketplace License Error: " + message
				+ "\n If you have a valid license for this application, contact the author for assistance.", listener,"LICENSE ERROR",0);
		// The icon is set on the built dialog because 0 was passed as createInfoDialog's last
		// argument.
		dlg.setIcon(R.drawable.ic_dialog_alert);
		dlg.show();		
	}

}
