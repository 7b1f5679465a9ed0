package com.torvonix.activity;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	
	ExitClickListener(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,
			int which)
	{
		activity.finish();
	}
}
