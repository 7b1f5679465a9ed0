/*
 * Resets progressDialog by blanking the activity's shared title and message fields, showing dialog
 * 0 via showDialogSafe, copying in the current progress, zeroing the max, then dismissing it and
 * requesting garbage collection.
 */
package com.torvonix.activity;

final class PrimaryProgressResetRunnable implements Runnable {
	
	private final MainActivity activity;
	
	PrimaryProgressResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.dialogTitle = "  ";
		activity.progressDialog.setTitle(activity.dialogTitle);
		activity.dialogMessage = " ";
		activity.progressDialog.setMessage(activity.dialogMessage);
		activity.showDialogSafe(0);
		activity.progressDialog.setDialogProgress(activity.dialogProgress);
		activity.dialogMax = 0;
		activity.progressDialog.setDialogMax(activity.dialogMax);
		activity.progressDialog.dismiss();
		System.gc();								
	}

}
