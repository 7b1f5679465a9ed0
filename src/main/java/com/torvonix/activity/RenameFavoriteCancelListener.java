/*
 * Cancel button of the rename dialog, which dismisses it so the file keeps its name and nothing is
 * refreshed.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class RenameFavoriteCancelListener implements DialogInterface.OnClickListener {
	
	private final RenameFavoriteRunnable owner;
	
	RenameFavoriteCancelListener(RenameFavoriteRunnable r) {
		owner = r;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();         								
	}

}
