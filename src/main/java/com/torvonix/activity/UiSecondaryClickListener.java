package com.torvonix.activity;

import android.view.View;

final class UiSecondaryClickListener implements View.OnClickListener
{
	final UiUpdateRunnable runnable;
	
	UiSecondaryClickListener(final UiUpdateRunnable inRunnable)
	{
		runnable = inRunnable;
	}
	
	@Override
	public final void onClick(final View v)
	{
		runnable.activity.doPause();
	}
}
