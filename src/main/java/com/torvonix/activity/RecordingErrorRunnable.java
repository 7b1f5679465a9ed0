/*
 * Shows the recording-instance error with its localized text, passing the alert icon straight to
 * createInfoDialog. The activity comes from the TaskCompletionCallback owner, and the button only
 * dismisses the dialog.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torvonix.voice_changer.R;

final class RecordingErrorRunnable implements Runnable {

	private final TaskCompletionCallback owner;
	
	RecordingErrorRunnable(TaskCompletionCallback taskCompletionCallback) {
		owner = taskCompletionCallback;
	}

	@Override
	public final void run() {
		String errMsg = owner.activity.getStringById(R.string.recording_instance_error);
		DialogInterface.OnClickListener l = new RecordingErrorDismissListener(this);
		AlertDialog dlg = owner.activity.createInfoDialog(errMsg, l, "Error",R.drawable.ic_dialog_alert);		
		dlg.show();
	}

}
