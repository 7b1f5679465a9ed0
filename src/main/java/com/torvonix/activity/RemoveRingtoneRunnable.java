/*
 * Asks for confirmation before removing a favorite as a ringtone, filling the localized message
 * with the file name minus its extension. The same stripped name goes to RemoveRingtoneListener,
 * which acts on confirm, while cancel goes to CancelDialogListener2.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.voice_changer.R;

final class RemoveRingtoneRunnable implements Runnable {
	
	final MainActivity activity;
	final FileItem favorite;

	RemoveRingtoneRunnable(MainActivity mainActivity, FileItem f) {
		activity = mainActivity;
		favorite = f;
	}

	@Override
	public final void run() {
		String fname = AudioUtils.stripExtension(favorite.path);
		String msg = String.format(activity.getStringById(R.string.confirm_remove_ringtone), fname);
		DialogInterface.OnClickListener confirmListener = new RemoveRingtoneListener(this,fname);
		DialogInterface.OnClickListener cancelListener = new CancelDialogListener2(this);
		String label = activity.getStringById(R.string.remove_ringtone_title);
		AlertDialog dialog = activity.createConfirmDialog(msg, confirmListener, cancelListener, label);
		// The icon is set on the dialog after createConfirmDialog returns and before it is shown.
		dialog.setIcon(R.drawable.emo_im_cool);
		dialog.show();					
	}

}
