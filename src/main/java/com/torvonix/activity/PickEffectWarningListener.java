package com.torvonix.activity;

import android.content.DialogInterface;

final class PickEffectWarningListener implements DialogInterface.OnClickListener
{
	final PickEffectWarningRunnable owner;
	
	PickEffectWarningListener(final PickEffectWarningRunnable inOwner)
	{
		owner = inOwner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which)
	{
		dialog.dismiss();
	}
}
