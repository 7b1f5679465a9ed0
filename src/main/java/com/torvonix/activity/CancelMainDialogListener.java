package com.torvonix.activity;

import android.content.DialogInterface;

final class CancelMainDialogListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	
	CancelMainDialogListener(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}
}
