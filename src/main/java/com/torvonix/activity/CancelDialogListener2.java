/*
 * Dialog button handler that just cancels its dialog; it keeps a reference to a
 * RemoveRingtoneRunnable.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
	
	final RemoveRingtoneRunnable parent;
	
	CancelDialogListener2(RemoveRingtoneRunnable parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
