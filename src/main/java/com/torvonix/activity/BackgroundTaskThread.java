/*
 * Runs the activity's doRecord on a separate thread, reaching the activity through the starter
 * runnable's callback owner.
 */
package com.torvonix.activity;

final class BackgroundTaskThread extends Thread {
	
	private final ThreadStarterRunnable owner;
	
	BackgroundTaskThread(ThreadStarterRunnable r) {
		owner = r;
	}

	@Override
	public final void run() {
		owner.owner.activity.doRecord();
	}

}
