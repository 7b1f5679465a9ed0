package com.torvonix.activity;

import android.content.DialogInterface;

final class DismissInfoListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	
	DismissInfoListener(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which)
	{
		dialog.dismiss();
	}
}
