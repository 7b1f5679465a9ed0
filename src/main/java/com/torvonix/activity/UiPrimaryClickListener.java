package com.torvonix.activity;

import android.view.View;

final class UiPrimaryClickListener implements View.OnClickListener
{
	final UiUpdateRunnable runnable;
	
	UiPrimaryClickListener(final UiUpdateRunnable inRunnable)
	{
		runnable = inRunnable;
	}
	
	@Override
	public void onClick(final View v)
	{
		runnable.activity.stopAll();
	}
}
