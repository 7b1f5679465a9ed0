package com.torvonix.activity;

import android.view.View;
import android.widget.ImageButton;

final class ButtonVisibilityRunnable implements Runnable
{
	final MainActivity activity;
	final boolean visible;
	
	ButtonVisibilityRunnable(final MainActivity inActivity,
                final boolean inVisible)
	{
		activity = inActivity;
		visible = inVisible;
	}
	
	@Override
	public final void run()
	{
		activity.showDialogSafe(1);
		activity.prepareProgressDialog();
		activity.progressDialog.getStopButton().setOnClickListener(new PrimaryButtonClickListener(
				this));
		ImageButton pauseButton = activity.progressDialog.getPauseButton();
		pauseButton.setOnClickListener(new SecondaryButtonClickListener(
				this));
		if (visible)
		{
			pauseButton.setVisibility(View.VISIBLE);
		} else
		{
			pauseButton.setVisibility(View.GONE);
		}
	}
}
