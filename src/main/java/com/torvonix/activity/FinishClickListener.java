package com.torvonix.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
	final MainActivity activity;
	
	FinishClickListener(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public final void onClick(View v)
	{
		activity.finish();
	}
}
