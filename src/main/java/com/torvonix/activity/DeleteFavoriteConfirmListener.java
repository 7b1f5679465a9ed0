/*
 * Positive button of the delete-favorite dialog, which deletes the matching .wav and then lets the
 * activity refresh.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class DeleteFavoriteConfirmListener implements
		DialogInterface.OnClickListener {

	private final DeleteFavoriteRunnable owner;
	private final String name;

	DeleteFavoriteConfirmListener(DeleteFavoriteRunnable owner, String fname) {
		this.owner = owner;
		name = fname;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The path is rebuilt from the data directory and the extension-less name, e.g. "take1"
		// gives appDataDir + "take1.wav", so appDataDir must end with a separator.
		String deletePath = owner.activity.appDataDir + name + ".wav";
		MainActivity.deleteFavoriteFile(deletePath);
		// updateDuration and onDismissed run only after the file is deleted.
		owner.activity.updateDuration();
		owner.activity.onDismissed();      								
	}
}
