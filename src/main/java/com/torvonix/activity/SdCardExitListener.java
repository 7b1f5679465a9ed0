package com.torvonix.activity;

import android.content.DialogInterface;

final class SdCardExitListener implements DialogInterface.OnClickListener
{
	final SdCardMessageRunnable owner;
	
	SdCardExitListener(final SdCardMessageRunnable inOwner)
	{
		owner = inOwner;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which)
	{
		owner.activity.finish();
	}
}
