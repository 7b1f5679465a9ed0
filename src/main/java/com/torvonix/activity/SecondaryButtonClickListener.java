package com.torvonix.activity;

import android.view.View;

final class SecondaryButtonClickListener implements View.OnClickListener
{
	final ButtonVisibilityRunnable runnable;
	
	SecondaryButtonClickListener(final ButtonVisibilityRunnable inRunnable)
	{
		runnable = inRunnable;
	}
	
	@Override
	public final void onClick(final View v)
	{
		runnable.activity.doPause();
	}
}
