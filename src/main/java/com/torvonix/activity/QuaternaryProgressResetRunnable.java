/*
 * Clears resetDialog by blanking the shared title and message, showing dialog 0 through
 * showDialogSafe, applying the current progress, setting the max to zero, then dismissing it and
 * calling System.gc.
 */
package com.torvonix.activity;

final class QuaternaryProgressResetRunnable implements Runnable {
	private final MainActivity activity;
	
	QuaternaryProgressResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.dialogTitle = "  ";
		activity.resetDialog.setTitle(activity.dialogTitle);
		activity.dialogMessage = " ";
		activity.resetDialog.setMessage(activity.dialogMessage);
		activity.showDialogSafe(0);
		activity.resetDialog.setDialogProgress(activity.dialogProgress);
		activity.dialogMax = 0;
		activity.resetDialog.setDialogMax(activity.dialogMax);
		activity.resetDialog.dismiss();
		System.gc();		
	}

}
