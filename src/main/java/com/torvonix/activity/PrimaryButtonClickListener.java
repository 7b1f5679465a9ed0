package com.torvonix.activity;

import android.view.View;

final class PrimaryButtonClickListener implements View.OnClickListener
{
	final ButtonVisibilityRunnable runnable;
	
	PrimaryButtonClickListener(final ButtonVisibilityRunnable inRunnable)
	{
		runnable = inRunnable;
	}
	
	@Override
	public void onClick(final View v)
	{
		runnable.activity.stopAll();
	}
}
