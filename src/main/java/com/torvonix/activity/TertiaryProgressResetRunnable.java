/*
 * Resets recordProgressDialog by setting the shared title and message fields to blanks, showing
 * dialog 0 through showDialogSafe, applying the current progress, zeroing the max, then dismissing
 * the dialog and calling System.gc.
 */
package com.torvonix.activity;

final class TertiaryProgressResetRunnable  implements Runnable {
	private final MainActivity activity;
	
	TertiaryProgressResetRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.dialogTitle = "  ";
		activity.recordProgressDialog.setTitle(activity.dialogTitle);
		activity.dialogMessage = " ";
		activity.recordProgressDialog.setMessage(activity.dialogMessage);
		activity.showDialogSafe(0);
		activity.recordProgressDialog.setDialogProgress(activity.dialogProgress);
		activity.dialogMax = 0;
		activity.recordProgressDialog.setDialogMax(activity.dialogMax);
		activity.recordProgressDialog.dismiss();
		System.gc();								
	}

}
