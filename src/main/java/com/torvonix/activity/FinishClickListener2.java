/*
 * Button in the low-space dialog that finishes the activity held by its owning LowSpaceRunnable
 * instead of only closing the dialog.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class FinishClickListener2 implements DialogInterface.OnClickListener {

	private final LowSpaceRunnable owner;
	FinishClickListener2(LowSpaceRunnable lowSpaceRunnable) {
		owner = lowSpaceRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}

}
