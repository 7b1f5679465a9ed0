package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer.R;

final class SdCardMessageRunnable implements Runnable
{
	final MainActivity activity;
	final String state;

	SdCardMessageRunnable(final MainActivity inActivity,
			final String inState)
	{
		activity = inActivity;
		state = inState;
	}

	@Override
	public final void run()
	{
		String message;
		if (state.equals("mounted_ro"))
		{
			message = activity
					.getStringById(R.string.sdcard_needs_to_be_writable);
		} else
		{
			message = activity
					.getStringById(R.string.sdcard_needs_to_be_mounted);
		}
		final AlertDialog alertDialog = activity.createInfoDialog(
				message, new SdCardExitListener(this), "SD CARD", 0);
		alertDialog.setIcon(R.drawable.emo_im_cool);
		alertDialog.show();
	}
}
