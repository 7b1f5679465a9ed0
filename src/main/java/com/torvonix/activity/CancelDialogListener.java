package com.torvonix.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	final ConfirmSetRingtoneTask task;
	
	CancelDialogListener(final ConfirmSetRingtoneTask inTask)
	{
		task = inTask;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}
}
