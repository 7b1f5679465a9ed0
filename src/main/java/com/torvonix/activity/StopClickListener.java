package com.torvonix.activity;

import android.view.View;

final class StopClickListener implements View.OnClickListener
{
	final MainActivity activity;
	
	StopClickListener(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public final void onClick(View v)
	{
		activity.stopAll();
	}
}
