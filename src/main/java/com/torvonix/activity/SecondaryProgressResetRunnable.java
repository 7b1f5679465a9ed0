/*
 * Resets waitDialog: the shared title and message are blanked, dialog 0 is shown via
 * showDialogSafe, the current progress is applied, the max is zeroed, and then it is dismissed
 * before a garbage collection request.
 */
package com.torvonix.activity;

final class SecondaryProgressResetRunnable implements Runnable {
	private final MainActivity activity;
	
	SecondaryProgressResetRunnable(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		activity.dialogTitle = "  ";
		activity.waitDialog.setTitle(activity.dialogTitle);
		activity.dialogMessage = " ";
		activity.waitDialog.setMessage(activity.dialogMessage);
		activity.showDialogSafe(0);
		activity.waitDialog.setDialogProgress(activity.dialogProgress);
		activity.dialogMax = 0;
		activity.waitDialog.setDialogMax(activity.dialogMax);
		activity.waitDialog.dismiss();
		System.gc();								
	}

}
