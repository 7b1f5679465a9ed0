package com.torvonix.activity;

final class MainActionRunnable implements Runnable
{
	final MainActivity activity;
	
	MainActionRunnable(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public final void run()
	{
		activity.updateDuration();
	}
}
