/*
 * Negative button of the delete-favorite dialog, which only cancels the dialog so no file is
 * touched.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class DeleteFavoriteCancelListener implements DialogInterface.OnClickListener {
	private final DeleteFavoriteRunnable owner;
	
	DeleteFavoriteCancelListener(DeleteFavoriteRunnable deleteFavoriteRunnable) {
		owner = deleteFavoriteRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
