package com.torvonix.activity;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable
{
	final MainActivity activity;
	final String message;
	
	ErrorToastRunnable(final MainActivity inActivity,
                final String inMessage)
	{
		activity = inActivity;
		message = inMessage;
	}
	
	@Override
	public final void run()
	{
		Toast.makeText(activity.getBaseContext(), "ERROR:" + message,
				Toast.LENGTH_LONG).show();
		activity.stopAll();
	}
}
