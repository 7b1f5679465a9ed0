/*
 * Receives result codes from the library download thread and acts on them: each code is first
 * shown as the dialog's progress, then 2 loads the library, 0 is a connection failure and 1 a
 * write failure.
 */
package com.torvonix.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class LibraryDownloadHandler extends Handler {
	
	private final MobirooActivity activity;
	LibraryDownloadHandler(MobirooActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		int code = msg.arg1;
		activity.progressDialog.setProgress(code);
		// Code 2 means the stored file is current or has just been saved, so dialog 0 is dismissed
		// before loading.
		if(code == 2) {
			activity.dismissDialog(0);
			this.activity.loadLibrary();
		}
		if(code == 0) {
			Log.e("MobirooActivity","Library Connection Error");
			activity.dismissDialog(0);
			// With periodicCheck set, a connection failure still loads the library already on the
			// device instead of showing an error.
			if(activity.periodicCheck) {
				this.activity.loadLibrary();	
			} else {
				activity.showError("Could not connect to remote location, please check your connection and try again later.",activity.errorDetails);
			}
			
		}
		if(code == 1) {
			Log.e("MobirooActivity","Library Write Error");
			activity.dismissDialog(0);
			activity.showError("Could not save required data to device.",activity.errorDetails);
		}
	}

	
}
