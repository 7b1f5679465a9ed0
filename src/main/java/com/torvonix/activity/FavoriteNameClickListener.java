package com.torvonix.activity;

import android.content.DialogInterface;
import android.widget.EditText;

final class FavoriteNameClickListener implements DialogInterface.OnClickListener
{
	final SaveFavoriteRunnable owner;
	final EditText nameField;
	
	FavoriteNameClickListener(
			final SaveFavoriteRunnable inOwner,
                        final EditText inNameField)
	{
		owner = inOwner;
		nameField = inNameField;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which)
	{
		final String newName = MainActivity
				.sanitizeFileName(
                        nameField
                                .getText().toString().trim()
                                .replaceAll("['!@#$%^&*+/?<>|\\\\]", ""));
		com.torvonix.Log2.logInfo("newName = " + newName);
		owner.activity.doPlay(newName, false,
				new FavoriteRefreshRunnable(this));
	}
}
