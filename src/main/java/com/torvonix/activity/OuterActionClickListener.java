package com.torvonix.activity;

import android.content.DialogInterface;

final class OuterActionClickListener implements DialogInterface.OnClickListener
{
	final SetRingtoneListener owner;
	
	OuterActionClickListener(final SetRingtoneListener inOwner)
	{
		owner = inOwner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		owner.parent.activity.refreshList();
	}
}
