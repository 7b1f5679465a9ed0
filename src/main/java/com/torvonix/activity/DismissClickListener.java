/*
 * Button on the low-space warning that only dismisses the dialog, taking no other action.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	
	private final LowSpaceWarningRunnable owner;
	
	DismissClickListener(LowSpaceWarningRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
