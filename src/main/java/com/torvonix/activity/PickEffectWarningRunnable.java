package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer.R;

final class PickEffectWarningRunnable implements Runnable
{
	final MainActivity activity;
	
	PickEffectWarningRunnable(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public final void run()
	{
		final AlertDialog alertDialog = activity.createInfoDialog(
				String.format(
						activity.getStringById(R.string.pick_effect_warning),
						MainActivity.selectEffectPrompt),
				new PickEffectWarningListener(this), "Alert", 0);
		alertDialog.setIcon(R.drawable.ic_dialog_alert);
		alertDialog.show();
	}
}
