package com.torvonix;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Builds a dialog, so it must run on the UI thread. The dialog title is fixed, and title is shown
 * as the message.
 */
public final class MessageDialogTask implements Runnable {
	final Activity activity;
	final DialogInterface.OnClickListener listener;
	final CharSequence title;
	
	public MessageDialogTask(Activity activity, CharSequence title, DialogInterface.OnClickListener listener) {
		this.activity = activity;
		this.title = title;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		TextDialog td = new TextDialog(activity);
		td.setTitle("豪华变声器");
		td.setMessageText(title);
		td.setOkListener(listener);
		td.show();
	}
}
