package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer.R;

final class LowSpaceRunnable implements Runnable
{
	final MainActivity activity;
	final long freeSpace;
	
	LowSpaceRunnable(final MainActivity inActivity,
                final long inFreeSpace)
	{
		activity = inActivity;
		freeSpace = inFreeSpace;
	}
	
	@Override
	public final void run()
	{
		String message = String.format(
				activity.getStringById(R.string.sdcard_critical_low_space),
				freeSpace);
		final AlertDialog alertDialog = activity.createInfoDialog(
				message, new FinishClickListener2(this),
				"SD CARD", 0);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.show();
	}
}
