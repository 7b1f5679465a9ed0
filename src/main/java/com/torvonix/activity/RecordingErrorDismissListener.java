/*
 * Button on the recording error dialog that only dismisses the dialog and leaves the activity
 * running.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class RecordingErrorDismissListener implements DialogInterface.OnClickListener{
	private final RecordingErrorRunnable owner;
	
	RecordingErrorDismissListener(RecordingErrorRunnable recordingErrorRunnable) {
		owner = recordingErrorRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
