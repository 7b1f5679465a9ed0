/*
 * Asks the user to confirm making one file a ringtone. The file path, minus its extension, becomes
 * the ringtone name. That name is put into the prompt and given to SetRingtoneListener for the
 * confirm button, while CancelDialogListener takes the other button.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.voice_changer.R;

final class ConfirmSetRingtoneTask implements Runnable{

	final FileItem item;
	final MainActivity activity;
	
	ConfirmSetRingtoneTask(MainActivity activity, FileItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		final String ringtoneName = AudioUtils.stripExtension(item.path);
        AlertDialog dialog = activity.createConfirmDialog(String.format(
        		activity.getStringById(R.string.confirm_set_ringtone)
        		, ringtoneName), new SetRingtoneListener(this, ringtoneName), new CancelDialogListener(this), activity.getStringById(R.string.set_ringtone_title));
        // The icon is set before show() so the dialog appears with it.
        dialog.setIcon(R.drawable.emo_im_cool);
        dialog.show();
	}

}
