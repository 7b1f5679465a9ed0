/*
 * Shows a dismissible low-storage warning by formatting freeSpace, a long, into the localized
 * template, so that template needs a placeholder that accepts an integer or a string.
 */
package com.torvonix.activity;

import android.app.AlertDialog;

import com.torvonix.voice_changer.R;

final class LowSpaceWarningRunnable implements Runnable {
	
	private final MainActivity activity;
	private final long freeSpace;
	
	LowSpaceWarningRunnable(MainActivity activity,long freeSpace) {
		this.activity = activity;
		this.freeSpace = freeSpace;
	}

	@Override
	public final void run() {
		String message = String.format(activity.getStringById(R.string.sdcard_warning_low_space),freeSpace);
		DismissClickListener listener = new DismissClickListener(this);
		AlertDialog dialog = activity.createInfoDialog(message,listener,"SD CARD",0);
		dialog.setIcon(R.drawable.emo_im_cool);
		dialog.show();
	}

}
