package com.torvonix;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Builds a dialog, so it must run on the UI thread. The dialog title is fixed.
 */
public final class MessageDialogTask implements Runnable {
	final Activity activity;
	final DialogInterface.OnClickListener listener;
	final CharSequence message;
	
	public MessageDialogTask(Activity activity, CharSequence message, DialogInterface.OnClickListener listener) {
		this.activity = activity;
		this.message = message;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		TextDialog td = new TextDialog(activity);
		td.setTitle("豪华变声器");
		td.setMessageText(message);
		td.setOkListener(listener);
		td.show();
	}
}
