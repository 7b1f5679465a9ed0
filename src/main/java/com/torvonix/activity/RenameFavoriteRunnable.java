/*
 * Shows a rename dialog for a favorite, with a single-line text field prefilled with the current
 * name minus its extension. The field and that old name go to RenameFavoriteConfirmListener, which
 * reads the typed text only when the user confirms; cancel just dismisses.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.voice_changer.R;

final class RenameFavoriteRunnable implements Runnable {
	
	final MainActivity activity;
	final FileItem favorite;
	RenameFavoriteRunnable(MainActivity mainActivity, FileItem f) {
		activity = mainActivity;
		favorite= f;
	}

	@Override
	public final void run() {
		// The EditText is built on the host activity's context and later attached with setView
		// before show, so it appears inside the dialog.
		EditText newName = new EditText(activity.getHostActivity());
		newName.setSingleLine();
		String oldFileName = AudioUtils.stripExtension(favorite.path);
		newName.setText(oldFileName);
		String prompt = activity.getResources().getString(R.string.rename_favorite_prompt);
		DialogInterface.OnClickListener confirmListener = new RenameFavoriteConfirmListener(this,newName,oldFileName);         							
		DialogInterface.OnClickListener cancelListener = new RenameFavoriteCancelListener(this);
		String title = activity.getStringById(R.string.rename_favorite_title);
		AlertDialog dialog = activity.createConfirmDialog(prompt, confirmListener, cancelListener, title);
		dialog.setView(newName);
		dialog.show();
	}

}
