package com.torvonix.activity;

import android.content.DialogInterface;

final class CancelSecondDialogListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	
	CancelSecondDialogListener(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
	}
}
