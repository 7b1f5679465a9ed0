/*
 * Builds and shows a confirm dialog asking whether to delete a favorite recording, filling the
 * localized template with the file's name minus its extension. The confirm listener receives that
 * same stripped name and does the delete, while the cancel listener only closes the dialog.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.voice_changer.R;

final class DeleteFavoriteRunnable implements Runnable {
	
	final MainActivity activity;
	final FileItem favorite;

	DeleteFavoriteRunnable(MainActivity mainActivity, FileItem f) {
		activity = mainActivity;
		favorite = f;
	}

	@Override
	public void run() {		
		// The stripped name serves both the message and the confirm listener, which appends .wav
		// again.
		String fname = AudioUtils.stripExtension(favorite.path);
		String msg = String.format(activity.getStringById(R.string.confirm_delete_favorite), fname);
		DialogInterface.OnClickListener confirmListener = new DeleteFavoriteConfirmListener(this,fname);
		DialogInterface.OnClickListener cancelListener = new DeleteFavoriteCancelListener(this);
		String label = activity.getStringById(R.string.delete_favorite_title);
		AlertDialog dialog = activity.createConfirmDialog(msg,confirmListener,cancelListener,label);
		dialog.show();
	}

}
